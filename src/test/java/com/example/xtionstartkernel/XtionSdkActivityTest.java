/*
 * Runs the activity under Robolectric with the sensor rig. It covers start-up with no device, with
 * denied or allowed permission and with a non-matching device, then the camera image and
 * recording, user and hand tracking, shutdown and the depth callback. Most checks use waitFor to
 * poll fields that the activity's worker threads write, and waitFor also drains the main looper.
 * start keeps the controller so a test can later pause, stop and destroy the same activity.
 */
package com.example.xtionstartkernel;

import static com.teltario.xtionstartkernel.SensorRig.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.view.SurfaceHolder;
import android.view.ViewGroup;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.invoke.VarHandle;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.openni.DepthGenerator;
import org.openni.GestureGenerator;
import org.openni.HandsGenerator;
import org.openni.ImageGenerator;
import org.openni.SkeletonCapability;
import org.openni.UserGenerator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class XtionSdkActivityTest {
	private ActivityController<XtionSdkActivity> controller;

	/**
	 * setup runs create, start and resume; idle then runs whatever those posted to the main
	 * looper, such as the dialog, before the test looks.
	 */
	private XtionSdkActivity start() {
		controller = Robolectric.buildActivity(XtionSdkActivity.class).setup();
		idle();
		return controller.get();
	}

	/**
	 * Permission is given at plug-in, so no dialog answer is needed and the sensor view has to be
	 * up already.
	 */
	private XtionSdkActivity startWithSensor() throws Exception {
		putSamplesConfig();
		plugIn("Xtion Pro Live", true);
		XtionSdkActivity activity = start();
		assertTrue(showsXtionView(activity));
		return activity;
	}

	/**
	 * True only when the content holds exactly one child and that child is the activity's
	 * XtionView.
	 */
	private static boolean showsXtionView(XtionSdkActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildCount() == 1 && content.getChildAt(0) instanceof XtionSdkActivity.XtionView;
	}

	@Test
	public void noSensorShowsDialogAndItsButtonChecksAgain() throws Exception {
		putSamplesConfig();
		XtionSdkActivity activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("检测不到xtion设备，请插入xtion!", Shadows.shadowOf(dialog).getMessage().toString());

		// Clicking while there is still no device checks again and leaves the dialog attached.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());

		// Once a device is present, the click closes the dialog, but the view waits for the
		// permission answer.
		UsbDevice device = plugIn("Xtion Pro Live", false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
		assertFalse(showsXtionView(activity));
		answerPermission(device, true);
		assertTrue(showsXtionView(activity));
	}

	@Test
	public void permissionAllowedStartsTheSensorAndDeniedStartsNothing() throws Exception {
		putSamplesConfig();
		UsbDevice device = plugIn("Xtion Pro Live", false);
		// When permission is denied there is no OpenNI context, no RGBData and no view; the
		// controller is torn down before a second activity reuses the same device.
		XtionSdkActivity denied = start();
		answerPermission(device, false);
		assertNull(denied.m_xc.m_opennicontext);
		assertNull(denied.m_rgbdata);
		assertFalse(showsXtionView(denied));
		controller.pause().stop().destroy();

		XtionSdkActivity allowed = start();
		// The second activity asks again, and its context stays null until the grant arrives.
		assertNull(allowed.m_xc.m_opennicontext);
		answerPermission(device, true);
		assertNotNull(allowed.m_xc.m_opennicontext);
		assertTrue(showsXtionView(allowed));
	}

	@Test
	public void aDeviceThatIsNoXtionIsReported() throws Exception {
		putSamplesConfig();
		plugIn("Other Camera", true);
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// stderr is swapped only around start and restored in finally, so a failing start still
		// puts it back.
		System.setErr(new PrintStream(err, true));
		XtionSdkActivity activity;
		try {
			activity = start();
		} finally {
			System.setErr(stderr);
		}
		assertTrue(err.toString().contains("No xtion compaliant device found!"));
		assertFalse(showsXtionView(activity));
	}

	@Test
	public void showsTheCameraImageAndRecords500Frames() throws Exception {
		Path video = new File(System.getenv("XTION_DEVICE_ROOT"), "sdcard/avedio.h264").toPath();
		// Deleted first so that the length check below sees only this run's recording.
		Files.deleteIfExists(video);
		XtionSdkActivity activity = startWithSensor();
		byte[] scene = new byte[320 * 240 * 3];
		// Pixel i gets 255 in its red byte (offset 0) in columns 0-159 and in its blue byte
		// (offset 2) in columns 160-319, so (10,10) reads Color.RED and (300,200) reads
		// Color.BLUE.
		for (int i = 0; i < 320 * 240; i++)
			scene[i * 3 + (i % 320 < 160 ? 0 : 2)] = (byte) 255;
		ImageGenerator.create(activity.m_xc.m_opennicontext).setNextFrame(scene);
		// Created, destroyed, then created again: the view's thread has to be alive after the
		// restart, and m_bexit has to stay false.
		for (SurfaceHolder.Callback callback : Shadows.shadowOf(activity.xv).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(activity.xv.getHolder());
			callback.surfaceDestroyed(activity.xv.getHolder());
			callback.surfaceCreated(activity.xv.getHolder());
		}
		assertFalse(activity.m_bexit);
		assertTrue(((Thread) field(activity.xv, "m_thread")).isAlive());

		// Waiting on a right-half pixel shows that this frame, not an earlier one, is what
		// GetImage now returns.
		waitFor("the scene", () -> activity.m_rgbdata.GetImage().getPixel(300, 200) == Color.BLUE);
		Bitmap image = activity.m_rgbdata.GetImage();
		assertEquals(320, image.getWidth());
		assertEquals(240, image.getHeight());
		assertEquals(Color.RED, image.getPixel(10, 10));

		// The file is read only once no descriptor of this process has it open.
		waitFor("the recording to close", () -> !isOpen(video));
		ByteBuffer frames = ByteBuffer.wrap(Files.readAllBytes(video)).order(ByteOrder.nativeOrder());
		// 500 frames of 4 bytes each make 2000 bytes; the int at offset 499*4 = 1996 is the 500th
		// record and holds 500.
		assertEquals(500 * 4, frames.capacity());
		assertEquals(500, frames.getInt(499 * 4));
	}

	private static boolean isOpen(Path file) {
		// Each entry under /proc/self/fd links to a file this process has open; entries that
		// cannot be resolved throw and are skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.isSameFile(fd.toPath(), file))
					return true;
			} catch (IOException e) {
			}
		}
		return false;
	}

	@Test
	public void userTracking() throws Exception {
		XtionSdkActivity activity = startWithSensor();
		UserGenerator users = UserGenerator.create(activity.m_xc.m_opennicontext);
		// When no pose is needed, a new user goes through calibration to tracking without any
		// further input.
		users.userAppears(1);
		waitFor("tracking", () -> activity.m_userinfo.equals("starting tracking 1")
				&& users.getSkeletonCapability().isSkeletonTracking(1));
		users.userLeaves(1);
		waitFor("the user to leave", () -> activity.m_userinfo.equals("Lost user 1"));
	}

	@Test
	public void failedCalibrationIsRetriedAndPosesLeadToCalibration() throws Exception {
		XtionSdkActivity activity = startWithSensor();
		UserGenerator users = UserGenerator.create(activity.m_xc.m_opennicontext);
		SkeletonCapability skeleton = users.getSkeletonCapability();
		// The first calibration for user 3 fails; the activity is expected to retry it and still
		// reach tracking.
		skeleton.failNextCalibration();
		users.userAppears(3);
		waitFor("a retried calibration", () -> activity.m_userinfo.equals("starting tracking 3"));

		// Now a pose is required. User 4 stays untracked until Psi is seen. The first pose meets
		// the failed calibration and the second reaches tracking. A third pose during tracking
		// leaves m_userinfo unchanged for 150 ms; the short sleeps give a wrong step time to show.
		skeleton.setNeedPoseForCalibration(true);
		skeleton.failNextCalibration();
		users.userAppears(4);
		waitFor("the new user", () -> activity.m_userinfo.equals("New user 4"));
		Thread.sleep(50);
		assertFalse(skeleton.isSkeletonTracking(4));
		users.getPoseDetectionCapability().poseSeen("Psi", 4);
		waitFor("the failed calibration", () -> activity.m_userinfo.equals("Calibraion complete: TIMEOUT_FAILS"));
		Thread.sleep(50);
		users.getPoseDetectionCapability().poseSeen("Psi", 4);
		waitFor("tracking after the pose", () -> activity.m_userinfo.equals("starting tracking 4")
				&& skeleton.isSkeletonTracking(4));
		users.getPoseDetectionCapability().poseSeen("Psi", 4);
		Thread.sleep(150);
		assertEquals("starting tracking 4", activity.m_userinfo);
	}

	@Test
	public void aWaveStartsHandTracking() throws Exception {
		XtionSdkActivity activity = startWithSensor();
		GestureGenerator gestures = GestureGenerator.create(activity.m_xc.m_opennicontext);
		HandsGenerator hands = HandsGenerator.create(activity.m_xc.m_opennicontext);
		gestures.gestureMade("Wave", point(80, 60, 1000));
		// The gesture's line stands for one frame (33 ms) before the new hand's: watch without pausing.
		boolean sawGesture = false;
		// Same 10 s limit as waitFor, but without idle or sleep in the loop.
		long end = System.currentTimeMillis() + 10000;
		String info = "";
		while (!info.equals("New hand created: 1") && System.currentTimeMillis() < end) {
			// The acquire fence keeps each pass from reusing an earlier read of m_handinfo, which
			// another thread writes.
			VarHandle.acquireFence();
			info = activity.m_handinfo;
			sawGesture |= info.equals("Gesture detected: Wave");
		}
		assertTrue(sawGesture);
		assertEquals("New hand created: 1", info);
		// Moving to depth 950 has to show as Hand update: 1 950.0, with the z value printed as a
		// float.
		hands.handMoves(1, point(90, 60, 950));
		waitFor("the hand update", () -> activity.m_handinfo.equals("Hand update: 1 950.0"));
		hands.handLost(1);
		waitFor("the hand lost", () -> activity.m_handinfo.equals("Hand destroyed: 1"));
	}

	@Test
	public void closeEndsTheSensorAndTheMenuInflates() throws Exception {
		XtionSdkActivity activity = startWithSensor();
		RoboMenu menu = new RoboMenu(activity);
		// The menu is expected to get no items, while onCreateOptionsMenu still returns true.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(0, menu.size());
		// Counted before shutdown so the wait below expects exactly one fewer update thread.
		int updateThreads = updateThreads();
		List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// A worker that dies with an exception during teardown is recorded rather than lost; the
		// old handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			controller.pause().stop().destroy();
			assertTrue(activity.m_bexit);
			assertNull(activity.m_xc.m_opennicontext);
			waitFor("the update thread to end", () -> updateThreads() == updateThreads - 1);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(Collections.emptyList(), uncaught);
	}

	private static int updateThreads() {
		// A thread counts once if any of its frames belongs to XtionSdkActivity$1$1; break keeps a
		// recursive stack from counting it twice.
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(XtionSdkActivity.class.getName() + "$1$1")) {
					count++;
					break;
				}
		return count;
	}

	@Test
	public void unusedDepthCallbackRepacksTheDepthMap() throws Exception {
		XtionSdkActivity activity = startWithSensor();
		short[] depth = new short[160 * 120];
		// The values alternate between 500 and 3000 over 160x120 = 19200 entries. Index 19199 is
		// the last, so waiting on it means the whole map was repacked.
		for (int i = 0; i < depth.length; i++)
			depth[i] = (short) (i % 2 == 0 ? 500 : 3000);
		DepthGenerator.create(activity.m_xc.m_opennicontext).setNextFrame(depth);
		Object callbacks = field(activity, "m_callbacks");
		// getMethod needs the method to be public, and setAccessible lets the call go through even
		// when the callbacks object's class is not public.
		java.lang.reflect.Method granted4 = callbacks.getClass().getMethod("onDevicePermissionGranted4");
		granted4.setAccessible(true);
		granted4.invoke(callbacks);
		waitFor("the repacked map", () -> activity.idepth[19199] == 0x7F00007F);
		assertEquals(0x7F00007F, activity.idepth[0]);
		// The source depth map is left as it was: its first value is still 500 and its width 160.
		assertEquals(500, activity.m_dd.GetDepthMap().createShortBuffer().get(0));
		assertEquals(160, activity.m_dd.GetDepthMap().getXRes());
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not at its superclasses.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
