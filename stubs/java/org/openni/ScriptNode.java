// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class ScriptNode extends ProductionNode {
	ScriptNode(Context context) {
		super(context, "Script");
	}
}
