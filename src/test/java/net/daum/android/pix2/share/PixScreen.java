/*
 * Base class for the share tests. Before each test it opens the editor through Host.startEditor on
 * the sample photo. Its helpers act as the user would: they pick a template, pick a filter or tap
 * a share row, then idle the main looper so posted work runs before assertions. pickTemplate skips
 * the grid screen and answers the editor's request directly with a 0-based template index, so
 * index 0 is the first template, not "no template".
 */
package net.daum.android.pix2.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.daum.android.pix2.R;
import net.daum.android.pix2.activity.Host;
import net.daum.android.pix2.activity.PixActivity;

import org.junit.Before;

/** The editor on a media-store photo, as the gallery opens it, and the user's taps on its save panel. */
abstract class PixScreen {
	/**
	 * The sample photo's path, also used to decode reference pixels.
	 */
	static final String SEA = Host.SEA.getPath();
	PixActivity activity;

	@Before
	public void openEditor() throws Exception {
		activity = Host.startEditor().get();
	}

	void waitFor(BooleanSupplier done) throws Exception {
		Host.waitFor(activity, done);
	}

	/** Waits until the save panel's status line reads the given text. */
	void waitForStatus(String text) throws Exception {
		TextView status = (TextView) activity.findViewById(R.id.bottom_save_status);
		// The status view is looked up once and its text is polled until it matches exactly.
		waitFor(() -> text.equals(status.getText().toString()));
	}

	/** Picks a template in the template grid, which returns its index. */
	void pickTemplate(int gridIndex) {
		activity.findViewById(R.id.bottom_template).performClick();
		Intent grid = shadowOf(activity).getNextStartedActivity();
		// The answer goes to the intent the editor just started, so a template click must come
		// first.
		shadowOf(activity).receiveResult(grid, Activity.RESULT_OK, new Intent().putExtra("REQUEST_KEY_SELECTED_TEMPLATE_INDEX", gridIndex));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a filter from the thumbnail strip. */
	void pickFilter(int index) {
		((ViewGroup) activity.findViewById(R.id.filter_effect_scrollview_filter)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the save panel and taps a row of its share list. */
	void tapShare(int row) {
		activity.findViewById(R.id.btn_save).performClick();
		((ListView) activity.findViewById(R.id.bottom_share_list)).performItemClick(null, row, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
