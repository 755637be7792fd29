/*
 * A hint overlay shown on layout until the user dismisses it, with the dismissal stored in shared
 * preferences. On its first changed layout it reads the never-show flag. If the flag is not set,
 * it shows itself, sizes the stage view, and starts two looping gesture animations after 2 s and 3
 * s. The guide can be hidden only after the horizontal hint's lead-in has finished. A tap hides it
 * for good, while needClose hides it but leaves it to appear again.
 */
package net.daum.android.pix2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import net.daum.android.pix2.R;
import net.daum.android.pix2.common.C;
import net.daum.android.pix2.util.PreferenceUtils;

public class GuideView extends RelativeLayout {
    private boolean isInit;
    private boolean isShow;
    private float animationGap;
    private boolean isFinishAnimation;

    public GuideView(Context context) {
        super(context);
    }
    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Sets the stored flag to false, so the guide shows on the next init.
     */
    public static void clear(Context context) {
        PreferenceUtils.putSharedPreference(context, C.GUIDE_PREF, C.GUIDE_PREF_KEY_NEVER_SHOW, false);        
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once, on the first layout that changes bounds. The view's width (right - left)
        // becomes the stage height.
        if(changed) {
            if(!isInit) {
                int height = right - left;
                init(height);
            }
        }
    }

    private void init(final int size) {
        // isInEditMode skips the preference read and animations when the view is drawn by a layout
        // editor.
        if(isInit || isInEditMode()) {
            return;
        }
        
        isInit = true;
        // The default of false means a fresh install shows the guide.
        isShow = !PreferenceUtils.getBooleanSharedPreference(getContext(), 
                C.GUIDE_PREF, 
                C.GUIDE_PREF_KEY_NEVER_SHOW, 
                false);
        if(isShow) {
            animationGap = getResources().getDimension(R.dimen.animation_guide_hand);
            setVisibility(VISIBLE);            
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide(true);
                }
            });
            
            View stageView = findViewById(R.id.guide_view_stage);
            RelativeLayout.LayoutParams stageParam = (LayoutParams) stageView.getLayoutParams();
            stageParam.height = size;
            stageView.setLayoutParams(stageParam);
            
            // Delays are in milliseconds: the horizontal hint starts at 2 s and the vertical one
            // at 3 s.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterStart();
                }
            }, 2000);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    templateStart();
                }
            }, 3000);
        } else {
            setVisibility(GONE);
        }
    }
    
    /**
     * Returns true only if this call hid a visible guide after the lead-in. It stores neverShow as
     * false, so the guide returns next time.
     */
    public boolean needClose() {
        if(isFinishAnimation) {
            if(getVisibility() == VISIBLE) {
                hide(false);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Does nothing until isFinishAnimation is set. A tap in roughly the first 2.5 s (the 2000 ms
     * delay plus the 500 ms lead-in) leaves the guide up and stores nothing.
     */
    private void hide(boolean neverShow) {
        if(isFinishAnimation) {
            setVisibility(GONE);            
            PreferenceUtils.putSharedPreference(getContext(), 
                    C.GUIDE_PREF, 
                    C.GUIDE_PREF_KEY_NEVER_SHOW, 
                    neverShow);
        }
    }
    
    private void filterStart() {
        final View filterView = findViewById(R.id.guide_ges1);
        // The lead-in slides the view left by half the gap. A translation then keeps it there, and
        // the loop swings it between -gap/2 and +gap/2 around its start. For example, a 40 px gap
        // gives -20 to +20.
        final int left = (int) (filterView.getLeft() + -animationGap / 2.0f);
        final TranslateAnimation translateAnimation = new TranslateAnimation(0, animationGap, 0, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        
        TranslateAnimation preTranslateAnimation = new TranslateAnimation(0, -animationGap / 2.0f, 0, 0);
        preTranslateAnimation.setDuration(500);
        preTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // From here on, hide is allowed to act.
                isFinishAnimation = true;
                // A view animation does not move the view once it ends, so the lead-in offset is
                // held as a real translation before the loop starts.
                filterView.setTranslationX(left - filterView.getLeft());
                filterView.startAnimation(translateAnimation);
            }
        });
        filterView.startAnimation(preTranslateAnimation);
    }
    
    /**
     * The vertical hint follows the same pattern as filterStart. It does not set
     * isFinishAnimation, so it has no effect on when the guide can be hidden.
     */
    private void templateStart() {
        final View templateView = findViewById(R.id.guide_ges2);
        final int top = (int) (templateView.getTop() + -animationGap / 2.0f);
        final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, animationGap);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        
        TranslateAnimation preTranslateAnimation = new TranslateAnimation(0, 0, 0, -animationGap / 2.0f);
        preTranslateAnimation.setDuration(500);
        preTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // With a 40 px gap the view holds -20 px, and the loop then swings it from -20 to
                // +20 around its original top.
                templateView.setTranslationY(top - templateView.getTop());
                templateView.startAnimation(translateAnimation);
            }
        });
        templateView.startAnimation(preTranslateAnimation);
    }
}
