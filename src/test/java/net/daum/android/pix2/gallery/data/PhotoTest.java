/*
 * Checks Photo's natural ordering, used for gallery lists, and its Parcel round trip.
 */
package net.daum.android.pix2.gallery.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	private static Photo photo(int id, long taken) {
		// Built from an empty parcel, and then only the fields under test are set.
		Photo photo = new Photo(Parcel.obtain());
		photo.id = id;
		photo.dateTakenInMs = taken;
		return photo;
	}

	/** The gallery lists newest first; on equal times the larger id first. */
	@Test
	public void galleryOrderIsNewestFirst() {
		List<Photo> list = new ArrayList<>();
		list.add(photo(3, 1000));
		list.add(photo(1, 5000));
		list.add(photo(7, 1000));
		// Trace: 5000 sorts first (id 1); the two 1000 entries tie, and the larger id goes first,
		// giving 7 and then 3.
		Collections.sort(list);
		assertEquals(1, list.get(0).id);
		assertEquals(7, list.get(1).id);
		assertEquals(3, list.get(2).id);
	}

	/** A photo handed between screens keeps its fields through the parcel. */
	@Test
	public void parcelKeepsFields() {
		Photo a = photo(42, 123456L);
		a.filePath = "/sdcard/DCIM/a.jpg";
		a.rotation = 90;
		Parcel p = Parcel.obtain();
		a.writeToParcel(p, 0);
		// Rewinds the parcel so that reading starts at the first written field.
		p.setDataPosition(0);
		Photo b = (Photo) Photo.CREATOR.createFromParcel(p);
		assertEquals(42, b.id);
		assertEquals(123456L, b.dateTakenInMs);
		assertEquals("/sdcard/DCIM/a.jpg", b.filePath);
		assertEquals(90, b.rotation);
		// The uri is rebuilt from the id on reading, under the external images content path.
		assertEquals("content://media/external/images/media/42", b.uri.toString());
	}
}
