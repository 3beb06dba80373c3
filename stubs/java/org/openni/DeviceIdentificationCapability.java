// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class DeviceIdentificationCapability {
	private final String m_deviceName, m_vendorSpecificData;

	DeviceIdentificationCapability(String deviceName, String vendorSpecificData) {
		m_deviceName = deviceName;
		m_vendorSpecificData = vendorSpecificData;
	}

	public String getDeviceName() {
		return m_deviceName;
	}

	public String getVendorSpecificData() {
		return m_vendorSpecificData;
	}
}
