/*
 * Builds direct float buffers for a fixed four-vertex square and its texture coordinates once,
 * then draws the square as a textured triangle strip. loadGLTexture has to run on the GL thread
 * with a current context before draw, since draw binds the texture name it generates; until then
 * m_textures[0] is 0.
 */
package com.teltario.xtionstartlibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/** A square textured with a bitmap, one unit a side, drawn with GL ES 1.0. */
public class Square {
	private FloatBuffer m_vertexBuffer;
	private FloatBuffer m_textureBuffer;
	private int[] m_textures = new int[1];
	/**
	 * Ordered for a strip: the first triangle, (-1,-1), (-1,1), (1,-1), winds clockwise, which
	 * matches glFrontFace(GL_CW) in draw.
	 */
	private float m_vertices[] = {
			-1.0f, -1.0f, 0.0f,
			-1.0f, 1.0f, 0.0f,
			1.0f, -1.0f, 0.0f,
			1.0f, 1.0f, 0.0f };
	/**
	 * The bottom vertices get t = 1 because the bitmap's top row is uploaded at t = 0, which keeps
	 * the image upright.
	 */
	private float m_texture[] = {
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			1.0f, 0.0f };

	public Square(Bitmap bitmap) {
		m_vertexBuffer = toBuffer(m_vertices);
		m_textureBuffer = toBuffer(m_texture);
	}

	private static FloatBuffer toBuffer(float[] values) {
		// Four bytes per float. GL reads this memory directly, so the buffer is direct and in
		// native byte order, and position(0) rewinds it after put so reading starts at the first
		// value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	public void loadGLTexture(GL10 gl, Context context, Bitmap bitmap) {
		gl.glGenTextures(1, m_textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	public void draw(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_textures[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, m_vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_textureBuffer);
		// 12 values at 3 per vertex give 4 vertices, which make two triangles.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, m_vertices.length / 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
