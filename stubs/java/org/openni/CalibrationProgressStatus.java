// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public enum CalibrationProgressStatus {
	OK, TIMEOUT_FAILS
}
