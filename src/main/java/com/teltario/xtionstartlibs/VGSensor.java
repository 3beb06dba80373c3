/*
 * Opens a kernel sysfs accelerometer file once; controlGSensor writes x, y, z as space-separated
 * hex, for example 16,0,1 as "10 0 1", through native code.
 */
package com.teltario.xtionstartlibs;

import com.teltario.xtionstartkernel.NativeMethods;

public class VGSensor extends VirtualDevice {
	private int m_fd;
	String m_sensorData;
	public VGSensor()
	{
		m_fd = NativeMethods.open("/sys/kernel/xtion-sensors/xtion_sensors_accel_raw");
	}
	public int controlGSensor(int x, int y, int z) 
	{
		m_sensorData = Integer.toHexString(x) + " " + Integer.toHexString(y) + " " + Integer.toHexString(z);
		return NativeMethods.SensorInput(m_fd, m_sensorData.getBytes());
	}
}
