// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.nio.ByteBuffer;

public class ImageGenerator extends MapGenerator {
	ImageGenerator(Context context, int xRes, int yRes) {
		super(context, "Image", xRes, yRes, 3);
	}

	public static ImageGenerator create(Context context) throws GeneralException {
		return (ImageGenerator) context.node("Image");
	}

	public ImageMap getImageMap() {
		return new ImageMap(m_xRes, m_yRes, current());
	}

	/** The stand-in's input, not the SDK's: the RGB24 pixels of the next frame, row by row. */
	public void setNextFrame(byte[] rgb) {
		ByteBuffer frame = newFrame();
		frame.put(rgb).rewind();
		setNext(frame);
	}
}
