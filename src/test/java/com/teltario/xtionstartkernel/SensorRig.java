/*
 * Plays the host's part in Robolectric tests. It copies the samples config to external storage and
 * registers a USB device with the shadow UsbManager. It answers the permission request by
 * broadcast and runs or polls the main looper so that work posted there actually happens.
 */
package com.teltario.xtionstartkernel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.openni.Point3D;
import org.openni.android.OpenNIHelper;
import org.robolectric.RuntimeEnvironment;

/** The host's part in the tests: the sensor plugged in, the system's permission dialog, the main looper. */
public class SensorRig {
	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void putSamplesConfig() throws IOException {
		// The source path is relative to the working directory, so tests run from the module root;
		// REPLACE_EXISTING lets every test copy the file again.
		Files.copy(Paths.get("src/main/SamplesConfig.xml"),
				new File(Environment.getExternalStorageDirectory(), "SamplesConfig.xml").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	public static UsbDevice plugIn(String productName, boolean permission) {
		// Only the product name varies; the device path and ids are always the same.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1d27, 0x0601, 0, 0, 0, "ASUS",
				productName, "1.0", new UsbConfiguration[0], "0", false, false, false, false, false).build(new IUsbSerialReader.Default());
		shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
		return device;
	}

	/** Answers the system's permission dialog for the device. */
	public static void answerPermission(UsbDevice device, boolean granted) {
		// Permission is recorded before the broadcast so that code reacting to it already sees the
		// answer; idle then runs the receiver on the main looper.
		shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, granted);
		app().sendBroadcast(new Intent(OpenNIHelper.ACTION_USB_PERMISSION)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 2 ms for up to 10 s, draining the main looper on each pass so work posted there
	 * can run; on timeout it throws an AssertionError naming what it waited for.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			idle();
			Thread.sleep(2);
		}
	}

	public static Point3D point(float x, float y, float z) {
		Point3D point = new Point3D();
		point.setPoint(x, y, z);
		return point;
	}
}
