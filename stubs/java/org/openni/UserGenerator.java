// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class UserGenerator extends ProductionNode {
	private final Observable<UserEventArgs> m_newUser, m_lostUser;
	private final SkeletonCapability m_skeleton;
	private final PoseDetectionCapability m_poseDetection;

	UserGenerator(Context context) {
		super(context, "User");
		m_newUser = new Observable<UserEventArgs>(context);
		m_lostUser = new Observable<UserEventArgs>(context);
		m_skeleton = new SkeletonCapability(context);
		m_poseDetection = new PoseDetectionCapability(context);
	}

	public static UserGenerator create(Context context) throws GeneralException {
		return (UserGenerator) context.node("User");
	}

	public IObservable<UserEventArgs> getNewUserEvent() {
		return m_newUser;
	}

	public IObservable<UserEventArgs> getLostUserEvent() {
		return m_lostUser;
	}

	public SkeletonCapability getSkeletonCapability() {
		return m_skeleton;
	}

	public PoseDetectionCapability getPoseDetectionCapability() {
		return m_poseDetection;
	}

	/** The stand-in's input, not the SDK's: a person comes into view as this user. */
	public void userAppears(int user) {
		m_newUser.raise(new UserEventArgs(user));
	}

	/** The stand-in's input, not the SDK's: the user leaves the view. */
	public void userLeaves(int user) {
		m_lostUser.raise(new UserEventArgs(user));
	}
}
