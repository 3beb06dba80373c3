// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SkeletonCapability {
	private final Observable<CalibrationProgressEventArgs> m_calibrationComplete;
	private final Set<Integer> m_tracked = ConcurrentHashMap.newKeySet();
	private volatile boolean m_needPose, m_failNext;

	SkeletonCapability(Context context) {
		m_calibrationComplete = new Observable<CalibrationProgressEventArgs>(context);
	}

	public boolean needPoseForCalibration() {
		return m_needPose;
	}

	/**
	 * force is ignored here, unlike OpenNI, where it discards an earlier calibration; the result
	 * is known at once and reaches observers on the next update.
	 */
	public void requestSkeletonCalibration(int user, boolean force) throws StatusException {
		CalibrationProgressStatus status = m_failNext ? CalibrationProgressStatus.TIMEOUT_FAILS : CalibrationProgressStatus.OK;
		m_failNext = false;
		m_calibrationComplete.raise(new CalibrationProgressEventArgs(user, status));
	}

	public void startTracking(int user) throws StatusException {
		m_tracked.add(user);
	}

	public boolean isSkeletonTracking(int user) {
		return m_tracked.contains(user);
	}

	public IObservable<CalibrationProgressEventArgs> getCalibrationCompleteEvent() {
		return m_calibrationComplete;
	}

	/** The stand-in's input, not the SDK's: whether this sensor needs a pose before calibration. */
	public void setNeedPoseForCalibration(boolean needPose) {
		m_needPose = needPose;
	}

	/** The stand-in's input, not the SDK's: the next calibration fails. */
	public void failNextCalibration() {
		m_failNext = true;
	}
}
