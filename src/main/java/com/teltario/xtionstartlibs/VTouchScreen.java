/*
 * Delivers sets of multitouch pointers to a touchscreen input device. The constructor sets the
 * shared NativeMethods.isNew flag to true, so it creates a native virtual device and SendInput
 * reports each pointer by slot and lifts the rest. The other path finds an existing touchscreen
 * node in /proc/bus/input/devices, opens it after a root chown/chmod and writes raw Linux input
 * events per contact.
 */
package com.teltario.xtionstartlibs;

import com.teltario.xtionstartkernel.NativeMethods;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class VTouchScreen extends VirtualDevice {
	int m_fd;
	public VTouchScreen()
	{
		NativeMethods.isNew=true;
		if(NativeMethods.isNew)
		{
			m_fd = NativeMethods.createDevice(NativeMethods.XINPUTS_TOUCHSCREEN);
		}else{
			String szevent=getTouchScreenEvent();
			runRootCommand("chown " + android.os.Process.myUid() + " /dev/input/" + szevent + " && chmod 660 /dev/input/" + szevent);
			m_fd = NativeMethods.open("/dev/input/" + szevent);
		}
	}

	public void SendInput(HashMap<Integer,MTPointer> pointers)
	{
		// Marks which of the ten slots appear this frame, so m_id must lie in 0..9.
		int[] temp=new int[10];
		if(NativeMethods.isNew)
		{
			if(pointers!=null)
			{
				Set<Integer> key = pointers.keySet();
				for(Iterator<Integer> it = key.iterator(); it.hasNext();){
					Integer iu = it.next();
					MTPointer psp = pointers.get(iu);
					temp[psp.m_id]=1;
					NativeMethods.touchEvent(psp.m_ix, psp.m_iy, psp.m_id);
				}
				// Every slot not reported gets touchUp, so pointers with ids 0 and 2 lift slots 1
				// and 3 to 9. A null map sends nothing on this path.
				for(int i=0;i<10;i++)
				{
					if(temp[i]==0)
					{
						NativeMethods.touchUp(0, 0, i);
					}
				}
				NativeMethods.touchSync();
				return;
			}
		}else{
			SendInput1(pointers);
		}
	}
	public void closeDevice()
	{
		NativeMethods.closeDevice();
	}
	private void SendInput1(HashMap<Integer,MTPointer> pointers)
	{
		if(pointers!=null)
		{
			Set<Integer> key = pointers.keySet();
			for(Iterator<Integer> it = key.iterator(); it.hasNext();){
				Integer iu = it.next();
				MTPointer psp = pointers.get(iu);
				// Linux multitouch events of type EV_ABS give the tracking id, touch major,
				// pressure, then x and y, and each contact ends with SYN_MT_REPORT.
				NativeMethods.SendInput(m_fd,3,57,psp.m_id);
				NativeMethods.SendInput(m_fd,3,48,32);
				NativeMethods.SendInput(m_fd,3,58,32);
				NativeMethods.SendInput(m_fd,3,53,psp.m_ix);
				NativeMethods.SendInput(m_fd,3,54,psp.m_iy);
				NativeMethods.SendInput(m_fd,0,2,0);
				// A single SYN_REPORT after the last contact closes the frame.
				if(!it.hasNext())
					NativeMethods.SendInput(m_fd,0,0,0);
			}
			// An empty or null map still sends SYN_MT_REPORT and SYN_REPORT, reporting that no
			// contacts remain.
			if(pointers.isEmpty())
			{
				NativeMethods.SendInput(m_fd,0,2,0);
				NativeMethods.SendInput(m_fd,0,0,0);
			}
		}else
		{
			NativeMethods.SendInput(m_fd,0,2,0);
			NativeMethods.SendInput(m_fd,0,0,0);
		}
	}
	
	protected String getTouchScreenEvent()
	{
		String tsEvent = "event0";
		String ts = "";
		boolean isTouchScreen = false;
		
		try {
			Process pro = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			InputStreamReader isr = new InputStreamReader(pro.getInputStream());
			LineNumberReader lnr = new LineNumberReader(isr);
			while(ts != null)
			{
				ts = lnr.readLine();
				if(ts != null)	ts = ts.toLowerCase();
				
				// Arms on a line naming a known touch controller, then takes the event name from
				// that device's handlers line; without a match the result stays event0.
				if(ts != null && (ts.contains("xtion_screentouch") || ts.contains("atmel-maxtouch")))
				{
					isTouchScreen = true;
				}
				else if(isTouchScreen && ts != null && ts.contains("handlers"))
				{
					// Takes seven characters from the match, so "handlers=event12" yields
					// "event12", and "event3 " is trimmed to "event3".
					tsEvent = ts.substring(ts.indexOf("event"), ts.indexOf("event") + 7).trim();
					break;
				}
			}
			pro.destroy();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return tsEvent;
	}
}
