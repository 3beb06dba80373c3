// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class Point3D {
	private float m_x, m_y, m_z;

	public Point3D() {
	}

	public Point3D(float x, float y, float z) {
		setPoint(x, y, z);
	}

	public void setPoint(float x, float y, float z) {
		m_x = x;
		m_y = y;
		m_z = z;
	}

	public float getX() {
		return m_x;
	}

	public float getY() {
		return m_y;
	}

	public float getZ() {
		return m_z;
	}
}
