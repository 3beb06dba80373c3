/*
 * Wraps one tracked OpenNI 3D point as a multitouch pointer and derives hold and release from its
 * depth. The constructor resets the shared 160x120 source rectangle and seeds the depth baseline
 * and steadiness anchor from the first point. Callers then pass each new frame's point to
 * checkSteady, which updates isHold and steadyFrame. The convert methods scale the point given at
 * construction, not later ones.
 */
package com.example.xtionstartkernel;

import android.util.DisplayMetrics;

import com.teltario.xtionstartlibs.MTPointer;

import org.openni.Point3D;

public class MyPointer extends MTPointer {
	Point3D         m_pt = null;
	int m_id = -1;
	int userID;
	int     TOUCHSCREEN_X = 4059,TOUCHSCREEN_Y = 4059;
	/**
	 * Static, so all instances share one rectangle, and each constructor call resets it to
	 * 0,0,160,120.
	 */
	private static android.graphics.Rect m_rc = new android.graphics.Rect();
	DisplayMetrics m_dm;
	Point3D pre_pt=new Point3D();
	Point3D pre_pos;
	int steadyFrame;
	Point3D lastPos;
	int steadyCount;
	float CLICK_TRIGGER_DEPTH = 100.0f;
	
	private float MAX_TRIGGER_DEPTH = 450.0f;
	public MyPointer(int ix, int iy,int id) {
		super(ix, iy,id);
	}
	public MyPointer(Point3D pointer,int id,DisplayMetrics dm)
	{
		super((int)pointer.getX(), (int)pointer.getY(),id);
		m_pt = pointer;
		m_id = id;
		m_rc.set(0, 0, 160, 120);
		m_dm = dm;
		lastPos = pointer;
		pre_pos = pointer;
	}
	public Point3D convertTPosScreen()
	{
		Point3D pt = new Point3D();
		// Maps the 160x120 frame onto 0..4059: x=80 becomes 80*4059/160, about 2030, and depth
		// passes through unchanged.
		pt.setPoint((m_pt.getX() - m_rc.left)*TOUCHSCREEN_X/m_rc.width(), (m_pt.getY()-m_rc.top)*TOUCHSCREEN_Y/m_rc.height(), m_pt.getZ());
		return pt;
	}
	
	public Point3D convertPosScreen()
	{
		Point3D pt = new Point3D();
		// Scales by 160/width and 120/height, which with the fixed 160x120 rectangle leaves x and
		// y as given.
		pt.setPoint((m_pt.getX() - m_rc.left)*(160)/m_rc.width(), (m_pt.getY()-m_rc.top)*(120)/m_rc.height(), m_pt.getZ());
		return pt;
	}
	public boolean isClick;
	public boolean isHold;
	public int delay;
	public void checkSteady(Point3D pt)
	{
		
		// The post-increment tests the old count, so lastPos is refreshed on every twelfth call.
		if(steadyCount++ >10)
		{
			
			lastPos = pt;
			steadyCount = 0;
		}
		
		//进行深度矫正
		if(pt.getZ() > pre_pos.getZ()){
			pre_pos = pt;
		}else if(pt.getZ() < pre_pos.getZ() - MAX_TRIGGER_DEPTH)
		{
			pre_pos = new Point3D(pre_pos.getX(), pre_pos.getY(), pre_pos.getZ()-150f);
		}
		
		// With a baseline of 1000, z=880 sets isHold and z=950 releases it.
		if(pt.getZ() < pre_pos.getZ() - CLICK_TRIGGER_DEPTH)
		{
			isHold = true;
			isClick = false;
		}else{
			if(isHold && pt.getZ() > pre_pos.getZ() - CLICK_TRIGGER_DEPTH)
			{
				
				//抬起
				isHold = false;
				isClick = false;
			}
		}
		// steadyFrame counts calls after the first eleven in which x and y stay within 150 of
		// lastPos; a larger move resets both counters.
		if(Math.abs(lastPos.getX() - pt.getX() )<150&&
			Math.abs(lastPos.getY() - pt.getY() )<150)
		{
			if(delay++>10)
			{
				steadyFrame++;
			}
		}else{
			delay=0;
			steadyFrame=0;
		}
	}
}
