/*
 * Helpers for filter parameters: decoding base64 images into bitmaps and parsing colour strings
 * into ARGB ints.
 */
package net.daum.mf.imagefilter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImageFilterUtil {

	/**
	 * Decodes a base64 image. With isAdjust it is scaled to width x height; otherwise it keeps its
	 * own size, and the shader stretches it over the image. Undecodable data gives null.
	 */
	public static Bitmap getBitmapWithBase64String(String base64, int width, int height, boolean isAdjust) {
		// Base64.decode throws IllegalArgumentException on malformed base64, so only data that
		// decodes but is not an image yields null.
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null && isAdjust) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/**
	 * Parses a colour such as "0xFF643C0A". It is read as a long first, since 0xAARRGGBB with an
	 * alpha of 0x80 or more does not fit a signed int.
	 */
	public static int getIntValue(String value) {
		// For example 0xFF000000 decodes to 4278190080, and the cast keeps its low 32 bits, giving
		// -16777216; a non-numeric string throws NumberFormatException.
		return (int) Long.decode(value).longValue();
	}
}
