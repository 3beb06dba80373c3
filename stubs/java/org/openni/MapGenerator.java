// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A camera node: the current frame is what the run gave last (zeros when nothing). */
public class MapGenerator extends ProductionNode {
	final int m_xRes, m_yRes;
	private final int m_bytesPerPixel;
	private ByteBuffer m_next, m_current;

	MapGenerator(Context context, String type, int xRes, int yRes, int bytesPerPixel) {
		super(context, type);
		m_xRes = xRes;
		m_yRes = yRes;
		m_bytesPerPixel = bytesPerPixel;
		m_next = m_current = newFrame();
	}

	ByteBuffer newFrame() {
		return ByteBuffer.allocate(m_xRes * m_yRes * m_bytesPerPixel).order(ByteOrder.nativeOrder());
	}

	synchronized void setNext(ByteBuffer frame) {
		m_next = frame;
	}

	@Override
	synchronized void update() {
		m_current = m_next;
	}

	synchronized ByteBuffer current() {
		return m_current.duplicate().order(ByteOrder.nativeOrder());
	}
}
