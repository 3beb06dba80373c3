// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class StatusException extends GeneralException {
	public StatusException(String message) {
		super(message);
	}
}
