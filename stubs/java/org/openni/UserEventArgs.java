// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class UserEventArgs {
	private final int m_id;

	UserEventArgs(int id) {
		m_id = id;
	}

	public int getId() {
		return m_id;
	}
}
