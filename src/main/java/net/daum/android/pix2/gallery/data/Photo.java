/*
 * Represents one MediaStore image row. Fields are filled either from a cursor in PROJECTION's
 * column order or from a Parcel, and both paths rebuild the content Uri from the id. The lookup
 * constructors query external storage by id or by file path, read the first matching row and close
 * their cursor. They throw when there is no cursor or no row. Pixel size is not queried;
 * updatePhotoSize fills it on demand from the image bounds. Photos order newest first by date
 * taken.
 */
package net.daum.android.pix2.gallery.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class Photo implements Comparable<Photo>, Parcelable {

	/**
	 * Column order here defines the INDEX_ constants below; adding or reordering a column means
	 * updating those indexes, or loadFromCursor reads the wrong fields.
	 */
	public static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE
    };

	private static final int INDEX_ID = 0;
	private static final int INDEX_TITLE = 1;
	private static final int INDEX_MIME_TYPE = 2;
	private static final int INDEX_DATA = 3;
	private static final int INDEX_BUCKET_ID = 4;
	private static final int INDEX_BUCKET_DISPLAY_NAME = 5;
	private static final int INDEX_SIZE = 6;
	private static final int INDEX_DATE_TAKEN = 7;
	private static final int INDEX_DATE_ADDED = 8;
	private static final int INDEX_DATE_MODIFIED = 9;
	private static final int INDEX_ORIENTATION = 10;
	private static final int INDEX_LATITUDE = 11;
	private static final int INDEX_LONGITUDE = 12;

	public int id;
	public String title;
	public String mimeType;
	public String filePath;
	public int bucketId;
	public String buckeTitle;
	public long fileSize;
	/**
	 * Date taken is in milliseconds while the added and modified dates are in seconds, as
	 * MediaStore stores them; convert before comparing them.
	 */
	public long dateTakenInMs;
	public long dateAddedInSec;
	public long dateModifiedInSec;
	public int rotation;
	public Uri uri;
	public double latitude;
	public double longitude;
	/**
	 * Zero marks an unknown size; neither field is parceled, so a Photo rebuilt from a Parcel
	 * starts at 0 again.
	 */
	public int width = 0;
	public int height = 0;

	public Photo(ContentResolver resolver, int id) {
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The id is bound as a text selection argument; moveToFirst fails when no row matches,
		// which throws, and the finally block closes the cursor on every path once it has been
		// obtained.
		Cursor cursor = resolver.query(baseUri, PROJECTION, "_id=?", new String[]{String.valueOf(id)}, null);
		if (cursor == null) {
			throw new RuntimeException("cannot get cursor for: " + id);
		}
		try {
			if (cursor.moveToFirst()) {
				loadFromCursor(cursor);
			} else {
				throw new RuntimeException("cannot find data for: " + id);
			}
		} finally {
			cursor.close();
		}
	}

    public Photo(ContentResolver resolver, String filepath) {
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Same lookup keyed on the _data column, so filepath has to equal the stored path for a
        // row to match.
        Cursor cursor = resolver.query(baseUri, PROJECTION, "_data=?", new String[]{String.valueOf(filepath)}, null);
        if (cursor == null) {
            throw new RuntimeException("cannot get cursor for: " + filepath);
        }
        try {
            if (cursor.moveToFirst()) {
                loadFromCursor(cursor);
            } else {
                throw new RuntimeException("cannot find data for: " + filepath);
            }
        } finally {
            cursor.close();
        }
    }

	/**
	 * Reads the row the cursor currently points at without moving or closing it; the cursor must
	 * have been queried with PROJECTION.
	 */
	public Photo(Cursor cursor) {
		loadFromCursor(cursor);
	}

    public Photo(Parcel in) {
        readFromParcel(in);
    }

	public void loadFromCursor(Cursor cursor) {
		this.id = cursor.getInt(INDEX_ID);
		this.title = cursor.getString(INDEX_TITLE);
		this.mimeType = cursor.getString(INDEX_MIME_TYPE);
		this.filePath = cursor.getString(INDEX_DATA);
		this.bucketId = cursor.getInt(INDEX_BUCKET_ID);
		this.buckeTitle = cursor.getString(INDEX_BUCKET_DISPLAY_NAME);
		this.fileSize = cursor.getLong(INDEX_SIZE);
		this.dateTakenInMs = cursor.getLong(INDEX_DATE_TAKEN);
		this.dateAddedInSec = cursor.getLong(INDEX_DATE_ADDED);
		this.dateModifiedInSec = cursor.getLong(INDEX_DATE_MODIFIED);
		this.rotation = cursor.getInt(INDEX_ORIENTATION);
		this.latitude = cursor.getDouble(INDEX_LATITUDE);
		this.longitude = cursor.getDouble(INDEX_LONGITUDE);
		// The Uri is derived, not read: id 42 gives the external images content Uri with 42
		// appended as its last path segment.
		this.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them; a change to one must be mirrored
	 * in the other.
	 */
	public void readFromParcel(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.mimeType = in.readString();
		this.filePath = in.readString();
		this.bucketId = in.readInt();
		this.buckeTitle = in.readString();
		this.fileSize = in.readLong();
		this.dateTakenInMs = in.readLong();
		this.dateAddedInSec = in.readLong();
		this.dateModifiedInSec = in.readLong();
		this.rotation = in.readInt();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	public void updatePhotoSize() {
		// Both sides must be known to skip; a photo with only one dimension set is decoded again.
		if (width != 0 && height != 0)
			return;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding reads the image header without allocating pixels, so only options
		// receives the size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		width = options.outWidth;
		height = options.outHeight;
	}

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(mimeType);
        dest.writeString(filePath);
        dest.writeInt(bucketId);
        dest.writeString(buckeTitle);
        dest.writeLong(fileSize);
        dest.writeLong(dateTakenInMs);
        dest.writeLong(dateAddedInSec);
        dest.writeLong(dateModifiedInSec);
        dest.writeInt(rotation);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
	}

    public static final Creator CREATOR = new Creator() {
        @Override public Object createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override public Object[] newArray(int size) {
            return new Photo[size];
        }
    };

	/**
	 * Sorts newest first: a photo taken at 2000 compared with one at 1000 returns -1, so the 2000
	 * photo comes first. On equal times the larger id comes first, so id 5 sorts before id 3.
	 */
	public int compareTo(Photo photo) {
		int result;
		if (dateTakenInMs < photo.dateTakenInMs) {
			result = 1;
		} else if (dateTakenInMs > photo.dateTakenInMs) {
			result = -1;
		} else {
			result = id < photo.id ? 1 : -1;
		}
		return result;
	}

}
