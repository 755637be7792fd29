/*
 * Checks two BitmapUtils behaviours. First, getUsableBitmap scales either a given bitmap or a
 * photo decoded from a path to fit a rect while keeping the aspect ratio. Second, getBitmapSize
 * reads a photo's width without leaving the file open, which the test verifies through the
 * process's open descriptors.
 */
package net.daum.android.pix2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
	/**
	 * Resolved against the test's working directory; the scaled sizes asserted below all follow
	 * from its 480x360 size.
	 */
	static final String SEA = new File("stubs/photos/sea.jpg").getAbsolutePath(); // 480x360

	/** A usable bitmap is the one fitted into the rect; without one, the photo at the path is decoded and fitted. */
	@Test
	public void getUsableBitmapFitsBitmapElsePath() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap given = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		// Fitting 200x100 into 100x100 scales by 0.5, which gives 100x50.
		Bitmap fitted = BitmapUtils.getUsableBitmap(context, given, null, new Rect(0, 0, 100, 100));
		assertEquals(100, fitted.getWidth());
		assertEquals(50, fitted.getHeight());
		// With no bitmap given, the photo at the path is decoded; fitting 480x360 into 120x120
		// scales by 0.25, which gives 120x90.
		Bitmap decoded = BitmapUtils.getUsableBitmap(context, null, SEA, new Rect(0, 0, 120, 120));
		assertNotNull(decoded);
		assertEquals(120, decoded.getWidth());
		assertEquals(90, decoded.getHeight());
	}

	/** Reading a photo's size leaves no file of it open. */
	@Test
	public void getBitmapSizeClosesTheFile() throws Exception {
		// toRealPath resolves symlinks, so the path can equal the targets read from /proc/self/fd.
		Path photo = File.createTempFile("size", ".jpg").toPath().toRealPath();
		Files.copy(Paths.get(SEA), photo, StandardCopyOption.REPLACE_EXISTING);
		assertEquals(480, BitmapUtils.getBitmapSize(RuntimeEnvironment.getApplication(), photo.toString())[0]);
		int open = 0;
		// On Linux, each entry here is a symlink to something this process holds open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// An entry can vanish between listing and reading, so read failures are skipped
				// rather than counted.
				open += photo.equals(Files.readSymbolicLink(fd.toPath())) ? 1 : 0;
			} catch (Exception e) {
				// closed meanwhile
			}
		}
		assertEquals(0, open);
	}
}
