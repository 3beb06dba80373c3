// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni.android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/** The sensor over Android's UsbManager. */
public class OpenNIHelper {
	/** The broadcast that answers the system's permission dialog, with UsbManager.EXTRA_PERMISSION_GRANTED. */
	public static final String ACTION_USB_PERMISSION = "org.openni.android.USB_PERMISSION";
	/** The device that openDevice opened last; org.openni.Device names it. */
	public static UsbDevice s_openedDevice;
	private final Context m_context;
	private final UsbManager m_usbManager;
	private BroadcastReceiver m_receiver;

	public interface DevicePermissionListener {
		void onDevicePermissionGranted(UsbDevice device);

		void onDevicePermissionDenied(UsbDevice device);
	}

	public OpenNIHelper(Context context) {
		m_context = context;
		m_usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	public HashMap<String, UsbDevice> getDeviceList() {
		return m_usbManager.getDeviceList();
	}

	/** Answers later, on the main thread: never from inside this call. */
	public void requestDevicePermission(final UsbDevice device, final DevicePermissionListener listener) {
		if (m_usbManager.hasPermission(device)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onDevicePermissionGranted(device);
				}
			});
			return;
		}
		shutdown();
		m_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shutdown();
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
					listener.onDevicePermissionGranted(device);
				else
					listener.onDevicePermissionDenied(device);
			}
		};
		m_context.registerReceiver(m_receiver, new IntentFilter(ACTION_USB_PERMISSION));
		m_usbManager.requestPermission(device, PendingIntent.getBroadcast(m_context, 0,
				new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE));
	}

	public UsbDeviceConnection openDevice(UsbDevice device) {
		s_openedDevice = device;
		return m_usbManager.openDevice(device);
	}

	public void shutdown() {
		if (m_receiver != null)
			m_context.unregisterReceiver(m_receiver);
		m_receiver = null;
	}
}
