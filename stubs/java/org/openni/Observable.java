// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An event of a node: raised events reach the observers on the context's next update. */
class Observable<Args> implements IObservable<Args> {
	private final Context m_context;
	private final List<IObserver<Args>> m_observers = new CopyOnWriteArrayList<IObserver<Args>>();

	Observable(Context context) {
		m_context = context;
	}

	public void addObserver(IObserver<Args> observer) {
		m_observers.add(observer);
	}

	void raise(final Args args) {
		m_context.post(new Runnable() {
			public void run() {
				for (IObserver<Args> observer : m_observers)
					observer.update(Observable.this, args);
			}
		});
	}
}
