/*
 * Wraps one GL texture name with its size. fillTexture uploads a bitmap into it, and deleteTexture
 * frees the name once.
 */
package net.daum.mf.imagefilter.renderer.gl.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * One RGBA texture of a fixed size. Its storage is allocated on creation, so it can serve as a
 * framebuffer colour attachment before anything is uploaded. Needs a current GL context.
 */
public class TextureInfo {

	/**
	 * GL texture name; 0 marks it as deleted, since GL never generates 0.
	 */
	private int name;
	private int width;
	private int height;

	public TextureInfo(int width, int height) {
		this.width = width;
		this.height = height;

		int[] texName = new int[1];
		GLES20.glGenTextures(1, texName, 0);
		name = texName[0];

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name);
		// Linear filtering without mipmaps and clamp-to-edge wrapping are what OpenGL ES 2.0
		// allows for textures whose sides are not powers of two.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
	}

	public int getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Uploads the bitmap's pixels; the bitmap must have this texture's size.
	 */
	public void fillTexture(Bitmap image) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name);
		// GLUtils sizes the texture from the bitmap, but width and height are not updated, so a
		// bitmap of another size would make the pool match on a stale size.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
	}

	public void deleteTexture() {
		// Checking for 0 makes repeated calls harmless.
		if (name != 0) {
			GLES20.glDeleteTextures(1, new int[]{name}, 0);
			name = 0;
		}
	}
}
