package net.daum.android.pix2.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for MediaStore.Images.Media.getBitmap as the device has it: decodes what the
 * ContentResolver opens for the uri (Robolectric's own shadow answers a blank 100x100 bitmap).
 * Listed under shadows= in src/test/resources/robolectric.properties, so every run uses it.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		try (InputStream input = cr.openInputStream(url)) {
			return BitmapFactory.decodeStream(input);
		}
	}
}
