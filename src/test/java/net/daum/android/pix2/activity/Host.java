/*
 * Test helpers shared by the editor tests. startEditor registers the media store, scans SEA and
 * starts PixActivity on its path, waiting until its filter list and template have loaded. waitFor
 * and run step the main looper's clock in 20 ms slices and draw the window between them, since the
 * editor's work and animations advance only through the looper and drawing. touch sends a touch
 * sequence placed by the view's position in the window.
 */
package net.daum.android.pix2.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.daum.android.pix2.R;
import net.daum.android.pix2.host.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the device does for the editor tests: the media store with the photo, frames and time. */
public class Host {
	/**
	 * The path is relative to the working directory the tests run in, then made absolute.
	 */
	public static final File SEA = new File("stubs/photos/sea.jpg").getAbsoluteFile();

	public static ActivityController<PixActivity> startEditor() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media").scan(SEA);
		ActivityController<PixActivity> c = Robolectric.buildActivity(PixActivity.class,
				new Intent().putExtra("requestKeyImagePath", SEA.getPath())).setup();
		final PixActivity pix = c.get();
		waitFor(pix, () -> pix.filterF.getFilterList() != null && pix.templateF.getCurrentTemplate() != null);
		return c;
	}

	/** Lets the main looper, the clock and the screen's frames run until done, as background work ends. */
	public static void waitFor(Activity shown, BooleanSupplier done) throws Exception {
		// Each of up to 400 rounds gives 20 ms of looper time plus 20 ms of real sleep, so
		// background threads get real time too. The final assert fails the test if done never
		// holds.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			run(shown, 20);
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Advances the clock by ms, drawing a frame every 20 ms (smooth scrolls advance when drawn). */
	static void run(Activity shown, long ms) {
		// Each frame is drawn into a 480x800 bitmap canvas.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// ms is rounded up to whole 20 ms steps: 30 gives two steps, and 0 gives none.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			shown.getWindow().getDecorView().draw(canvas);
		}
	}

	/**
	 * A finger on the screen at a view's points: down, moves and up; the first move comes ms after the down.
	 * The editor's first-run guide, which lies over the stage, is tapped away first, after its lead-in.
	 */
	static void touch(View view, long ms, float... xy) {
		Activity shown = (Activity) view.getContext();
		View guide = shown.findViewById(R.id.guide_wrap);
		if (guide != null && guide.getVisibility() == View.VISIBLE) {
			// 2600 ms of looper time lets the guide's lead-in end before it takes the tap.
			run(shown, 2600);
			guide.performClick();
		}
		int[] at = new int[2];
		// Points are offset by the view's window position, because dispatchTouchEvent takes window
		// coordinates.
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is the down, the last is the up, and the rest are moves; a single
			// pair gives only a down.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times are t + i*ms with i stepping by two, so with ms 20 the events fall at t,
			// t+40, t+80 and so on. Only the down is followed by real looper time.
			shown.dispatchTouchEvent(MotionEvent.obtain(t, t + i * ms, action, xy[i] + at[0], xy[i + 1] + at[1], 0));
			if (i == 0) {
				run(shown, ms);
			}
		}
	}

	static Bitmap bitmap(ImageView v) {
		// Null when the view is null or does not show a BitmapDrawable.
		return v != null && v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	static boolean samePixels(Bitmap a, Bitmap b) {
		int[] pa = new int[a.getWidth() * a.getHeight()], pb = new int[b.getWidth() * b.getHeight()];
		a.getPixels(pa, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
		b.getPixels(pb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Compares the ARGB values in row order; the widths and heights themselves are not
		// compared.
		return Arrays.equals(pa, pb);
	}
}
