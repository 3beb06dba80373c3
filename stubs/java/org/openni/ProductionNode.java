// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class ProductionNode {
	final Context m_context;
	final String m_type;

	ProductionNode(Context context, String type) {
		m_context = context;
		m_type = type;
	}

	/** Makes the next frame current; called by the context while it generates. */
	void update() {
	}

	public void dispose() {
		synchronized (m_context) {
			m_context.m_nodes.remove(this);
		}
	}
}
