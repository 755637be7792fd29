/*
 * Makes ViewPager page up and down without changing its scrolling code. Each touch event is
 * rescaled and has its axes swapped before ViewPager sees it, so a vertical drag drives
 * ViewPager's horizontal scroll, and a page transformer draws the pages in a column. Interception
 * swaps the event back afterwards, so children still get real coordinates.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages vertically. Touches reach ViewPager with x and y swapped, and a page
 * transformer moves each page from its horizontal slot to the vertical one. Listeners, scroll
 * states, setCurrentItem and POSITION_NONE are ViewPager's.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // true makes ViewPager draw the pages from last to first.
        setPageTransformer(true, new VerticalPageTransformer());
        // ViewPager's own overscroll effect follows its horizontal scroll, so it is switched off.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // position 1 is the next page: undo its horizontal offset and put it one page below.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }

    /**
     * Swaps the axes, scaled to the view's sides, so a vertical drag reads as a horizontal one.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // A point keeps its fraction of each side: on a 1080x1920 view, (540, 480) becomes (270,
        // 960). Applying the swap twice restores the original point.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The children get the event as it came.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
