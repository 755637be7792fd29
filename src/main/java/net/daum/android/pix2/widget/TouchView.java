/*
 * Sends each touch event on to two target views, holding back one target while the other's page
 * reports scrolling; fragments report that state through scrollChange.
 */
package net.daum.android.pix2.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.daum.android.pix2.fragment.FilterFragment;

/**
 * Forwards every touch event to up to two mapped views. A view is skipped while the other view's
 * page is marked as scrolling.
 */
public class TouchView extends View {

    private View childView1;
    private View childView2;
    private OnScrollChangeByFilterListener onScrollChangeByFilterListener;

    /**
     * isScroll1 is set by a FilterFragment and blocks childView2; isScroll2 is set by any other
     * fragment and blocks childView1.
     */
    boolean isScroll1 = false;
    boolean isScroll2 = false;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setEventMapping1(View view) {
        this.childView1 = view;
    }

    public void setEventMapping2(View view) {
        this.childView2 = view;
    }

    public void setOnScrollChangeByFilterListener(OnScrollChangeByFilterListener onScrollChangeByFilterListener) {
        this.onScrollChangeByFilterListener = onScrollChangeByFilterListener;
    }

    public void scrollChange(Fragment fragment, boolean isThisScroll) {
        // Only a FilterFragment's change notifies the listener. Any other fragment, including
        // null, updates isScroll2.
        if(fragment instanceof FilterFragment) {
            isScroll1 = isThisScroll;
            if (onScrollChangeByFilterListener!=null) {
                onScrollChangeByFilterListener.onChange();
            }
        } else {
            isScroll2 = isThisScroll;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(childView1 != null && !isScroll2) {
            childView1.dispatchTouchEvent(event);
        }
        if (childView2 != null && !isScroll1) {
            childView2.dispatchTouchEvent(event);
        }
        // Always consumes the event, so this view receives the whole gesture even when both
        // targets are skipped or unset.
        return true;
    }

    public interface OnScrollChangeByFilterListener {
         void onChange();
    }
}
