// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class PoseDetectionEventArgs {
	private final String m_pose;
	private final int m_user;

	PoseDetectionEventArgs(String pose, int user) {
		m_pose = pose;
		m_user = user;
	}

	public String getPose() {
		return m_pose;
	}

	public int getUser() {
		return m_user;
	}
}
