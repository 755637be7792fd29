/*
 * Tests the crop editor as launched from the photo editor. setUp opens PixActivity on the sea
 * photo through Host, clicks its edit button, starts EditActivity with the exact intent that was
 * requested, and waits for its progress view to hide. Each test then drives EditActivity and,
 * through answer, hands its result back to that same PixActivity. The shown photo and filter
 * thumbnails are compared before and after.
 */
package net.daum.android.pix2.activity;

import static net.daum.android.pix2.activity.Host.bitmap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import net.daum.android.pix2.R;
import net.daum.android.pix2.host.MediaStoreProvider;
import net.daum.android.pix2.widget.ThumbnailView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
	PixActivity pix;
	Intent request;
	EditActivity edit;

	@Before
	public void setUp() throws Exception {
		pix = Host.startEditor().get();
		pix.findViewById(R.id.btn_edit).performClick();
		// getNextStartedActivityForResult also yields the request, which answer needs in order to
		// deliver the result to pix.
		request = shadowOf(pix).getNextStartedActivityForResult().intent;
		edit = Robolectric.buildActivity(EditActivity.class, request).setup().get();
		Host.waitFor(edit, () -> edit.findViewById(R.id.edit_progress).getVisibility() == View.GONE);
	}

	void answer() {
		assertTrue(edit.isFinishing());
		// Delivers the editor's result to pix as the system would; it is only valid once the
		// editor has finished, which the assertion checks.
		shadowOf(pix).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	ImageView photo() {
		// The pager's first page is found by its tag; this gives null while the page is not built.
		return (ImageView) pix.findViewById(R.id.filter_pager).findViewWithTag("original_view0");
	}

	ThumbnailView thumb(int index) {
		// Thumbnails are the scroll view's children in order; getChildAt gives null past the last
		// one.
		return (ThumbnailView) ((ViewGroup) pix.findViewById(R.id.filter_effect_scrollview_filter)).getChildAt(index);
	}

	/** Mean difference per channel between the editor's photo and the region of the JPEG, scaled alike. */
	static double distance(Bitmap shown, Rect region) {
		Bitmap full = BitmapFactory.decodeFile(Host.SEA.getPath());
		// The region is cut from the full-size decoded JPEG and scaled to the shown bitmap's size,
		// so the two compare pixel by pixel.
		Bitmap cut = Bitmap.createScaledBitmap(Bitmap.createBitmap(full, region.left, region.top, region.width(), region.height()),
				shown.getWidth(), shown.getHeight(), true);
		long sum = 0;
		// Only every fourth pixel in each direction is sampled.
		for (int y = 0; y < shown.getHeight(); y += 4) {
			for (int x = 0; x < shown.getWidth(); x += 4) {
				int a = shown.getPixel(x, y), b = cut.getPixel(x, y);
				sum += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
			}
		}
		// Divides by three channels and by the sampled pixel count, ceil(w/4)*ceil(h/4). For
		// example, a 10x6 bitmap samples 3x2 = 6 pixels.
		return sum / 3.0 / ((shown.getWidth() + 3) / 4) / ((shown.getHeight() + 3) / 4);
	}

	/** The photo shows; a drag and crop return a square even-sided region inside it with the matrix; the editor cuts its image from it and rebuilds its thumbnails. */
	@Test
	public void cropReturnsRegionAndEditorCutsIt() throws Exception {
		View size = edit.findViewById(R.id.sizeView);
		assertNotNull(bitmap((ImageView) size));
		// Presses at (160,160) and holds for 20 ms, moves left to x 150 and 130, then lifts at
		// 120, dragging the crop square.
		Host.touch(size, 20, 160, 160, 150, 160, 130, 160, 120, 160);
		edit.findViewById(R.id.btn_crop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Rect region = shadowOf(edit).getResultIntent().getParcelableExtra("requestKeyImageRegion");
		assertEquals(region.width(), region.height());
		assertEquals(0, region.width() % 2);
		// The region is checked against a 480x360 frame; its exact values depend on the drag
		// above.
		assertTrue(new Rect(0, 0, 480, 360).contains(region));
		assertTrue(region.left > 60);
		// The matrix travels as nine floats, a 3x3 matrix.
		assertEquals(9, shadowOf(edit).getResultIntent().getFloatArrayExtra("requestKeyImageMatrix").length);

		Host.waitFor(pix, () -> bitmap(photo()) != null);
		// Before the answer, pix still shows the uncropped photo, which differs from the region by
		// more than 2.5 per channel; afterwards the difference must be under 1.5.
		assertTrue(distance(bitmap(photo()), region) > 2.5);
		ThumbnailView before = thumb(0);
		answer();
		Host.waitFor(pix, () -> bitmap(photo()) != null && thumb(16) != null && thumb(16).getBitmap() != null);
		assertTrue(distance(bitmap(photo()), region) < 1.5);
		// Rebuilt thumbnails are new view objects, so the first child is no longer the same
		// instance.
		assertNotSame(before, thumb(0));
	}

	/** The crop view darkens the same outside its square when it lies at an offset in its parent. */
	@Test
	public void cropShadeCoversViewAtOffset() {
		View size = edit.findViewById(R.id.sizeView);
		int w = size.getWidth(), h = size.getHeight();
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		size.draw(new Canvas(shot));
		// Laying the view out at (40,30) changes only its place in the parent, so drawing into the
		// same bitmap must give this pixel the same colour.
		int shaded = shot.getPixel(5, h - 5);
		size.layout(40, 30, 40 + w, 30 + h);
		size.draw(new Canvas(shot));
		// Hex strings make a failure print readable colours.
		assertEquals(Integer.toHexString(shaded), Integer.toHexString(shot.getPixel(5, h - 5)));
	}

	/** Cancel changes nothing. */
	@Test
	public void cancelChangesNothing() throws Exception {
		ThumbnailView before = thumb(0);
		edit.findViewById(R.id.btn_cancel).performClick();
		answer();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		// assertSame shows that a cancel did not rebuild the thumbnails.
		assertSame(before, thumb(0));
		pix.findViewById(R.id.bottom_template).performClick();
		// The template screen starts without a region, showing that no crop was stored.
		assertNull(shadowOf(pix).getNextStartedActivity().getParcelableExtra("requestKeyImageRegion"));
	}

	/** A photo whose file is gone, or no path at all, closes with the invalid-image toast. */
	@Test
	public void missingPhotoClosesWithToast() throws Exception {
		File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
		Files.copy(Host.SEA.toPath(), gone.toPath());
		// The copy is scanned into the media store and then deleted, so the store holds a path
		// that no longer exists.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media").scan(gone);
		gone.delete();
		String message = edit.getString(R.string.invalid_image);
		EditActivity missing = Robolectric.buildActivity(EditActivity.class, new Intent(request).putExtra("requestKeyImagePath", gone.getPath())).setup().get();
		// The missing file is detected asynchronously, so the test waits for the finish. With no
		// extras at all, the editor already finishes during setup.
		Host.waitFor(missing, () -> missing.isFinishing());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		EditActivity none = Robolectric.buildActivity(EditActivity.class, new Intent()).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}
}
