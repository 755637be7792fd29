/*
 * A TextView whose three constructors all end in init, which swaps in the shared Gotham Book
 * typeface. Views inflated from XML and views created in code therefore look the same.
 */
package net.daum.android.pix2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.daum.android.pix2.MainApplication;

/**
 * A TextView in the Gotham Book font that MainApplication loads once.
 */
public class GothamBookTextView extends TextView {

    public GothamBookTextView(Context context) {
        super(context);
        init();
    }

    public GothamBookTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GothamBookTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor MainApplication is never touched, and the default typeface shows.
        if (!isInEditMode()) {
            setTypeface(MainApplication.getInstance().getGothamBook());
        }
    }
}
