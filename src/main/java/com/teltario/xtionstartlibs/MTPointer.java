/*
 * A plain mutable holder; the tests key maps of contacts by m_id, so there is one entry per id.
 */
package com.teltario.xtionstartlibs;

/** One contact of the touch screen: its position and contact id (0..9). */
public class MTPointer {
	public int m_ix;
	public int m_iy;
	public int m_id;

	public MTPointer(int ix, int iy, int id) {
		m_ix = ix;
		m_iy = iy;
		m_id = id;
	}
}
