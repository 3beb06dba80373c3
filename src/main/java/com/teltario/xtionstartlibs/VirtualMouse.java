/*
 * Drives a mouse input device, either as a native virtual device or, when NativeMethods.isNew is
 * false, as an existing /dev/input node. That node is found in /proc/bus/input/devices and opened
 * after a root chown/chmod. The constructor picks the path from the shared isNew flag, and
 * SendEvent rereads the flag on every call.
 */
package com.teltario.xtionstartlibs;

import com.teltario.xtionstartkernel.NativeMethods;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class VirtualMouse extends VirtualDevice {
	private int m_fd;
	private String m_event = "";
	
	public VirtualMouse()
	{
		if(NativeMethods.isNew)
		{
			m_fd = NativeMethods.createDevice(NativeMethods.XINPUTS_MOUSE);
		}else{
			m_event = GetMouseFileName();
			runRootCommand("chown " + android.os.Process.myUid() + " /dev/input/" + m_event + " && chmod 660 /dev/input/" + m_event);
			m_fd = NativeMethods.open("/dev/input/" + m_event);
		}
	}
	private String GetMouseFileName() 
	{
		// event stays null if no mouse device has a handlers line.
		String event = null, mouse = "";
		boolean haveMouse = false;
		try {
			Process pro = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			InputStreamReader isr = new InputStreamReader(pro.getInputStream());
			LineNumberReader lnr = new LineNumberReader(isr);
			while(mouse != null)
			{
				mouse = lnr.readLine();
				if(mouse != null)	mouse = mouse.toLowerCase();
				
				// Any line containing "mouse" arms the flag, and the next handlers line supplies
				// the event; scanning goes on, so the last such device wins.
				if( mouse != null && mouse.contains("mouse") )
				{
					haveMouse = true;
				}
				
				if(mouse!=null && haveMouse && mouse.contains("handlers"))
				{
					// From "h: handlers=mouse0 event4" this keeps "mouse0 event4", then "event4".
					event = mouse.substring(mouse.indexOf('=')+1).trim();
					event = event.substring(event.indexOf("event"));
					haveMouse = false;
				}
			}
			pro.destroy();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return event;
	}
	public void SendEvent(int ix,int iy, boolean bleft,boolean bright)
	{
		if(NativeMethods.isNew)
		{
			NativeMethods.mouseEvent(bleft, bright, ix, iy);
		}else{
			// Sends relative X and Y moves, then left and right button states as key events, then
			// a sync report. Passing false releases a button, so a held button must be passed true
			// on every call.
			NativeMethods.SendInput(m_fd, 2, 0, ix);
			NativeMethods.SendInput(m_fd, 2, 1, iy);
			if(bleft)
			{
				NativeMethods.SendInput(m_fd, 1, 272, 1);
			}else{
				NativeMethods.SendInput(m_fd, 1, 272, 0);
			}
			if(bright)
			{
				NativeMethods.SendInput(m_fd, 1, 273, 1);
			}else{
				NativeMethods.SendInput(m_fd, 1, 273, 0);
			}
			NativeMethods.SendInput(m_fd, 0, 0, 0);
		}
	}
	public void closeDevice()
	{
		NativeMethods.closeDevice();
	}
}
