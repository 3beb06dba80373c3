// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.nio.ByteBuffer;

public class Map {
	private final int m_xRes, m_yRes;
	final ByteBuffer m_data;

	Map(int xRes, int yRes, ByteBuffer data) {
		m_xRes = xRes;
		m_yRes = yRes;
		m_data = data;
	}

	public int getXRes() {
		return m_xRes;
	}

	public int getYRes() {
		return m_yRes;
	}
}
