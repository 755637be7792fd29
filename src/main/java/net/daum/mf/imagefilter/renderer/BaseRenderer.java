/*
 * A no-op renderer that only stores its RendererParam; every other method returns false, zero or
 * nothing. MixFilterProcess drives rendering through these methods, so a subclass must override
 * them for filtering to happen. A false return from loadFilter stops the chain, and imageFiltered
 * then returns null.
 */
package net.daum.mf.imagefilter.renderer;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;

import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class BaseRenderer implements GLSurfaceView.Renderer{

	private RendererParam params;

	public boolean setTextures(Bitmap targetImage) {
		return false;
	}

	public boolean setTextures(String targetId) {
		return false;
	}

	public boolean setTextures(Bitmap targetImage, Bitmap blendImage) {
		return false;
	}

	public boolean setTextures(String targetId, String blendId) {
		return false;
	}

	public boolean setTextures(String targetId, Bitmap blendImage) {
		return false;
	}

	public boolean setTextures(Bitmap targetImage, String blendId) {
		return false;
	}

	public void moveTextureTargetIdToChainId(String targetId, String chainId) {

	}

	public boolean loadFilter(String sFilter, int imageW, int imageH, Map<String, String> params ) {
		return false;
	}

	public void drawToTarget() {
	}

	/**
	 * Returns 0; MixFilterProcess ignores the value render returns.
	 */
	public int render(String id) {
		return 0;
	}

	public void setParams(RendererParam params) {
		this.params = params;
	}

	public RendererParam getParams() {
		return this.params;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}

	public void clearAll() {

	}
}
