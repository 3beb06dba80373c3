// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PoseDetectionCapability {
	private final Observable<PoseDetectionEventArgs> m_poseDetected;
	private final Set<Integer> m_detecting = ConcurrentHashMap.newKeySet();

	PoseDetectionCapability(Context context) {
		m_poseDetected = new Observable<PoseDetectionEventArgs>(context);
	}

	/**
	 * The pose name is ignored here, unlike OpenNI, which watches for that named pose; poseSeen
	 * reports any pose.
	 */
	public void startPoseDetection(String pose, int user) throws StatusException {
		m_detecting.add(user);
	}

	public void stopPoseDetection(int user) throws StatusException {
		m_detecting.remove(user);
	}

	public IObservable<PoseDetectionEventArgs> getPoseDetectedEvent() {
		return m_poseDetected;
	}

	/** The stand-in's input, not the SDK's: the user takes a pose; seen while pose detection runs for the user. */
	public void poseSeen(String pose, int user) {
		if (m_detecting.contains(user))
			m_poseDetected.raise(new PoseDetectionEventArgs(pose, user));
	}
}
