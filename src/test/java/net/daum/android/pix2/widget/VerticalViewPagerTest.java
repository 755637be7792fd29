/*
 * Builds a three-page vertical pager in a bare activity and checks two things. Layout must place
 * page 1 one full pager height below page 0. A synthetic upward drag, dispatched as down, move and
 * up events, must then leave page 1 as the current item.
 */
package net.daum.android.pix2.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.VerticalViewPager;
import android.support.v4.view.VerticalViewPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class VerticalViewPagerTest {

	/** The template pager lays the next page below and an upward drag turns to it. */
	@Test
	public void upwardDragTurnsToNextPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VerticalViewPager pager = new VerticalViewPager(activity);
		pager.setAdapter(new VerticalViewPagerAdapter() {
			@Override public int getCount() { return 3; }
			// Each page view is its own key, because instantiateItem returns the very view it
			// adds.
			@Override public boolean isViewFromObject(View view, Object object) { return view == object; }
			@Override public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				// The position is stored as the tag so the test can find a page with
				// findViewWithTag.
				page.setTag(position);
				container.addView(page);
				return page;
			}
			@Override public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		activity.setContentView(pager);
		// Idling the looper runs layout, so the pager's size and each page's position are known
		// before they are read.
		shadowOf(getMainLooper()).idle();
		int w = pager.getWidth(), h = pager.getHeight();
		View next = pager.findViewWithTag(1);
		assertEquals(0f, next.getX(), 0.5f);
		// Page 1 starts at x 0 and exactly one pager height down.
		assertEquals(h, next.getY(), 0.5f);

		long t = SystemClock.uptimeMillis();
		// The touch runs from 90% to 10% of the height, an upward drag of 80%; with h = 1000, the
		// y values are 900, 850, 600, 300 and 100.
		float[] ys = {h * .9f, h * .85f, h * .6f, h * .3f, h * .1f};
		for (int i = 0; i < ys.length; i++) {
			// The first event is a down, the last an up, and those between are moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event shares the down time t and comes 20 ms after the previous one; x stays
			// at the centre, so only vertical motion counts.
			MotionEvent ev = MotionEvent.obtain(t, t + i * 20, action, w / 2f, ys[i], 0);
			pager.dispatchTouchEvent(ev);
			// Each obtained event is recycled once it has been dispatched.
			ev.recycle();
		}
		assertEquals(1, pager.getCurrentItem());
	}
}
