/*
 * Callback interface through which a filter run hands back its text and its output.
 */
package net.daum.mf.imagefilter.delegate;

import android.graphics.Bitmap;

/**
 * Receives a filter result on the main thread: the filter's text and the filtered bitmap, or null
 * when the chain failed.
 */
public interface ImageFilterDelegate {
	void imageFilterDidFinishWithResult(String filterText, Bitmap result);
}
