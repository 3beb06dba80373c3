// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Frames and events advance in waitAnyUpdateAll(), on the calling thread. */
public class Context {
	private static long s_lastHandle;
	private final long m_handle;
	final List<ProductionNode> m_nodes = new ArrayList<ProductionNode>();
	private List<Runnable> m_pending = new ArrayList<Runnable>();
	private int m_fps = 30;
	private boolean m_generating, m_disposed;

	private Context() {
		synchronized (Context.class) {
			m_handle = ++s_lastHandle;
		}
	}

	/**
	 * Only each Node element's type and MapOutputMode are read here, and the last FPS given sets
	 * one frame period for the whole context, unlike OpenNI, which configures each node from its
	 * own settings in the file.
	 */
	public static Context createFromXmlFile(String xmlFile, OutArg<ScriptNode> scriptNode) throws GeneralException {
		Context context = new Context();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(xmlFile)).getElementsByTagName("Node");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element node = (Element) nodes.item(i);
				Element mode = (Element) node.getElementsByTagName("MapOutputMode").item(0);
				if (mode == null)
					context.add(node.getAttribute("type"), 640, 480);
				else {
					context.add(node.getAttribute("type"), Integer.parseInt(mode.getAttribute("xRes")),
							Integer.parseInt(mode.getAttribute("yRes")));
					context.m_fps = Integer.parseInt(mode.getAttribute("FPS"));
				}
			}
		} catch (GeneralException e) {
			throw e;
		} catch (Exception e) {
			throw new GeneralException("Can't read " + xmlFile + ": " + e);
		}
		scriptNode.value = new ScriptNode(context);
		return context;
	}

	private ProductionNode add(String type, int xRes, int yRes) throws GeneralException {
		ProductionNode node;
		if (type.equals("Depth"))
			node = new DepthGenerator(this, xRes, yRes);
		else if (type.equals("Image"))
			node = new ImageGenerator(this, xRes, yRes);
		else if (type.equals("User"))
			node = new UserGenerator(this);
		else if (type.equals("Gesture"))
			node = new GestureGenerator(this);
		else if (type.equals("Hands"))
			node = new HandsGenerator(this);
		else
			throw new GeneralException("Unknown node type " + type);
		m_nodes.add(node);
		return node;
	}

	/** The context's node of this type, made on demand. */
	synchronized ProductionNode node(String type) throws GeneralException {
		for (ProductionNode node : m_nodes)
			if (node.m_type.equals(type))
				return node;
		return add(type, 640, 480);
	}

	synchronized void post(Runnable event) {
		m_pending.add(event);
	}

	public synchronized void startGeneratingAll() throws StatusException {
		m_generating = true;
	}

	/** A disposed context fails at once, as a sensor that is gone does. */
	public void waitAnyUpdateAll() throws StatusException {
		synchronized (this) {
			if (m_disposed)
				throw new StatusException("Context disposed");
		}
		// Unlike OpenNI, which blocks until some node has new data, this sleeps one frame period
		// and then advances every node at once.
		try {
			Thread.sleep(1000 / m_fps);
		} catch (InterruptedException e) {
			throw new StatusException("Interrupted");
		}
		List<Runnable> events;
		synchronized (this) {
			if (m_disposed)
				throw new StatusException("Context disposed");
			if (m_generating)
				for (ProductionNode node : m_nodes)
					node.update();
			events = m_pending;
			m_pending = new ArrayList<Runnable>();
		}
		for (Runnable event : events)
			event.run();
	}

	public long toNative() {
		return m_handle;
	}

	public synchronized void dispose() {
		m_disposed = true;
	}
}
