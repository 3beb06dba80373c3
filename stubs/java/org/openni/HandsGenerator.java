// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HandsGenerator extends ProductionNode {
	private final Observable<ActiveHandEventArgs> m_handCreate, m_handUpdate;
	private final Observable<InactiveHandEventArgs> m_handDestroy;
	private final Set<Integer> m_hands = ConcurrentHashMap.newKeySet();
	private int m_lastId;

	HandsGenerator(Context context) {
		super(context, "Hands");
		m_handCreate = new Observable<ActiveHandEventArgs>(context);
		m_handUpdate = new Observable<ActiveHandEventArgs>(context);
		m_handDestroy = new Observable<InactiveHandEventArgs>(context);
	}

	public static HandsGenerator create(Context context) throws GeneralException {
		return (HandsGenerator) context.node("Hands");
	}

	/** No vision here, so there is nothing to smooth. */
	public void SetSmoothing(float factor) throws StatusException {
	}

	public synchronized void StartTracking(Point3D position) throws StatusException {
		m_hands.add(++m_lastId);
		m_handCreate.raise(new ActiveHandEventArgs(m_lastId, position));
	}

	public IObservable<ActiveHandEventArgs> getHandCreateEvent() {
		return m_handCreate;
	}

	public IObservable<ActiveHandEventArgs> getHandUpdateEvent() {
		return m_handUpdate;
	}

	public IObservable<InactiveHandEventArgs> getHandDestroyEvent() {
		return m_handDestroy;
	}

	/** The stand-in's input, not the SDK's: a tracked hand moves. */
	public void handMoves(int id, Point3D position) {
		if (m_hands.contains(id))
			m_handUpdate.raise(new ActiveHandEventArgs(id, position));
	}

	/** The stand-in's input, not the SDK's: a tracked hand is lost. */
	public void handLost(int id) {
		if (m_hands.remove(id))
			m_handDestroy.raise(new InactiveHandEventArgs(id));
	}
}
