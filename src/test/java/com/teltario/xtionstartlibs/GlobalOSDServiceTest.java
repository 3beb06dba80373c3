/*
 * Starts GlobalOSDService the way an app would. It then checks the window views the service adds
 * and removes, the broadcast that moves and resizes the OSD, and how often the service retries
 * once the OpenNI context is disposed. The service reads its context, icons and cursor list from
 * static setters, so these are set before the service is created.
 */
package com.teltario.xtionstartlibs;

import static com.teltario.xtionstartkernel.SensorRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.teltario.xtionstartkernel.PermissionCallbacks;
import com.teltario.xtionstartkernel.XtionContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GlobalOSDServiceTest {
	private ServiceController<GlobalOSDService> controller;
	/**
	 * OSDCursor keeps identity equals, so the later check against m_licu passes only if the cursor
	 * view holds these same objects.
	 */
	private List<OSDCursor> cursors = Arrays.asList(new OSDCursor(), new OSDCursor());

	/** What an app does: connects its XtionContext, hands it over, sets the icons and cursors, starts the service. */
	@Before
	public void startService() throws Exception {
		putSamplesConfig();
		plugIn("Xtion Pro Live", true);
		// The callbacks are empty because permission is already granted at plug-in; idle then runs
		// whatever the context posted to the main looper.
		XtionContext xtion = new XtionContext(app(), new PermissionCallbacks() {
			public void onDevicePermissionGranted() {
			}

			public void onDevicePermissionDenied() {
			}
		});
		idle();
		GlobalOSDService.SetContext(xtion);
		GlobalOSDService.setCursorIcon(android.R.drawable.star_on);
		GlobalOSDService.setCountDownIcon(android.R.drawable.star_off);
		cursors.get(1).m_x = 80;
		GlobalOSDService.setCursor(cursors);
		// startCommand(0, 1) means no flags and start id 1.
		controller = Robolectric.buildService(GlobalOSDService.class).create().startCommand(0, 1);
	}

	private static List<View> windowViews() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private static WindowManager.LayoutParams params(View view) {
		return (WindowManager.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void startAddsTheOsdAndCursorViewsAndUpdatesTheCursors() throws Exception {
		GlobalOSDService service = controller.get();
		// The order matters: the OSD view is added first, then the cursor view.
		assertEquals(Arrays.asList(service.m_osdview, service.m_cursorview), windowViews());
		assertEquals(500, params(service.m_osdview).x);
		assertEquals(500, params(service.m_osdview).y);
		assertEquals(0, params(service.m_cursorview).x);
		assertEquals(0, params(service.m_cursorview).y);
		waitFor("the cursors", () -> service.m_cursorview.m_licu.equals(cursors));
		GlobalOSDService.setMapBackground(true);
	}

	@Test
	public void updateBroadcastMovesAndResizesTheOsd() {
		GlobalOSDService service = controller.get();
		// The extra holds x, y, width and height; the OSD moves to (10,20), and the static size
		// becomes 300x150.
		app().sendBroadcast(new Intent("UpdateAvailable").putExtra("UpdateStatus", new int[] { 10, 20, 300, 150 }));
		idle();
		assertEquals(10, params(service.m_osdview).x);
		assertEquals(20, params(service.m_osdview).y);
		assertEquals(300, GlobalOSDService.osdWidth);
		assertEquals(150, GlobalOSDService.osdHeight);

		// A three-value array is ignored, so position and size keep their previous values.
		app().sendBroadcast(new Intent("UpdateAvailable").putExtra("UpdateStatus", new int[] { 1, 2, 3 }));
		idle();
		assertEquals(10, params(service.m_osdview).x);
		assertEquals(300, GlobalOSDService.osdWidth);
	}

	@Test
	public void stopRemovesTheOsdAndCursorViewsAndTheReceiver() {
		GlobalOSDService service = controller.get();
		controller.destroy();
		assertFalse(windowViews().contains(service.m_osdview));
		assertFalse(windowViews().contains(service.m_cursorview));
		// Both the views and the UpdateAvailable receiver have to be gone after destroy.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("UpdateAvailable")));
		assertTrue(service.m_isExit);
	}

	@Test
	public void aSensorThatStopsAnsweringIsRetriedAtFramePace() throws Exception {
		// Disposing the context under the running service makes each of its waits print Context
		// disposed on stderr.
		GlobalOSDService.m_xcontext.m_opennicontext.dispose();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			Thread.sleep(330);
		} finally {
			System.setErr(stderr);
		}
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
		// occurrence, even one at the very end. At about 33 ms a frame that comes to near 10, and
		// the bound of 100 rules out retrying in a tight loop.
		int failures = err.toString().split("Context disposed", -1).length - 1;
		assertTrue(failures > 0);
		assertTrue(failures + " failed waits in 330 ms", failures < 100);
	}
}
