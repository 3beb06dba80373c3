// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.nio.ByteBuffer;

public class DepthGenerator extends MapGenerator {
	DepthGenerator(Context context, int xRes, int yRes) {
		super(context, "Depth", xRes, yRes, 2);
	}

	public static DepthGenerator create(Context context) throws GeneralException {
		return (DepthGenerator) context.node("Depth");
	}

	public DepthMap getDepthMap() {
		return new DepthMap(m_xRes, m_yRes, current());
	}

	/** The stand-in's input, not the SDK's: the depth (mm) of the next frame, row by row. */
	public void setNextFrame(short[] depth) {
		ByteBuffer frame = newFrame();
		frame.asShortBuffer().put(depth);
		setNext(frame);
	}
}
