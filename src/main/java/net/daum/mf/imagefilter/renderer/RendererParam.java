/*
 * Mutable holder filled through setters, with no constructor arguments; every field starts null
 * and no setter checks what it is given.
 */
package net.daum.mf.imagefilter.renderer;

import android.graphics.Bitmap;

import net.daum.mf.imagefilter.delegate.ImageFilterDelegate;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * What one filter request carries: the original image, the filter to run and, for an async
 * request, the delegate that gets the result.
 */
public class RendererParam {

	private Bitmap originalImage;
	private FilterInfo filterInfo;
	private ImageFilterDelegate imageFilterDelegate;

	public Bitmap getOriginalImage() {
		return originalImage;
	}

	/**
	 * Stores the given reference, not a copy of the bitmap, so the bitmap must stay valid for as
	 * long as this holder is in use.
	 */
	public void setOriginalImage(Bitmap originalImage) {
		this.originalImage = originalImage;
	}

	public FilterInfo getFilterInfo() {
		return filterInfo;
	}

	public void setFilterInfo(FilterInfo filterInfo) {
		this.filterInfo = filterInfo;
	}

	public ImageFilterDelegate getImageFilterDelegate() {
		return imageFilterDelegate;
	}

	public void setImageFilterDelegate(ImageFilterDelegate imageFilterDelegate) {
		this.imageFilterDelegate = imageFilterDelegate;
	}
}
