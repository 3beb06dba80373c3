/*
 * Gives device classes one helper that runs a shell command as root by starting su and writing the
 * command to its standard input.
 */
package com.teltario.xtionstartlibs;

import java.io.DataOutputStream;

public class VirtualDevice {
	/** Runs the command in a root shell, as on a rooted box; a failure is printed, not thrown. */
	protected void runRootCommand(String command) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// The trailing exit ends the su shell; without it, waitFor would block while the shell
			// waits for more input.
			os.writeBytes(command + "\nexit\n");
			os.flush();
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
