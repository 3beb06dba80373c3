// Stand-in of the sensor's OpenNI SDK (not served by any registry): called members only, no vision.
package org.openni;

public class GeneralException extends Exception {
	public GeneralException(String message) {
		super(message);
	}
}
