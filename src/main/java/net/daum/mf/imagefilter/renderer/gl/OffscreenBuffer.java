/*
 * Gives a GLRenderer an offscreen target without a view. The constructor initialises EGL, picks an
 * RGBA8888 ES 2.0 pbuffer config, creates a context and a surface and binds them. setRenderer then
 * runs the renderer's setup, and getBitmap reads the pixels back through the renderer. destroy
 * unbinds and frees both objects.
 */
package net.daum.mf.imagefilter.renderer.gl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;

/**
 * An EGL pbuffer of the image size with an OpenGL ES 2.0 context, made current on the thread that
 * creates it. Every other call must come from that same thread.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class OffscreenBuffer {

	/**
	 * Pbuffer size; setRenderer passes the same values to onSurfaceChanged so the viewport matches
	 * the surface.
	 */
	private int width;
	private int height;
	private GLRenderer renderer;

	private EGLDisplay eglDisplay;
	private EGLContext eglContext;
	private EGLSurface eglSurface;

	public OffscreenBuffer(int width, int height) {
		this.width = width;
		this.height = height;

		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		EGL14.eglInitialize(eglDisplay, version, 0, version, 1);

		int[] configAttribs = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
				EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		// Only one matching config is requested, and configs[0] serves both the context and the
		// surface so the two are compatible.
		EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);

		int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);

		int[] surfaceAttribs = { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE };
		eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0], surfaceAttribs, 0);

		// Binds the context to the calling thread, which is why all later GL work must run on this
		// thread.
		EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
	}

	/**
	 * Runs the renderer's surface callbacks in this context, as a GLSurfaceView would.
	 */
	public void setRenderer(GLRenderer renderer) {
		this.renderer = renderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
	}

	/**
	 * Reads the bound framebuffer, which after a render holds the last result.
	 */
	public Bitmap getBitmap() {
		// setRenderer must be called first, since the renderer field is only assigned there.
		return renderer.getBitmap();
	}

	public void destroy() {
		// Unbinding first means neither object is current when destroyed, so EGL can release them
		// at once.
		EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(eglDisplay, eglSurface);
		EGL14.eglDestroyContext(eglDisplay, eglContext);
	}
}
