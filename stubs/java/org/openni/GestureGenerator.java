// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GestureGenerator extends ProductionNode {
	private final Observable<GestureRecognizedEventArgs> m_recognized;
	private final Set<String> m_gestures = ConcurrentHashMap.newKeySet();

	GestureGenerator(Context context) {
		super(context, "Gesture");
		m_recognized = new Observable<GestureRecognizedEventArgs>(context);
	}

	public static GestureGenerator create(Context context) throws GeneralException {
		return (GestureGenerator) context.node("Gesture");
	}

	public void addGesture(String gesture) throws StatusException {
		m_gestures.add(gesture);
	}

	public IObservable<GestureRecognizedEventArgs> getGestureRecognizedEvent() {
		return m_recognized;
	}

	/** The stand-in's input, not the SDK's: a gesture made, ending at endPosition; recognized once added. */
	public void gestureMade(String gesture, Point3D endPosition) {
		if (m_gestures.contains(gesture))
			m_recognized.raise(new GestureRecognizedEventArgs(gesture, endPosition));
	}
}
