/*
 * Wraps an image generator on the shared OpenNI context and turns its latest frame into an Android
 * bitmap. It also forwards the video recording calls to NativeMethods, whose native side the
 * constructor first sets up from the same context.
 */
package com.teltario.xtionstartlibs;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.teltario.xtionstartkernel.NativeMethods;
import com.teltario.xtionstartkernel.XtionContext;

import java.nio.ByteBuffer;

import org.openni.GeneralException;
import org.openni.ImageGenerator;
import org.openni.ImageMap;

public class RGBData {
	private ImageGenerator m_imageGen;

	public RGBData(XtionContext context) throws GeneralException {
		m_imageGen = ImageGenerator.create(context.m_opennicontext);
		NativeMethods.initFromContext(context.getContextForNative());
	}

	public Bitmap GetImage() {
		ImageMap map = m_imageGen.getImageMap();
		ByteBuffer rgb = map.createByteBuffer();
		int[] pixels = new int[map.getXRes() * map.getYRes()];
		// Each pixel takes three bytes in red, green, blue order, because Java evaluates the
		// arguments left to right; & 0xff turns a signed byte such as -56 back into 200.
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = Color.rgb(rgb.get() & 0xff, rgb.get() & 0xff, rgb.get() & 0xff);
		}
		return Bitmap.createBitmap(pixels, map.getXRes(), map.getYRes(), Bitmap.Config.ARGB_8888);
	}

	public int videoEncodeRegister(String path) {
		return NativeMethods.videoEncodeRegister(path);
	}

	public int videoEncodeFill() {
		return NativeMethods.videoEncodeFill();
	}

	public int vedioEndcodeClose() {
		return NativeMethods.vedioEndcodeClose();
	}
}
