/*
 * A unit of work run by MixFilterOperationQueue. On the worker thread it filters the image
 * described by its RendererParam, then, unless filtering was canceled, passes the result to the
 * delegate on the main thread. Its priority orders it in the queue, where lower values run first.
 */
package net.daum.mf.imagefilter.renderer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import net.daum.mf.imagefilter.MixFilterManager;
import net.daum.mf.imagefilter.delegate.ImageFilterDelegate;
import net.daum.mf.imagefilter.renderer.gl.GLRenderer;

public class ImageFilteringOperation implements Runnable {

	public static final int PriorityGuaranteed = 0;
	/**
	 * Integer.MIN_VALUE sorts ahead of every guaranteed priority, and the queue drops waiting
	 * operations with this priority when a new one arrives.
	 */
	public static final int PriorityUnguaranteed = Integer.MIN_VALUE;
	private RendererParam rendererParam;
	private int priority = ImageFilteringOperation.PriorityGuaranteed;

	public ImageFilteringOperation() {
		this.priority = ImageFilteringOperation.PriorityGuaranteed;
	}

	@Override
	public void run() {
		final MixFilterProcess mixFilterProcess = new MixFilterProcess();
		// setRendererParam must be called before run, and each run uses a new GLRenderer.
		mixFilterProcess.setRenderWithParam(new GLRenderer(), this.rendererParam);
		// Null when a chain failed; the delegate still receives it.
		final Bitmap result = mixFilterProcess.imageFiltered();
		final ImageFilterDelegate delegate = this.rendererParam.getImageFilterDelegate();

		// Cancellation is checked only after filtering, so a canceled run still does all the work
		// and only skips the callback.
		if (delegate != null && !MixFilterManager.getInstance().isImageFilterCanceled()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					delegate.imageFilterDidFinishWithResult(ImageFilteringOperation.this.rendererParam.getFilterInfo().getText(), result);
				}
			});
		}
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public RendererParam getRendererParam() {
		return rendererParam;
	}

	public void setRendererParam(RendererParam rendererParam) {
		this.rendererParam = rendererParam;
	}
}
