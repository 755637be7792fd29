/*
 * Places a template sticker in a FrameLayout, scaling its size and position from template pixels
 * to the view size, and draws its bitmap tinted by the sticker's colour and opacity. initialize
 * sets the layout and starts a background thread that loads the bitmap. The loaded bitmap is
 * handed over under a lock shared with onDetachedFromWindow, so a bitmap that arrives after detach
 * is released instead of kept. Colour and opacity changes update the shared Sticker model and
 * redraw, since the paint is rebuilt on every draw.
 */
package net.daum.android.pix2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.daum.android.pix2.template.TemplateGenerator;
import net.daum.android.pix2.template.model.Sticker;
import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.util.BitmapUtils;

public class StickerView extends ImageView {
    Bitmap bitmap;
    int layoutWidth;
    int layoutHeight;
    
    private Sticker sticker;
    private boolean detached; // a bitmap decoded after detach is released, not kept
    
    public StickerView(Context context) {
        super(context);
    }
    
    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Hit test in parent coordinates, using the translation set by initialize as the view's
     * position; points exactly on an edge do not count.
     */
    public boolean intersect(float x, float y) {
        float curX = getTranslationX();
        float curY = getTranslationY();
        
        int w = getWidth();
        int h = getHeight();
        
        boolean xIntersect = x > curX && x < (curX + w);
        boolean yIntersect = y > curY && y < (curY + h);
        return xIntersect && yIntersect;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases any bitmap ImageView holds as its drawable; bitmaps given to this class's
        // setImageBitmap are not held there.
        if(getDrawable() instanceof BitmapDrawable) {
            BitmapUtils.release(((BitmapDrawable) getDrawable()).getBitmap());
        }        
        // Locked together with setStickerBitmap, so either the loader sees detached and releases
        // its own bitmap, or its bitmap is already stored and released here.
        synchronized (this) {
            detached = true;
            BitmapUtils.release(bitmap);
        }
    }

    /**
     * Does not call super, so ImageView never gets the bitmap; onDraw paints it through
     * drawSticker.
     */
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        invalidate();
    }
    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSticker(canvas);
    }
    
    private void drawSticker(Canvas canvas) {
        if (BitmapUtils.isUsableBitmap(bitmap) && sticker != null) {
            float scale = 1f;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Both axes use the width ratio, so a 200px-wide bitmap in a 100px layout is drawn at
            // 0.5 and keeps its aspect ratio.
            if (width != layoutWidth) {
                scale = (float)layoutWidth / width;
            }
            canvas.save();
            canvas.scale(scale, scale);
            Paint paint = getPaint(sticker, bitmap);
            canvas.drawRect(0, 0, width, height, paint);
            canvas.restore();
        }        
    }

    /**
     * Static so other code can draw a sticker with the same look: the bitmap is a clamped shader,
     * MULTIPLY tints it with the sticker colour, and opacity 0..1 maps to alpha, e.g. 0.5 gives
     * 127.
     */
    public static Paint getPaint(Sticker sticker, Bitmap bitmap) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(true);
        Shader s = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);                
        p.setShader(s);
        PorterDuffColorFilter cf = new PorterDuffColorFilter(sticker.getColor(), PorterDuff.Mode.MULTIPLY);
        p.setColorFilter(cf);
        int alpha = (int) ((sticker.getOpacity() / 1f) * 255);
        p.setAlpha(alpha); // 투명도는 0~255까지의 범위를 가지는 값으로 설정. 
        return p;
    }
    
    public void initialize(int viewSize, Template template, Sticker sticker) {
        this.sticker = sticker;
        int base = template.getBase_pixel();
        // Template coordinates are in base pixels: with base 1000 and a 720px view, ratio is 0.72,
        // so a 200-wide sticker at x 500 becomes 144px wide at x 360.
        float ratio = (float)viewSize / base;
        layoutWidth = (int) (sticker.getWidth() * ratio);
        layoutHeight = (int) (sticker.getHeight() * ratio);
        // FrameLayout.LayoutParams assumes the parent is a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        setLayoutParams(lp);        
        
        float tx = sticker.getPointX() * ratio;
        float ty = sticker.getPointY() * ratio;
        setTranslationX(tx);
        setTranslationY(ty);
        
        loadBitmap(template);
    }
    
    public Sticker getSticker() {
        return sticker;
    }

    private void loadBitmap(final Template template) {
        // A new thread per call; the bitmap is delivered through setStickerBitmap.
        new Thread(new Runnable() {
            public void run() {
                Bitmap bm = TemplateGenerator.getInstance().getStickerBitmap(template, sticker);
                setStickerBitmap(bm);
            }
        }).start();
    }
    
    private void setStickerBitmap(Bitmap bm) {
        synchronized (this) {
            if (detached) {
                BitmapUtils.release(bm);
                return;
            }
            this.bitmap = bm;
        }
        // Posted because this runs on the loader thread, and invalidate() must be called on the UI
        // thread.
        post(new Runnable() {
            public void run() {
                invalidate();
            }
        });
        
    }
    
    /**
     * Changes the shared Sticker object itself, so anything else holding that sticker sees the new
     * colour.
     */
    public void changeColor(int color) {
        if (sticker != null) {
            sticker.setColor(color);
            invalidate();
        }
        
    }

    public void changeOpacity(float opacity) {
        if (sticker != null) {
            sticker.setOpacity(opacity);
            invalidate();
        }        
    }
}
