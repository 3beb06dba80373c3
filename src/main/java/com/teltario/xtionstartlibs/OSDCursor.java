/*
 * A plain mutable holder; it keeps identity equals, so list comparisons match only the same
 * objects.
 */
package com.teltario.xtionstartlibs;

/** A cursor on the OSD: its place on the 160x120 map and its countdown progress in degrees. */
public class OSDCursor {
	public float m_x;
	public float m_y;
	public int m_progress;
}
