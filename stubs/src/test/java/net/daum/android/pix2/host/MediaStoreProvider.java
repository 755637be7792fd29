package net.daum.android.pix2.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stands in for the device media store (authority "media"), which Robolectric does not have.
 * Keeps an images table with the columns the gallery reads, answers query and insert, opens a
 * row's file, leaves out rows whose file is gone, and answers the "scan_file" call that
 * MediaScannerConnection makes on SDK 35 by adding (or refreshing) the file's row and returning
 * its Uri under Intent.EXTRA_STREAM. Tests register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (" + ImageColumns._ID + " integer primary key autoincrement, "
				+ ImageColumns.TITLE + " text, " + ImageColumns.MIME_TYPE + " text, "
				+ ImageColumns.DATA + " text, " + ImageColumns.BUCKET_ID + " integer, "
				+ ImageColumns.BUCKET_DISPLAY_NAME + " text, " + ImageColumns.SIZE + " integer, "
				+ ImageColumns.DATE_TAKEN + " integer, " + ImageColumns.DATE_ADDED + " integer, "
				+ ImageColumns.DATE_MODIFIED + " integer, " + ImageColumns.ORIENTATION + " integer, "
				+ ImageColumns.LATITUDE + " real, " + ImageColumns.LONGITUDE + " real)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Rows whose file is gone are dropped first, as the device's media store drops them.
		Cursor rows = db.query("images", new String[] {ImageColumns._ID, ImageColumns.DATA}, null, null, null, null, null);
		while (rows.moveToNext()) {
			if (!new File(rows.getString(1)).exists()) {
				db.delete("images", ImageColumns._ID + "=?", new String[] {rows.getString(0)});
			}
		}
		rows.close();
		// A row Uri (.../media/42) narrows the query to that id.
		String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
		if (id != null) {
			selection = ImageColumns._ID + "=?" + (selection == null ? "" : " and (" + selection + ")");
			String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			args[0] = id;
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			selectionArgs = args;
		}
		// Every uri reads the one images table, whatever volume or media type its path names; the
		// device store keeps separate tables for audio, video and files too.
		Cursor cursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), Media.EXTERNAL_CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Any uri inserts into images, and the values go in exactly as given; the device store
		// fills in columns such as the date added itself.
		long id = db.insert("images", null, values);
		getContext().getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null);
		return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Only scan_file is answered; any other method falls to ContentProvider's default, which
		// returns null.
		if (!"scan_file".equals(method)) {
			return super.call(method, arg, extras);
		}
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
		return result;
	}

	/** A row's file (.../media/42), opened for reading or writing in the given mode. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (uri.getPathSegments().size() <= 3) {
			throw new FileNotFoundException(uri.toString());
		}
		Cursor cursor = query(uri, new String[] {ImageColumns.DATA}, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
		} finally {
			cursor.close();
		}
	}

	/** Adds the file as a row, as the device's scanner does, or refreshes the row its path already has. */
	public Uri scan(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		File dir = file.getParentFile();
		ContentValues values = new ContentValues();
		values.put(ImageColumns.TITLE, dot < 0 ? name : name.substring(0, dot));
		values.put(ImageColumns.MIME_TYPE, ext.equals("png") ? "image/png" : "image/" + (ext.equals("jpg") ? "jpeg" : ext));
		values.put(ImageColumns.DATA, file.getAbsolutePath());
		values.put(ImageColumns.BUCKET_ID, dir.getAbsolutePath().toLowerCase().hashCode());
		values.put(ImageColumns.BUCKET_DISPLAY_NAME, dir.getName());
		values.put(ImageColumns.SIZE, file.length());
		// Date taken is always the file's modification time here; the device scanner takes it from
		// the photo's EXIF date when there is one.
		values.put(ImageColumns.DATE_TAKEN, file.lastModified());
		values.put(ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		values.put(ImageColumns.DATE_MODIFIED, file.lastModified() / 1000);
		try {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			values.put(ImageColumns.ORIENTATION, orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
			float[] latLong = new float[2];
			if (exif.getLatLong(latLong)) {
				values.put(ImageColumns.LATITUDE, latLong[0]);
				values.put(ImageColumns.LONGITUDE, latLong[1]);
			}
		} catch (IOException e) {
			values.put(ImageColumns.ORIENTATION, 0);
		}
		Cursor cursor = db.query("images", new String[] {ImageColumns._ID}, ImageColumns.DATA + "=?",
				new String[] {file.getAbsolutePath()}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				values.remove(ImageColumns.DATE_ADDED);
				db.update("images", values, ImageColumns._ID + "=?", new String[] {cursor.getString(0)});
				getContext().getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null);
				return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		return insert(Media.EXTERNAL_CONTENT_URI, values);
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every uri, where the device store answers a type for its uris.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports 0 rows; the device store deletes the matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports 0 rows, unlike the device store; scan() refreshes its rows
		// through the database directly instead.
		return 0;
	}
}
