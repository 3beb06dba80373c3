/*
 * Drives the app twice, as a person would. The first run has no device and prints the dialog's
 * message. The second has a device plugged in and allowed; it feeds in one camera frame, then
 * prints the content view and two sample pixels. Finally it hands the activity's XtionContext to
 * GlobalOSDService, starts the service and prints each window view the service added, with its
 * position.
 */
package com.example.xtionstartkernel;

import static com.teltario.xtionstartkernel.SensorRig.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.teltario.xtionstartlibs.GlobalOSDService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.openni.ImageGenerator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The start (README): runs the app as a user would, on the stand-in sensor. Run with -Dtest=AppStart. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void run() throws Exception {
		// No device is plugged in yet, so this run only shows the dialog; idle lets the main
		// looper post it.
		Robolectric.buildActivity(XtionSdkActivity.class).setup();
		idle();
		System.out.println("No sensor: dialog \"" + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "\"");

		putSamplesConfig();
		// The device is plugged in without permission, so the activity has to ask, and
		// answerPermission below grants it.
		UsbDevice device = plugIn("Xtion Pro Live", false);
		XtionSdkActivity activity = Robolectric.buildActivity(XtionSdkActivity.class).setup().get();
		answerPermission(device, true);
		byte[] scene = new byte[320 * 240 * 3];
		// Columns 0-159 get red byte 200 and columns 160-319 get green byte 200, so pixel (10,10)
		// prints #ffc80000 and pixel (300,200) prints #ff00c800.
		for (int i = 0; i < scene.length; i += 3)
			scene[i + (i / 3 % 320 < 160 ? 0 : 1)] = (byte) 200;
		ImageGenerator.create(activity.m_xc.m_opennicontext).setNextFrame(scene);
		// Waits briefly so that the frame set above is the one GetImage reads.
		Thread.sleep(200);
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap image = activity.m_rgbdata.GetImage();
		System.out.println("Sensor allowed: content view " + content.getClass().getName() + ", camera image "
				+ image.getWidth() + "x" + image.getHeight() + ", pixels (10,10) #"
				+ Integer.toHexString(image.getPixel(10, 10)) + " (300,200) #" + Integer.toHexString(image.getPixel(300, 200)));

		GlobalOSDService.SetContext(activity.m_xc);
		GlobalOSDService.setCursorIcon(android.R.drawable.star_on);
		ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		// Copies the views present before the service starts, so only the windows the service adds
		// are printed.
		List<View> before = new ArrayList<View>(windows.getViews());
		Robolectric.buildService(GlobalOSDService.class).create().startCommand(0, 1);
		for (View view : windows.getViews()) {
			if (before.contains(view))
				continue;
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			System.out.println("OSD service: " + view.getClass().getName() + " at (" + params.x + "," + params.y + ")");
		}
	}
}
