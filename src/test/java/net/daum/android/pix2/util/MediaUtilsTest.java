package net.daum.android.pix2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

	/** A media store that knows one image row, id 5. */
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor uses whatever projection the caller asks for, so the single value in the
			// row is returned under the caller's own column.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only id 5 gets a row; any other id gives an empty cursor, which getPath must turn
			// into null.
			if ("5".equals(uri.getLastPathSegment())) {
				cursor.addRow(new Object[]{"/sdcard/DCIM/five.jpg"});
			}
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A shared image becomes a local path, a remote one its http address, anything else nothing. */
	@Test
	public void getPathResolvesSharedUris() {
		Robolectric.setupContentProvider(Media.class, "media");
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("/sdcard/DCIM/five.jpg", MediaUtils.getPath(context, Uri.parse("content://media/external/images/media/5")));
		assertNull(MediaUtils.getPath(context, Uri.parse("content://media/external/images/media/6")));
		// Percent escapes are decoded, so %20 becomes a space in the path.
		assertEquals("/sdcard/a b.jpg", MediaUtils.getPath(context, Uri.parse("file:///sdcard/a%20b.jpg")));
		// No provider is registered for this authority; the result comes from decoding the uri's
		// last segment.
		assertEquals("https://lh5.example.com/p.jpg", MediaUtils.getPath(context,
				Uri.parse("content://com.example.photos/0/https%3A%2F%2Flh5.example.com%2Fp.jpg")));
	}
}
