/*
 * Depth-driven multitouch pointer with a 4095 touch range, whose screen conversion scales to the
 * display size given at construction. checkSteady keeps only the depth baseline and hold state,
 * with no steady-frame counting, and the convert methods use the point given at construction.
 */
package com.example.xtionstartkernel;

import android.util.DisplayMetrics;

import com.teltario.xtionstartlibs.MTPointer;

import org.openni.Point3D;

public class MyPointer1 extends MTPointer {
	Point3D         m_pt = null;
	int m_id = -1;
	int userID;
	int     TOUCHSCREEN_X = 4095,TOUCHSCREEN_Y = 4095;
	/**
	 * Static and shared by every instance; each constructor call resets it to 160x120.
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
	public MyPointer1(int ix, int iy,int id) {
		super(ix, iy,id);
	}
	public MyPointer1(Point3D pointer,int id,DisplayMetrics dm)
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
		// x=80 becomes 80*4095/160, about 2048.
		pt.setPoint((m_pt.getX() - m_rc.left)*TOUCHSCREEN_X/m_rc.width(), (m_pt.getY()-m_rc.top)*TOUCHSCREEN_Y/m_rc.height(), m_pt.getZ());
		return pt;
	}
	
	public Point3D convertPosScreen()
	{
		Point3D pt = new Point3D();
		// On a 1280x720 display, (80,60) becomes (640, 60*765/120 = 382.5), since 45 is added to
		// the height before scaling.
		pt.setPoint((m_pt.getX() - m_rc.left)*m_dm.widthPixels/m_rc.width(), (m_pt.getY()-m_rc.top)*(45+m_dm.heightPixels)/m_rc.height(), m_pt.getZ());
		return pt;
	}
	public boolean isClick;
	public boolean isHold;
	
	public void checkSteady(Point3D pt)
	{
		if(steadyCount>10)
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
		// A push more than 100 nearer than the baseline holds; coming back within 100 releases.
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
	}
}
