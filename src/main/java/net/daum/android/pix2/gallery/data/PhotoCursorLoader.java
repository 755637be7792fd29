/*
 * Loads JPEG and PNG images from external media storage, optionally limited to one album's bucket.
 * While still on the background thread, it turns every row into a Photo and sorts that list newest
 * first, alongside the cursor it returns.
 */
package net.daum.android.pix2.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.Collections;

public class PhotoCursorLoader extends CursorLoader {

	private ArrayList<Photo> photos;

	public PhotoCursorLoader(Context context) {
		super(context);
	}

	public void updateInfo(Album album) {
		if (album == null) {
			album = Album.all;
		}
		long albumId = album.getId();

		setUri(Media.EXTERNAL_CONTENT_URI);
		setProjection(Photo.PROJECTION);
		// Album.all stands for no bucket filter, and a null album maps to it as well.
		if (albumId == Album.all.getId()) {
			setSelection(Images.ImageColumns.MIME_TYPE + " in (?, ?)");
			setSelectionArgs(new String[]{"image/jpeg", "image/png"});
		} else {
			setSelection(Images.ImageColumns.MIME_TYPE + " in (?, ?) and " + Images.ImageColumns.BUCKET_ID + " = ?");
			setSelectionArgs(new String[]{"image/jpeg", "image/png", String.valueOf(albumId)});
		}
	}

	/**
	 * When updateInfo was never called, loading starts with every JPEG and PNG image.
	 */
	@Override protected void onStartLoading() {
		if (getUri() == null) {
			updateInfo(Album.all);
		}
		super.onStartLoading();
	}

	@Override public Cursor loadInBackground() {
		Cursor cursor = super.loadInBackground();
		if (cursor != null && !cursor.isClosed()) {
			photos = new ArrayList<>();
			// Starting from before the first row, moveToNext walks every row, leaving the cursor
			// past the end, so consumers must reposition it; photos stays null until a load
			// returns an open cursor.
			while (cursor.moveToNext()) {
				photos.add(new Photo(cursor));
			}
			Collections.sort(photos);
		}
		return cursor;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

}
