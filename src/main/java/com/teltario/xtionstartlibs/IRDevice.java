package com.teltario.xtionstartlibs;

import com.teltario.xtionstartkernel.NativeMethods;

public class IRDevice extends VirtualDevice {
	private int m_fd;
	private String m_event = "event3";
	public IRDevice()
	{
		// The device node is given to this app's user through a root shell first, so the unprivileged
		// open below can access it.
		runRootCommand("chown " + android.os.Process.myUid() + " /dev/input/" + m_event + " && chmod 660 /dev/input/" + m_event);
		m_fd = NativeMethods.open("/dev/input/" + m_event);
	}
	public void GetInput(int[] ievent)
	{
		NativeMethods.GetInput(m_fd, ievent);
	}
	public void SendInput(int itype,int icode,int ivalue)
	{
		NativeMethods.SendInput(m_fd,itype,icode,ivalue);
	}
}
