/*
 * Creates a user generator on the shared OpenNI context and keeps its skeleton and pose-detection
 * capabilities, exposing each one through a thin pass-through. Callers register observers for new
 * users, lost users, detected poses and completed calibrations, then drive each user through the
 * steps from those events. The steps are pose detection when needPoseForCalibration is true, then
 * a calibration request, then startTracking. Any StatusException from OpenNI reaches the caller
 * unchanged.
 */
package com.teltario.xtionstartlibs;

import com.teltario.xtionstartkernel.XtionContext;

import org.openni.CalibrationProgressEventArgs;
import org.openni.GeneralException;
import org.openni.IObserver;
import org.openni.PoseDetectionCapability;
import org.openni.PoseDetectionEventArgs;
import org.openni.SkeletonCapability;
import org.openni.StatusException;
import org.openni.UserEventArgs;
import org.openni.UserGenerator;

public class UserTracker {
	private UserGenerator m_userGen;
	private SkeletonCapability m_skeletonCap;
	private PoseDetectionCapability m_poseDetectionCap;

	public UserTracker(XtionContext context) throws GeneralException {
		m_userGen = UserGenerator.create(context.m_opennicontext);
		// Both capabilities are fetched once from the same generator, so every call below acts on
		// users of that generator.
		m_skeletonCap = m_userGen.getSkeletonCapability();
		m_poseDetectionCap = m_userGen.getPoseDetectionCapability();
	}

	/**
	 * In the tests, when this is true a new user is not tracked until the pose is seen.
	 */
	public boolean needPoseForCalibration() {
		return m_skeletonCap.needPoseForCalibration();
	}

	public void startPoseDetection(String pose, int user) throws StatusException {
		m_poseDetectionCap.startPoseDetection(pose, user);
	}

	public void stopPoseDetection(int user) throws StatusException {
		m_poseDetectionCap.stopPoseDetection(user);
	}

	public void requestSkeletonCalibration(int user, boolean force) throws StatusException {
		m_skeletonCap.requestSkeletonCalibration(user, force);
	}

	public void startTracking(int user) throws StatusException {
		m_skeletonCap.startTracking(user);
	}

	public void addNewUserObserver(IObserver<UserEventArgs> newUserObserver) throws StatusException {
		m_userGen.getNewUserEvent().addObserver(newUserObserver);
	}

	public void addLostUserObserver(IObserver<UserEventArgs> lostUserObserver) throws StatusException {
		m_userGen.getLostUserEvent().addObserver(lostUserObserver);
	}

	public void addCalibrationCompleteObserver(IObserver<CalibrationProgressEventArgs> calibrationCompleteObserver)
			throws StatusException {
		m_skeletonCap.getCalibrationCompleteEvent().addObserver(calibrationCompleteObserver);
	}

	public void addPoseDetectedObserver(IObserver<PoseDetectionEventArgs> poseDetectedObserver) throws StatusException {
		m_poseDetectionCap.getPoseDetectedEvent().addObserver(poseDetectedObserver);
	}
}
