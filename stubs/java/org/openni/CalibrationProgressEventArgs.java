// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class CalibrationProgressEventArgs {
	private final int m_user;
	private final CalibrationProgressStatus m_status;

	CalibrationProgressEventArgs(int user, CalibrationProgressStatus status) {
		m_user = user;
		m_status = status;
	}

	public int getUser() {
		return m_user;
	}

	public CalibrationProgressStatus getStatus() {
		return m_status;
	}
}
