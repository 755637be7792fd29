/*
 * Wraps the id of one album; the constructor sets it once and it is only read afterwards.
 */
package net.daum.android.pix2.gallery.data;

/**
 * One media bucket (Photo.bucketId). Album.all stands for every photo.
 */
public class Album {

	/**
	 * Its id lies outside the int range of bucket ids, so it never names a real bucket.
	 */
	public static final Album all = new Album(Long.MIN_VALUE);

	private long id;

	public Album(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

}
