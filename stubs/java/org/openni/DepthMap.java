// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class DepthMap extends Map {
	DepthMap(int xRes, int yRes, ByteBuffer data) {
		super(xRes, yRes, data);
	}

	public ShortBuffer createShortBuffer() {
		return m_data.asShortBuffer();
	}
}
