/*
 * Drives the photo editor activity end to end under Robolectric. Each test starts from an editor
 * that Host.startEditor opened. It then clicks views, sends touch paths to the stage (touchView)
 * and lets posted work run, either for a fixed time with Host.run or until a condition holds with
 * Host.waitFor. Finally it checks the views and the state of the filterF and templateF objects.
 * The helpers find views by tag, by child index or by matching a sticker model, so they depend on
 * the layout tree's shape. Tests that recreate the activity replace pix, so helpers must always
 * read the field, never a saved copy.
 */
package net.daum.android.pix2.activity;

import static net.daum.android.pix2.activity.Host.bitmap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import net.daum.android.pix2.R;
import net.daum.android.pix2.template.model.Sticker;
import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.util.PreferenceUtils;
import net.daum.android.pix2.widget.StickerView;
import net.daum.android.pix2.widget.TemplateView;
import net.daum.android.pix2.widget.ThumbnailView;
import net.daum.mf.imagefilter.MobileImageFilterLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PixActivityTest {
	/**
	 * Kept so a test can recreate or tear down the same activity; after controller.recreate(), pix
	 * must be read again from controller.get().
	 */
	ActivityController<PixActivity> controller;
	PixActivity pix;

	@Before
	public void setUp() throws Exception {
		controller = Host.startEditor();
		pix = controller.get();
	}

	/**
	 * Binds Host.waitFor to whatever pix holds at call time, so after a recreate it polls the new
	 * activity.
	 */
	void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		Host.waitFor(pix, done);
	}

	/** The photo view of a filter page. */
	ImageView page(int index) {
		// Pages are found by their "original_view" + index tag inside the pager, so only pages the
		// pager has built are found; for others this returns null.
		return (ImageView) pix.findViewById(R.id.filter_pager).findViewWithTag("original_view" + index);
	}

	/**
	 * Assumes the page background is a BitmapDrawable holding the unfiltered photo; a null
	 * background throws here, which is why callers check getBackground() first.
	 */
	static Bitmap under(ImageView page) {
		return ((BitmapDrawable) page.getBackground()).getBitmap();
	}

	/**
	 * Thumbnails are the scroll view's children in filter order; an index past the last child
	 * gives null.
	 */
	ThumbnailView thumb(int index) {
		return (ThumbnailView) ((ViewGroup) pix.findViewById(R.id.filter_effect_scrollview_filter)).getChildAt(index);
	}

	void openStripAndPick(int index) throws Exception {
		pix.findViewById(R.id.bottom_filter).performClick();
		// There are 17 filters, so index 16 is the last thumbnail; once its bitmap is set, the
		// whole strip is filled and any index can be clicked.
		waitFor(() -> thumb(16) != null && thumb(16).getBitmap() != null);
		thumb(index).performClick();
		// Gives the pager and strip 1000 ms to settle before callers check the current item and
		// scroll position.
		Host.run(pix, 1000);
	}

	void touch(long ms, float... xy) {
		// xy is a flat list of x, y pairs in stage pixels along the path, and ms is the gesture's
		// duration; a path with one point repeated, such as (x, y, x, y), is a tap.
		Host.touch(pix.touchView, ms, xy);
	}

	/** The sticker view of the current template's first sticker. */
	StickerView sticker() {
		// getStickers() is null for the "no template" entry at index 0 (see
		// closeKeepsAndResetClears), so this helper may only run once a real template is current.
		Sticker model = pix.templateF.getCurrentTemplate().getStickers().get(0);
		ViewGroup pager = (ViewGroup) pix.findViewById(R.id.template_pager);
		// The pager keeps neighbouring pages, so every page is searched and the view is matched by
		// model identity (==), not by position; each page child is cast to StickerView, so pages
		// must hold only sticker views.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			for (int j = 0; j < page.getChildCount(); j++) {
				if (((StickerView) page.getChildAt(j)).getSticker() == model) return (StickerView) page.getChildAt(j);
			}
		}
		// Null until the current template's page has built its sticker views; swipeToFirstTemplate
		// waits on this.
		return null;
	}

	/** A swipe over the stage, up (1) or down (-1), clear of the strength bar that covers its foot; then the pager settles. */
	void swipe(int up) {
		// Worked path for up = 1: y runs 0.75h, 0.70h, 0.45h, 0.25h, 0.10h, an upward swipe. For
		// up = -1 it runs 0.15h, 0.20h, 0.45h, 0.65h, 0.80h. Both stay at or above 0.80h, clear of
		// the bar at the foot.
		float h = pix.touchView.getHeight(), x = pix.touchView.getWidth() / 2f;
		touch(20, x, h * (.45f + up * .3f), x, h * (.45f + up * .25f), x, h * .45f, x, h * (.45f - up * .2f), x, h * (.45f - up * .35f));
		Host.run(pix, 1000);
	}

	void swipeToFirstTemplate() throws Exception {
		// One upward swipe from index 0 turns to index 1; the wait then covers the page building
		// its sticker views.
		swipe(1);
		waitFor(() -> sticker() != null);
	}

	/** The 17 filters load into the pager; a page shows the photo under its filter (the GPU stand-in gives the input back). */
	@Test
	public void filterPagerShowsPhotoUnderEachFilter() throws Exception {
		// 17 filters, matching the 17 thumbnails openStripAndPick waits for.
		assertEquals(17, ((ViewPager) pix.findViewById(R.id.filter_pager)).getAdapter().getCount());
		// The unfiltered photo lies behind the page; the library's result replaces it in front.
		waitFor(() -> page(1).getBackground() != null && bitmap(page(1)) != under(page(1)));
		// Pixel equality, not identity: the result is a separate bitmap whose content equals the
		// input here.
		assertTrue(Host.samePixels(under(page(1)), bitmap(page(1))));
		// The default strength is the full 255, so the filtered image is fully opaque.
		assertEquals(255, page(1).getImageAlpha());
	}

	/** The filter button opens the filled thumbnail strip; a tap selects, names and scrolls to a filter; the bar sets its strength. */
	@Test
	public void thumbnailStripSelectsFilterAndStrength() throws Exception {
		SeekBar bar = (SeekBar) pix.findViewById(R.id.filter_strength_seekbar);
		// Before any filter is chosen the strength bar is disabled; picking thumbnail 0 at the end
		// disables it again.
		assertFalse(bar.isEnabled());
		openStripAndPick(12);
		// The switcher on the filter button shows its second child while the strip is open.
		assertEquals(1, ((ViewSwitcher) pix.findViewById(R.id.bottom_filter)).getDisplayedChild());
		assertEquals(View.VISIBLE, pix.findViewById(R.id.filter_strength_wrap).getVisibility());
		assertEquals(12, ((ViewPager) pix.findViewById(R.id.filter_pager)).getCurrentItem());
		TextView label = (TextView) thumb(12).findViewById(R.id.text);
		assertEquals(label.getText().toString(), ((TextView) pix.findViewById(R.id.bottom_filter_name)).getText().toString());
		assertEquals(View.VISIBLE, thumb(12).findViewById(R.id.border).getVisibility());
		assertEquals(View.GONE, thumb(0).findViewById(R.id.border).getVisibility());
		// Centred: the thumbnail's middle sits in the middle of the strip.
		View strip = pix.findViewById(R.id.filter_thumbnail_scrollview_filter);
		// A tolerance of 1 px absorbs the integer halving of both widths; for example, a thumbnail
		// at left 1000 and width 101 has its middle at 1050, so the strip must scroll to 1050 -
		// width/2 within one pixel.
		assertEquals(thumb(12).getLeft() + thumb(12).getWidth() / 2, strip.getScrollX() + strip.getWidth() / 2, 1);

		assertTrue(bar.isEnabled());
		assertEquals(255, bar.getMax());
		// One D-pad left step is enough to move progress below its maximum, so the strength is
		// checked away from the default.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(bar.getProgress() < 255);
		// The bar's progress, the filter strength and the page's image alpha all share the 0..255
		// range and map one to one.
		assertEquals(bar.getProgress(), pix.filterF.getStrength());
		waitFor(() -> bitmap(page(12)) != null);
		assertEquals(bar.getProgress(), page(12).getImageAlpha());
		thumb(0).performClick();
		assertFalse(bar.isEnabled());
	}

	/** An upward swipe turns from "no template" to the JSON's first template; its name shows and its sticker stands at x,y. */
	@Test
	public void templatePagerShowsTemplatesWithStickers() throws Exception {
		// Five pages: index 0 is "no template", followed by the four templates the grid also
		// shows.
		assertEquals(5, ((ViewPager) pix.findViewById(R.id.template_pager)).getAdapter().getCount());
		assertEquals(0, pix.templateF.getCurrentIndex());
		swipeToFirstTemplate();
		assertEquals(1, pix.templateF.getCurrentIndex());
		assertEquals("Love", ((TextView) pix.findViewById(R.id.item_name_template)).getText().toString());
		// heart at x 0.5, y 0.3 of the room left in a 1280 px template, shown on the stage.
		StickerView heart = sticker();
		// Template coordinates are in a 1280 px square and are scaled to the stage by stage width
		// / 1280.
		float ratio = pix.touchView.getWidth() / 1280f;
		int w = heart.getSticker().getWidth(), h = heart.getSticker().getHeight();
		assertTrue(w > 0 && h > 0);
		// The offset is truncated to whole template pixels before scaling. Example with the
		// 300x270 heart on a 640 px stage: (1280 - 300) * 0.5 = 490, times 0.5 gives 245; (1280 -
		// 270) * 0.3 = 303, times 0.5 gives 151.5.
		assertEquals((int) ((1280 - w) * 0.5f) * ratio, heart.getTranslationX(), 0.01f);
		assertEquals((int) ((1280 - h) * 0.3f) * ratio, heart.getTranslationY(), 0.01f);
		// Here the view width is truncated after scaling; for example, 300 * 0.5 = 150.
		assertEquals((int) (w * ratio), heart.getWidth());
	}

	/** A downward swipe turns back one template, from 'Sweet' to 'Love'. */
	@Test
	public void swipeDownTurnsBackOneTemplate() throws Exception {
		swipeToFirstTemplate();
		// Up to index 2 first, so the downward swipe has a page to go back to.
		swipe(1);
		assertEquals(2, pix.templateF.getCurrentIndex());
		swipe(-1);
		assertEquals(1, pix.templateF.getCurrentIndex());
		assertEquals("Love", ((TextView) pix.findViewById(R.id.item_name_template)).getText().toString());
	}

	/** A template page changed to another template holds that template's stickers alone, in its order. */
	@Test
	public void changedTemplatePageHoldsOnlyNewStickers() throws Exception {
		swipeToFirstTemplate();
		// The Love page is the heart view's parent; the pager still holds it as a neighbour after
		// the next swipe.
		TemplateView love = (TemplateView) sticker().getParent();
		swipe(1);
		Template sweet = pix.templateF.getCurrentTemplate();
		// Changing the template on a page that already holds stickers must drop the old ones:
		// afterwards the child count equals the new template's sticker count, and children follow
		// the model list.
		love.changeTemplate(sweet);
		assertEquals(sweet.getStickers().size(), love.getChildCount());
		assertSame(sweet.getStickers().get(0), ((StickerView) love.getChildAt(0)).getSticker());
	}

	/** A tap on the stage closes the colour picker, and the next tap on the sticker opens it again. */
	@Test
	public void stickerTapAfterStageTapOpensPicker() throws Exception {
		swipeToFirstTemplate();
		StickerView heart = sticker();
		// Sticker views are placed by translation, so their centre in stage coordinates is the
		// translation plus half the size.
		float x = heart.getTranslationX() + heart.getWidth() / 2f, y = heart.getTranslationY() + heart.getHeight() / 2f;
		View picker = pix.findViewById(R.id.color_picker);
		touch(20, x, y, x, y);
		assertEquals(View.VISIBLE, picker.getVisibility());
		// Five pixels in from the stage's bottom-left corner, away from the heart, which sits near
		// the top middle.
		float corner = pix.touchView.getHeight() - 5;
		touch(20, 5, corner, 5, corner);
		// Lets 200 ms pass so the picker has finished closing before its visibility is read.
		Host.run(pix, 200);
		assertEquals(View.GONE, picker.getVisibility());
		touch(20, x, y, x, y);
		assertEquals(View.VISIBLE, picker.getVisibility());
	}

	/** The "new" mark on the template button follows TemplateCategories.displayNew: gone once its countdown has run out. */
	@Test
	public void templateNewMarkFollowsDisplayNew() throws Exception {
		assertEquals(View.VISIBLE, pix.findViewById(R.id.bottom_template_button_new).getVisibility());
		// The stored value is in seconds, not milliseconds; setting it one second in the past
		// makes the countdown already over for an editor started afterwards.
		PreferenceUtils.putSharedPreference(pix, "templateNewVersionDate_1", System.currentTimeMillis() / 1000 - 1);
		// Only a newly started editor reads the changed preference; the current one keeps its
		// mark.
		PixActivity later = Host.startEditor().get();
		assertEquals(View.GONE, later.findViewById(R.id.bottom_template_button_new).getVisibility());
	}

	/** Tapping a sticker opens the colour picker; colour and opacity change that sticker and make the next share render anew. */
	@Test
	public void stickerColourAndOpacity() throws Exception {
		swipeToFirstTemplate();
		AdapterView<?> shares = (AdapterView<?>) pix.findViewById(R.id.bottom_share_list);
		// Share row 5 with no edits: the first tap may take time, so the test waits for the
		// started activity and then takes it out of the queue.
		shares.performItemClick(null, 5, 5);
		waitFor(() -> shadowOf(pix).peekNextStartedActivity() != null);
		shadowOf(pix).getNextStartedActivity();
		shares.performItemClick(null, 5, 5);
		// The second tap on an unchanged edit starts the activity at once, because nothing needs
		// rendering again.
		assertNotNull("an unchanged edit is shared at once", shadowOf(pix).getNextStartedActivity());

		StickerView heart = sticker();
		float x = heart.getTranslationX() + heart.getWidth() / 2f, y = heart.getTranslationY() + heart.getHeight() / 2f;
		touch(20, x, y, x, y);
		View picker = pix.findViewById(R.id.color_picker);
		assertEquals(View.VISIBLE, picker.getVisibility());
		((ViewGroup) picker.findViewById(R.id.picker_color_container)).getChildAt(5).performClick();
		// The sixth swatch (child 5) sets exactly this colour on the model.
		assertEquals(Color.rgb(115, 171, 206), heart.getSticker().getColor());
		SeekBar opacity = (SeekBar) picker.findViewById(R.id.picker_color_opacity);
		// The opacity bar runs 0..100 and starts full; the model stores progress / 100, so for
		// example 99 becomes 0.99.
		assertEquals(100, opacity.getProgress());
		opacity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(opacity.getProgress() / 100f, heart.getSticker().getOpacity(), 0.001f);
		assertTrue(opacity.getProgress() < 100);

		shares.performItemClick(null, 5, 5);
		// After the change, the share starts nothing synchronously; the activity arrives only once
		// the new render is done, which the following wait checks.
		assertNull("a changed edit is rendered first", shadowOf(pix).getNextStartedActivity());
		waitFor(() -> shadowOf(pix).peekNextStartedActivity() != null);
	}

	/** A long press on a movable sticker and a drag move it; the template keeps the new place. */
	@Test
	public void dragMovesSticker() throws Exception {
		swipeToFirstTemplate();
		StickerView heart = sticker();
		int pointY = heart.getSticker().getPointY();
		float x = heart.getTranslationX() + heart.getWidth() / 2f, y = heart.getTranslationY() + heart.getHeight() / 2f;
		// Holding 100 ms past the long-press timeout makes the gesture a drag rather than a tap;
		// the path moves 40 stage pixels down.
		touch(ViewConfiguration.getLongPressTimeout() + 100, x, y, x, y + 20, x, y + 40, x, y + 40);
		// The view follows the finger exactly: its top ends 40 px below where it started, within
		// half a pixel.
		assertEquals(heart.getTranslationY(), y - heart.getHeight() / 2f + 40, 0.5f);
		// The model keeps the move in template pixels. On a 640 px stage, 40 * 1280 / 640 = 80, so
		// pointY grows by 80; the integer division and rounding are absorbed by a tolerance of 4.
		assertEquals(pointY + 40 * 1280 / pix.touchView.getWidth(), heart.getSticker().getPointY(), 4);
	}

	/** The gesture guide shows on the first run, closes on a tap only after its lead-in, and not again. */
	@Test
	public void guideShowsOnceAndClosesAfterLeadIn() throws Exception {
		// Built directly from the same intent rather than through Host.startEditor, and in this
		// activity the guide shows.
		PixActivity first = org.robolectric.Robolectric.buildActivity(PixActivity.class, pix.getIntent()).setup().get();
		View guide = first.findViewById(R.id.guide_wrap);
		// 40 ms in, the guide is already visible.
		Host.run(first, 40);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		// A tap during the lead-in is ignored.
		assertEquals(View.VISIBLE, guide.getVisibility());
		Host.run(first, 2600);
		guide.performClick();
		// After 2600 ms more, a tap closes it.
		assertEquals(View.GONE, guide.getVisibility());
		PixActivity second = Host.startEditor().get();
		// Closing the guide is remembered, so a later editor starts without it.
		assertEquals(View.GONE, second.findViewById(R.id.guide_wrap).getVisibility());
	}

	/** Back closes the guide, then the save panel, then asks before leaving an edited photo. */
	@Test
	public void backClosesGuideThenPanelThenAsks() throws Exception {
		// Runs 3000 ms so the guide's lead-in is over before Back is pressed.
		Host.run(pix, 3000);
		assertEquals(View.VISIBLE, pix.findViewById(R.id.guide_wrap).getVisibility());
		pix.onBackPressed();
		assertEquals(View.GONE, pix.findViewById(R.id.guide_wrap).getVisibility());
		pix.findViewById(R.id.btn_save).performClick();
		// The save button shows the panel's blind; the next Back hides it without finishing the
		// activity.
		assertEquals(View.VISIBLE, pix.findViewById(R.id.blind).getVisibility());
		pix.onBackPressed();
		assertEquals(View.GONE, pix.findViewById(R.id.blind).getVisibility());
		assertFalse(pix.isFinishing());
		// Choosing a filter counts as an edit, so Back now asks before leaving.
		openStripAndPick(3);
		pix.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(pix.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming starts the finish, which needs 100 ms of posted work.
		Host.run(pix, 100);
		assertTrue(pix.isFinishing());
	}

	/** Recreating the editor keeps the filter, its strength, the template and the crop. */
	@Test
	public void recreateKeepsEdits() throws Exception {
		openStripAndPick(3);
		SeekBar bar = (SeekBar) pix.findViewById(R.id.filter_strength_seekbar);
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		int strength = bar.getProgress();
		swipeToFirstTemplate();
		Rect region = new Rect(100, 0, 460, 360);
		// A crop result whose matrix shifts the image left by 100, matching the region's left edge
		// of 100.
		float[] matrix = {1, 0, -100, 0, 1, 0, 0, 0, 1};
		pix.findViewById(R.id.btn_edit).performClick();
		// Feeds the crop result to the editor as if the crop screen had answered the request that
		// btn_edit started.
		shadowOf(pix).receiveResult(shadowOf(pix).getNextStartedActivity(), PixActivity.RESULT_OK,
				new Intent().putExtra("requestKeyImageRegion", region).putExtra("requestKeyImageMatrix", matrix));

		controller.recreate();
		pix = controller.get();
		// After a recreate the filter list and templates load again, so the test waits for both
		// before reading restored state.
		waitFor(() -> pix.filterF.getFilterList() != null && pix.templateF.getCurrentTemplate() != null);
		assertEquals(3, ((ViewPager) pix.findViewById(R.id.filter_pager)).getCurrentItem());
		assertEquals(strength, pix.filterF.getStrength());
		assertEquals(strength, ((SeekBar) pix.findViewById(R.id.filter_strength_seekbar)).getProgress());
		assertEquals(1, pix.templateF.getCurrentIndex());
		assertEquals("Love", ((TextView) pix.findViewById(R.id.item_name_template)).getText().toString());
		pix.findViewById(R.id.btn_edit).performClick();
		// The restored matrix is sent again when the crop screen is reopened.
		assertArrayEquals(matrix, shadowOf(pix).getNextStartedActivity().getFloatArrayExtra("requestKeyImageMatrix"), 0f);
		pix.findViewById(R.id.bottom_template).performClick();
		// The template button's request carries the kept crop region.
		assertEquals(region, shadowOf(pix).getNextStartedActivity().getParcelableExtra("requestKeyImageRegion"));
	}

	/** With the filter library shut down the filter list never arrives; the editor is still recreated. */
	@Test
	public void recreateWithoutFilterList() throws Exception {
		// Tears down the editor from setUp so that only the new controller runs while the library
		// is shut down.
		controller.pause().stop().destroy();
		MobileImageFilterLibrary.getInstance().finalizeLibrary();
		try {
			// A fresh editor on the sample photo path with no filter library available.
			controller = Robolectric.buildActivity(PixActivity.class, new Intent().putExtra("requestKeyImagePath", Host.SEA.getPath())).setup();
			controller.recreate();
			// Recreating must survive a filter list that stays null.
			assertNull(controller.get().filterF.getFilterList());
		} finally {
			// The library is a shared singleton, so it is started again even when the test fails.
			MobileImageFilterLibrary.getInstance().initializeLibrary();
		}
	}
}
