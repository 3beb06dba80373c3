// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class InactiveHandEventArgs {
	private final int m_id;

	InactiveHandEventArgs(int id) {
		m_id = id;
	}

	public int getId() {
		return m_id;
	}
}
