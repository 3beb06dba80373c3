// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import android.hardware.usb.UsbDevice;

import org.openni.android.OpenNIHelper;

/** The USB device that OpenNIHelper opened. */
public class Device extends ProductionNode {
	private final UsbDevice m_usbDevice;

	private Device(Context context, UsbDevice usbDevice) {
		super(context, "Device");
		m_usbDevice = usbDevice;
	}

	public static Device create(Context context) throws GeneralException {
		if (OpenNIHelper.s_openedDevice == null)
			throw new GeneralException("No device opened");
		return new Device(context, OpenNIHelper.s_openedDevice);
	}

	public DeviceIdentificationCapability getDeviceIdentificationCapability() {
		return new DeviceIdentificationCapability(m_usbDevice.getProductName(), m_usbDevice.getManufacturerName());
	}
}
