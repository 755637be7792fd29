/*
 * Grows or shrinks a view's width frame by frame by rewriting its layout params and asking for a
 * new layout. The starting width is read once, when the animation is built.
 */
package net.daum.android.pix2.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from its present width to the target. With duration 0 the target
 * width is applied on the first frame.
 */
public class ResizeWidthAnimation extends Animation {

    private View view;
    private int startWidth;
    private int targetWidth;

    public ResizeWidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        this.startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime: from 100 to 300 px, 0.5 gives 200. The new width takes
        // effect only once requestLayout runs.
        view.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
