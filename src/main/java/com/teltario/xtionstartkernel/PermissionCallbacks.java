/*
 * Lets the code that asks for USB access to the sensor report back whether access was granted or
 * denied.
 */
package com.teltario.xtionstartkernel;

public interface PermissionCallbacks {
	public void onDevicePermissionGranted();
	public void onDevicePermissionDenied();
}
