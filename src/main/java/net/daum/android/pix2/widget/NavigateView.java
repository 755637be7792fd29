/*
 * Draws a centred row of page dots, one per position, with the current position drawn as a larger
 * circle labelled by the category id. Sizes and colours come from XML attributes, falling back to
 * dp defaults. onLayout caches the size and the text baseline, onDraw lays the dots out, and
 * changeNavigate stores the new position and count and then redraws.
 */
package net.daum.android.pix2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import net.daum.android.pix2.MainApplication;
import net.daum.android.pix2.R;
import net.daum.android.pix2.template.model.TemplateCategory;
import net.daum.android.pix2.util.UIUtils;

public class NavigateView extends View {
    private static final int DEFAULT_COLOR = 0x77000000;
    private static final int DEFAULT_SELECTED_COLOR = 0xCCFFFFFF;
    private static final float DEFAULT_GAP_DP = 2.25f;
    private static final float DEFAULT_RADIUS_DP = 3.0f;
    private static final float DEFAULT_SELECTED_RADIUS_DP = 7.5f;
    
    private Paint normalPaint;
    private Paint curPaint;
    private Paint curTextPaint;
    
    /**
     * -1 means "not set"; initialize replaces it with the dp default, so an attribute that is
     * explicitly -1 behaves as if it were missing.
     */
    private float gap = -1;
    private float radius = -1;
    private float selectedRadius = -1;
    private float selectedTextSize = -1;
    
    private int width;
    private int height;
    
    private float textTop;
    
    private int curPosition;
    private int totalPosition;
    private String curCategorySympbol;

    public NavigateView(Context context) {
        super(context);
        initialize(null);
    }

    public NavigateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public NavigateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }
    
    private void initialize(AttributeSet attrs) {
        int color = DEFAULT_COLOR;
        int selectedColor = DEFAULT_SELECTED_COLOR;
        if(attrs != null) {
            TypedArray ar = getContext().obtainStyledAttributes(attrs, R.styleable.NavigateView);
            gap = ar.getDimension(R.styleable.NavigateView_navigate_gap, -1);
            radius = ar.getDimension(R.styleable.NavigateView_navigate_radius_size, -1);
            selectedRadius = ar.getDimension(R.styleable.NavigateView_navigate_selected_radius_size, -1);
            selectedTextSize = ar.getDimension(R.styleable.NavigateView_navigate_selected_category_textSize, -1);
            color = ar.getColor(R.styleable.NavigateView_navigate_color, DEFAULT_COLOR);
            selectedColor = ar.getColor(R.styleable.NavigateView_navigate_selected_color, DEFAULT_SELECTED_COLOR);
            ar.recycle();
        }
        
        if(gap == -1) {
            gap = UIUtils.convertDipToPx(getContext(), DEFAULT_GAP_DP);
        }
        if(radius == -1) {
            radius = UIUtils.convertDipToPx(getContext(), DEFAULT_RADIUS_DP);
        }
        if(selectedRadius == -1) {
            selectedRadius = UIUtils.convertDipToPx(getContext(), DEFAULT_SELECTED_RADIUS_DP);
        }
        if(selectedTextSize == -1) {
            // Without an attribute, the label's text size equals the selected dot's radius in
            // pixels.
            selectedTextSize = selectedRadius;
        }
        
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setFilterBitmap(true);
        normalPaint.setDither(true);
        normalPaint.setColor(color);
        
        curPaint = new Paint();
        curPaint.setAntiAlias(true);
        curPaint.setFilterBitmap(true);
        curPaint.setDither(true);
        curPaint.setColor(selectedColor);
        
        curTextPaint = new Paint();
        curTextPaint.setAntiAlias(true);
        curTextPaint.setFilterBitmap(true);
        curTextPaint.setDither(true);
        curTextPaint.setColor(0xFFFFFFFF);
        curTextPaint.setTextSize(selectedTextSize);
        curTextPaint.setTypeface(MainApplication.getInstance().getGothamBook());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = right - left;
        height = bottom - top;
        
        float fontHeight = curTextPaint.getFontSpacing();
        // Centres the font's line height vertically, then subtracts the negative ascent to get a
        // baseline. For example, height 30, spacing 14 and ascent -11 give 8 + 11 = 19.
        textTop = (height - fontHeight) / 2.0f;
        textTop -= curTextPaint.ascent();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawARGB(0, 0, 0, 0);
        if(totalPosition > 0) {
            // Each dot gets a slot of 2*(radius+gap), and the slots are centred. Dots after the
            // current one shift right by 2*(selectedRadius-radius). For example, radius 3, gap 2,
            // selectedRadius 7.5, width 100 and 3 dots give slot 10 and start 35. With current 0,
            // the centres are 47.5, 62 and 72.
            float onePointSize = (radius + gap) * 2;
            float totalWidth = totalPosition * onePointSize;
            float startPoint = (width - totalWidth)/2;
            float circlePoint;
            boolean isApperedCurPosition = false;
            float circleY = height/2.0f;
            for(int i = 0; i < totalPosition; i++) {
                circlePoint = startPoint + (i * (radius + gap) * 2) + gap + radius; 
                if(i == curPosition) {
                    circlePoint += selectedRadius;
                    canvas.drawCircle(circlePoint, circleY, selectedRadius, curPaint);
                    if(!TextUtils.isEmpty(curCategorySympbol)) {
                        // Only the first character's width is used, so the label is centred on its
                        // first character.
                        float[] fontWidthArr = new float[curCategorySympbol.length()];
                        curTextPaint.getTextWidths(curCategorySympbol, fontWidthArr);
                        float fontWidth = fontWidthArr[0];
                        canvas.drawText(curCategorySympbol, circlePoint - (fontWidth/2.0f), textTop, curTextPaint);
                    }
                    isApperedCurPosition = true;
                } else {
                    circlePoint += radius;
                    if(isApperedCurPosition) {
                        circlePoint += 2 * (selectedRadius - radius);
                    }
                    canvas.drawCircle(circlePoint, circleY, radius, normalPaint);
                }
            }
        }
    }
    
    /**
     * A curPosition outside 0..totalPosition-1 matches no dot, so all dots are drawn plain. A
     * total of 0 draws nothing.
     */
    public void changeNavigate(int curPosition, int totalPosition) {
        this.curPosition = curPosition;
        this.totalPosition = totalPosition;
        invalidate();
    }
    
    public void changeNavigate(int curPosition, int totalPosition, TemplateCategory category) {
        // A null category keeps the previously shown symbol.
        if(category != null) {
            this.curCategorySympbol = category.getId();
        }
        changeNavigate(curPosition, totalPosition);
    }
}
