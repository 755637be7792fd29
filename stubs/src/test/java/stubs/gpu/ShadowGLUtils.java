/*
 * Copies the bitmap's pixels, converted to ARGB_8888 if needed, into ShadowGLES20.glTexImage2D,
 * passing zero for the format arguments.
 */
package stubs.gpu;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for android.opengl.GLUtils.texImage2D on the GPU stand-in (ShadowGLES20): uploads the
 * bitmap's RGBA memory into the texture bound to the active unit, as the device does.
 */
@Implements(GLUtils.class)
public class ShadowGLUtils {

	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		ShadowGLES20.glTexImage2D(target, level, 0, bitmap.getWidth(), bitmap.getHeight(), border, 0, 0, pixels);
	}
}
