/*
 * Robolectric smoke test of app start. It registers the test MediaStoreProvider under the "media"
 * authority and scans two stub JPEGs into it. It then checks that the manifest yields the
 * application class and launcher activity, that MainActivity's grid fills with both photos, and
 * that the room photo's rotation is read.
 */
package net.daum.android.pix2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;

import net.daum.android.pix2.activity.MainActivity;
import net.daum.android.pix2.gallery.data.Photo;
import net.daum.android.pix2.host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The manifest's application and launcher activity come up; the gallery lists the media store's photos. */
	@Test
	public void launcherShowsMediaStorePhotos() throws Exception {
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		File sea = new File("stubs/photos/sea.jpg").getAbsoluteFile();
		File room = new File("stubs/photos/room.jpg").getAbsoluteFile();
		media.scan(sea);
		media.scan(room);

		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof MainApplication);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		GridView grid = (GridView) activity.findViewById(R.id.sample_grid);
		// Loading runs in the background. The test idles the main looper and sleeps, for up to 100
		// rounds of 50 ms (about 5 s), until two cells appear. If they never do, the count
		// assertion below fails.
		for (int i = 0; i < 100 && grid.getCount() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(2, grid.getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_empty_wrap).getVisibility());
		// The room photo carries EXIF orientation 6, which the store reads as 90 degrees.
		Photo photo = (Photo) grid.getItemAtPosition(0);
		// The order of the two photos is not fixed here, so the room photo is looked for in either
		// cell.
		if (!photo.filePath.equals(room.getPath())) {
			photo = (Photo) grid.getItemAtPosition(1);
		}
		assertEquals(room.getPath(), photo.filePath);
		assertEquals(90, photo.rotation);
	}
}
