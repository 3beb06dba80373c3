// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.nio.ByteBuffer;

/** RGB24 pixels, row by row. */
public class ImageMap extends Map {
	ImageMap(int xRes, int yRes, ByteBuffer data) {
		super(xRes, yRes, data);
	}

	public ByteBuffer createByteBuffer() {
		return m_data;
	}
}
