// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class GestureRecognizedEventArgs {
	private final String m_gesture;
	private final Point3D m_endPosition;

	GestureRecognizedEventArgs(String gesture, Point3D endPosition) {
		m_gesture = gesture;
		m_endPosition = endPosition;
	}

	public String getGesture() {
		return m_gesture;
	}

	public Point3D getEndPosition() {
		return m_endPosition;
	}
}
