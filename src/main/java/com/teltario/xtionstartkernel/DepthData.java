/*
 * Creates a depth generator on the OpenNI context held by an XtionContext and returns that
 * generator's current depth map whenever asked.
 */
package com.teltario.xtionstartkernel;

import org.openni.DepthGenerator;
import org.openni.DepthMap;
import org.openni.GeneralException;

public class DepthData {
	private DepthGenerator m_depthGen;

	public DepthData(XtionContext context) throws GeneralException {
		m_depthGen = DepthGenerator.create(context.m_opennicontext);
	}

	public DepthMap GetDepthMap() {
		return m_depthGen.getDepthMap();
	}
}
