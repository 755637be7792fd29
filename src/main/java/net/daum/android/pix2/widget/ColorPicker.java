/*
 * A drop-down panel with a row of colour buttons built from a fixed RGB table, and an opacity
 * SeekBar, both inflated from a layout. A button tap marks that colour and reports it to the
 * colour listener. A user drag on the bar reports progress/100 to the opacity listener.
 * changeValue moves both controls to given values without firing either listener. Visibility is
 * overridden so the colour row slides in from above and the opacity bar from below. Hiding waits
 * until the slide ends before the real visibility changes.
 */
package net.daum.android.pix2.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import net.daum.android.pix2.R;

public class ColorPicker extends LinearLayout {
    /**
     * RGB triples; the button order follows the table order, and each button stores its index as a
     * tag. Entry 0 gets a grey pressed state and a different check image from the others.
     */
    private static final int[][] COLOR_PICKS = new int[][] {
        {255,255,255}, // 흰색
        {230,78,89}, // 빨강
        {239,170,98}, // 주황
        {247,232,134}, // 노랑
        {120,190,139}, // 초록
        {115,171,206}, // 파랑
        {202,106,202}, // 보라
        {0,0,0}}; // 검정
    private LinearLayout colorWrap;
    private SeekBar opacitySeekBar;
    private View opacityWrap;
    private OnColorChangeListener onColorChangeListener;
    private OnOpacityChangeListener onOpacityChangeListener;  
    /**
     * Resolves the tapped button's index tag back to its colour. Both the selection mark and the
     * callback happen only when a colour listener has been set.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectedColorIndex = (Integer) v.getTag(R.id.color_picker_index); 
            int selectedColor = getColor(selectedColorIndex);
            
            if(onColorChangeListener != null) {
                setSelectedColor(selectedColor);
                onColorChangeListener.onChange(selectedColor);
            }
        }
    }; 
    
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are reported, so the setProgress call in changeValue never echoes
            // back to the listener.
            if(fromUser) {
                // Maps progress to a fraction; for example, 45 becomes 0.45.
                float value = progress / 100.0f;
                if(onOpacityChangeListener != null) {
                    onOpacityChangeListener.onChange(value);
                }
            }
        }
    };
    

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();        
    }
    
    private void init() {
        // init runs before colorWrap is assigned, so this call takes the plain path of the
        // override, with no animation.
        setVisibility(View.INVISIBLE);
        setClickable(true);
        inflate(getContext(), R.layout.widget_color_picker, this);
        colorWrap = (LinearLayout) findViewById(R.id.picker_color_container);
        colorWrap.setOrientation(HORIZONTAL);
        opacityWrap = findViewById(R.id.picker_color_opacity_wrap);
        
        // A weight of 1 on every button splits the row width equally among the buttons.
        final LinearLayout.LayoutParams colLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        colLp.weight = 1;
        
        for(int i = 0; i < COLOR_PICKS.length; i++) {
            addColorView(colLp, i);
        }
        
        opacitySeekBar = (SeekBar) findViewById(R.id.picker_color_opacity);
        opacitySeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }
    
    /**
     * For example, opacity 0.3 sets progress 30. Neither listener fires.
     */
    public void changeValue(int color, float opacity) {
        setSelectedColor(color);
        opacitySeekBar.setProgress((int)(opacity * 100));
    }
    
    private int getColor(int index) {
        int[] selectedColorRgba = COLOR_PICKS[index];
        return Color.rgb(selectedColorRgba[0], selectedColorRgba[1], selectedColorRgba[2]);
    }
    
    /**
     * Compares the given colour with each button's table colour. A match shows the check image
     * (ok03 for the first button, ok02 for the others), and every other button's image is cleared.
     * A colour not in the table leaves no button marked.
     */
    private void setSelectedColor(int selectedColor) {
        int colorCnt = colorWrap.getChildCount();
        for(int i = 0; i < colorCnt; i++) {
            ImageButton colorBtn = (ImageButton) colorWrap.getChildAt(i);
            int index = (Integer) colorBtn.getTag(R.id.color_picker_index);
            int color = getColor(index);
            if(color == selectedColor) {
                if(i == 0) {
                    colorBtn.setImageResource(R.drawable.btn_mod_ok03);
                } else {
                    colorBtn.setImageResource(R.drawable.btn_mod_ok02);
                }
            } else {
                colorBtn.setImageBitmap(null);
            }
        }
    }

    private void addColorView(ViewGroup.LayoutParams colLp, int i) {
        ImageButton aColorWrap = new ImageButton(getContext());
        
        int[] cRgb = COLOR_PICKS[i];
        // StateListDrawable uses the first state that matches, so the pressed entry must be added
        // before the enabled one. Otherwise a pressed button would still show its plain colour.
        StateListDrawable stateListDrawable = new StateListDrawable();
        if(i == 0) {
            int gray = 0xFFCCCCCC;
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(gray));           
        } else {            
            // The pressed state shows the same colour at alpha 150, which is partly see-through.
            int trans = Color.argb(150, cRgb[0], cRgb[1], cRgb[2]);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(trans));           
        }
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, new ColorDrawable(Color.rgb(cRgb[0], cRgb[1], cRgb[2])));
        // setBackground exists from API 16; older devices need the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            aColorWrap.setBackground(stateListDrawable);    
        } else {
            aColorWrap.setBackgroundDrawable(stateListDrawable);
        }
        
        aColorWrap.setLayoutParams(colLp);
        aColorWrap.setTag(R.id.color_picker_index, i);
        colorWrap.addView(aColorWrap);
        aColorWrap.setOnClickListener(onClickListener);
    }
    
    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }
    
    public void setOnOpacityChangeListener(OnOpacityChangeListener onOpacityChangeListener) {
        this.onOpacityChangeListener = onOpacityChangeListener;
    }
    
    @Override
    public void setVisibility(int visibility) {
        // Returning early avoids replaying the slide when the visibility does not change.
        if(getVisibility() == visibility) {
            return;
        }
        
        if(colorWrap != null) {
            if(visibility == VISIBLE) {
                // The panel must be visible before its children can be seen sliding in. Each child
                // starts one own-height away and slides to rest in 100 ms.
                super.setVisibility(visibility);
                Animation colAni = new TranslateAnimation(0, 0, -colorWrap.getHeight(), 0);
                colAni.setDuration(100);
                Animation opaAni = new TranslateAnimation(0, 0, opacityWrap.getHeight(), 0);
                opaAni.setDuration(100);
                colorWrap.startAnimation(colAni);
                opacityWrap.startAnimation(opaAni);
            } else {
                // The view stays visible during the slide-out. The requested state is stored, and
                // the listener on the opacity animation applies it when that slide ends.
                Animation colAni = new TranslateAnimation(0, 0, 0, -colorWrap.getHeight());
                colAni.setDuration(100);
                Animation opaAni = new TranslateAnimation(0, 0, 0, opacityWrap.getHeight());
                opaAni.setDuration(100);
                hiddenVisibility = visibility;
                opaAni.setAnimationListener(animationEndListener);
                colorWrap.startAnimation(colAni);
                opacityWrap.startAnimation(opaAni);
            }
        } else {            
            super.setVisibility(visibility);
        }
    }
    
    private int hiddenVisibility = View.GONE; // the hidden state asked for, set when the slide ends

    Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
            
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // Calls the superclass directly so the animated override is bypassed and does not
            // start another slide.
            ColorPicker.super.setVisibility(hiddenVisibility);
        }
    }; 
    
    public interface OnColorChangeListener {
        /**
         * Receives an opaque colour built with Color.rgb from the table.
         */
        void onChange(int color);
    }
    
    public interface OnOpacityChangeListener {
        /**
         * Receives the bar's progress divided by 100.
         */
        void onChange(float opacity);
    }
}
