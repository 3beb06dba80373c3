/*
 * Checks two pointer classes against a 1280x720 display. It tests how a sensor point maps to
 * touch-screen and screen coordinates, when pushing nearer sets and releases isHold, and how
 * steadyFrame counts and resets.
 */
package com.example.xtionstartkernel;

import static com.teltario.xtionstartkernel.SensorRig.point;
import static org.junit.Assert.*;

import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.openni.Point3D;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointerTest {
	/**
	 * Only the width and height are set; all other metrics keep their defaults.
	 */
	private static DisplayMetrics display() {
		DisplayMetrics dm = new DisplayMetrics();
		dm.widthPixels = 1280;
		dm.heightPixels = 720;
		return dm;
	}

	private static void assertPoint(float x, float y, float z, Point3D pt) {
		assertEquals(x, pt.getX(), 0.01f);
		assertEquals(y, pt.getY(), 0.01f);
		assertEquals(z, pt.getZ(), 0.01f);
	}

	@Test
	public void sensorPointsScaleToTouchScreenAndScreen() {
		// (80,60) is the middle of the 160x120 map. The two classes are expected to place it
		// differently on screen: MyPointer keeps (80,60), while MyPointer1 puts x at 640, half of
		// 1280.
		MyPointer pointer = new MyPointer(point(80, 60, 1000), 1, display());
		assertPoint(2029.5f, 2029.5f, 1000, pointer.convertTPosScreen());
		assertPoint(80, 60, 1000, pointer.convertPosScreen());
		MyPointer1 pointer1 = new MyPointer1(point(80, 60, 1000), 2, display());
		assertPoint(2047.5f, 2047.5f, 1000, pointer1.convertTPosScreen());
		assertPoint(640, 382.5f, 1000, pointer1.convertPosScreen());
	}

	@Test
	public void pushingNearerHoldsAndComingBackReleases() {
		// Both pointers start at depth 1000. Coming 100 nearer (900) does not hold, 120 nearer
		// (880) holds, backing off to 900 keeps the hold, and 950 releases it, so holding and
		// releasing use different depths.
		MyPointer pointer = new MyPointer(point(80, 60, 1000), 1, display());
		MyPointer1 pointer1 = new MyPointer1(point(80, 60, 1000), 1, display());
		pointer.checkSteady(point(80, 60, 900));
		pointer1.checkSteady(point(80, 60, 900));
		assertFalse(pointer.isHold || pointer1.isHold);
		pointer.checkSteady(point(80, 60, 880));
		pointer1.checkSteady(point(80, 60, 880));
		assertTrue(pointer.isHold && pointer1.isHold);
		pointer.checkSteady(point(80, 60, 900));
		pointer1.checkSteady(point(80, 60, 900));
		assertTrue(pointer.isHold && pointer1.isHold);
		pointer.checkSteady(point(80, 60, 950));
		pointer1.checkSteady(point(80, 60, 950));
		assertFalse(pointer.isHold || pointer1.isHold);
	}

	@Test
	public void steadyFramesCountAfterElevenStillCallsAndResetOnAMove() {
		MyPointer pointer = new MyPointer(point(80, 60, 1000), 1, display());
		// Eleven calls move x from 80 to 90 one step at a time. The test then expects steadyFrame
		// to be 0, 1 after a 10-step move to 100, and 0 with delay 0 after a 200-step jump to 300.
		for (int i = 0; i < 11; i++)
			pointer.checkSteady(point(80 + i, 60, 1000));
		assertEquals(0, pointer.steadyFrame);
		pointer.checkSteady(point(100, 60, 1000));
		assertEquals(1, pointer.steadyFrame);
		pointer.checkSteady(point(300, 60, 1000));
		assertEquals(0, pointer.steadyFrame);
		assertEquals(0, pointer.delay);
	}
}
