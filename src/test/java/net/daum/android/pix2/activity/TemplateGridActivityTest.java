/*
 * Checks the template grid screen together with the editor. The editor's template button starts
 * the grid for a result; the test builds the grid from that same intent, taps it, and hands the
 * grid's result code and intent back to the editor with receiveResult. The request field pairs
 * each opened grid with the editor's answer, and pix persists across several grids in one test.
 * Cells are the grid children that hold a template image, so header rows and fillers never count
 * as cells.
 */
package net.daum.android.pix2.activity;

import static net.daum.android.pix2.activity.Host.bitmap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.daum.android.pix2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateGridActivityTest {
	PixActivity pix;
	Intent request;
	TemplateGridActivity grid;

	@Before
	public void setUp() throws Exception {
		pix = Host.startEditor().get();
	}

	/** The bottom template button opens the grid; it waits until every cell has its preview. */
	void openGrid() throws Exception {
		// Reads the started request so the grid is built from the exact intent the editor sent,
		// including the selected filter extra.
		pix.findViewById(R.id.bottom_template).performClick();
		request = shadowOf(pix).getNextStartedActivityForResult().intent;
		grid = Robolectric.buildActivity(TemplateGridActivity.class, request).setup().get();
		// Waits for all four template cells and for every preview to be wider than 1 px, which is
		// treated as loaded.
		Host.waitFor(grid, () -> cells().size() == 4 && cells().stream().allMatch(c -> bitmap(image(c, R.id.template_grid_template)).getWidth() > 1));
	}

	/** The grid's template cells, in order. */
	List<View> cells() {
		List<View> cells = new ArrayList<>();
		GridView view = (GridView) grid.findViewById(R.id.template_grid);
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i).findViewById(R.id.template_grid_template) != null) cells.add(view.getChildAt(i));
		}
		return cells;
	}

	static ImageView image(View cell, int id) {
		return (ImageView) cell.findViewById(id);
	}

	/** Taps the grid at an adapter position (header rows count as three cells) and hands the result back. */
	void pick(int position) {
		GridView view = (GridView) grid.findViewById(R.id.template_grid);
		// getChildAt takes a child index, not an adapter position, so the first visible position
		// is subtracted.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, 0);
		answer();
	}

	void answer() {
		// A tap, close or reset must finish the grid itself before its result is handed back.
		assertTrue(grid.isFinishing());
		shadowOf(pix).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
	}

	/** "name/count" of each category header the grid holds (a header filler keeps its header view as its tag). */
	static Set<String> headers(View view) {
		Set<String> headers = new HashSet<>();
		TextView name = (TextView) view.findViewById(R.id.template_grid_category_name);
		if (name != null) {
			headers.add(name.getText() + "/" + ((TextView) view.findViewById(R.id.template_grid_category_count)).getText());
		} else if (view.getTag() instanceof View) {
			headers.addAll(headers((View) view.getTag()));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) headers.addAll(headers(((ViewGroup) view).getChildAt(i)));
		}
		return headers;
	}

	String templateName() {
		return ((TextView) pix.findViewById(R.id.item_name_template)).getText().toString();
	}

	/** All templates previewed on the photo under the current filter, under headers with counts and new marks; a pick shows it (and the edit guide once). */
	@Test
	public void pickShowsTemplateInEditor() throws Exception {
		int w = pix.touchView.getWidth();
		// Swipes left across the stage at height 100, from 0.9 to 0.1 of its width, which moves to
		// another filter.
		Host.touch(pix.touchView, 20, w * .9f, 100, w * .85f, 100, w * .5f, 100, w * .1f, 100);
		// Waits until the current filter is no longer the one with id "0".
		Host.waitFor(pix, () -> !"0".equals(pix.filterF.getCurrentFilter().getId()));
		openGrid();
		// The grid's request carries the editor's current filter id so previews use that filter.
		assertEquals(pix.filterF.getCurrentFilter().getId(), request.getStringExtra("requestKeySelectedFilterID"));
		// Two categories with two templates each.
		assertEquals(new HashSet<>(Arrays.asList("Love/2", "Day/2")), headers(grid.findViewById(R.id.template_grid)));
		List<View> cells = cells();
		for (View cell : cells) {
			android.graphics.Bitmap photo = bitmap(image(cell, R.id.template_grid_image));
			// Each photo preview is square.
			assertEquals(photo.getWidth(), photo.getHeight());
			assertFalse(cell.findViewById(R.id.template_grid_selection).isSelected());
		}
		assertEquals(View.VISIBLE, image(cells.get(0), R.id.template_grid_new).getVisibility());
		assertEquals(View.GONE, image(cells.get(1), R.id.template_grid_new).getVisibility());

		// With three columns, positions 0-2 are the first header and 3-4 its templates; 5 fills
		// that row, 6-8 are the second header and 9-10 its templates. Position 4 is the second
		// template, which is editor index 2, because index 0 is "no template".
		pick(4);
		assertEquals(2, pix.templateF.getCurrentIndex());
		assertEquals("Sweet", templateName());
		View guide = pix.findViewById(R.id.pix_guide_for_edit);
		// Picking from the grid shows the edit guide the first time.
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());

		openGrid();
		// A reopened grid marks the current template's cell as selected, and only that cell.
		assertTrue(cells().get(1).findViewById(R.id.template_grid_selection).isSelected());
		assertFalse(cells().get(0).findViewById(R.id.template_grid_selection).isSelected());
		pick(10);
		assertEquals("Night", templateName());
		// The edit guide is not shown again on the next pick.
		assertEquals(View.GONE, guide.getVisibility());
	}

	/** Close changes nothing; reset goes back to no template. */
	@Test
	public void closeKeepsAndResetClears() throws Exception {
		openGrid();
		pick(3);
		assertEquals("Love", templateName());
		openGrid();
		grid.findViewById(R.id.template_grid_close).performClick();
		answer();
		// Closing finishes with RESULT_CANCELED, so the editor keeps index 1.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(grid).getResultCode());
		assertEquals(1, pix.templateF.getCurrentIndex());
		openGrid();
		grid.findViewById(R.id.template_grid_reset).performClick();
		answer();
		assertEquals(0, pix.templateF.getCurrentIndex());
		// Reset returns to index 0, whose template has no sticker list at all (null, not empty).
		assertNull(pix.templateF.getCurrentTemplate().getStickers());
	}
}
