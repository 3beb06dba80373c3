// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class ActiveHandEventArgs {
	private final int m_id;
	private final Point3D m_position;

	ActiveHandEventArgs(int id, Point3D position) {
		m_id = id;
		m_position = position;
	}

	public int getId() {
		return m_id;
	}

	public Point3D getPosition() {
		return m_position;
	}
}
