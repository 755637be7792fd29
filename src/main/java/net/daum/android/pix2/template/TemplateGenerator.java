/*
 * A lazily created singleton that reads sticker images from assets and places them on a template.
 * It turns each sticker's fractional x/y into pixel offsets inside the template's square base
 * size, then decodes the stickers, downsampled if needed, and draws them onto a Canvas at another
 * size. initialize must run before getInstance. generateTemplate measures a template only once and
 * then flags it, and getStickerBitmap calls it under a lock if that has not happened yet.
 * drawTemplate decodes a new bitmap for every sticker, paints it and releases it straight away.
 */
package net.daum.android.pix2.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.daum.android.pix2.template.model.Sticker;
import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.util.BitmapUtils;
import net.daum.android.pix2.util.IOUtils;
import net.daum.android.pix2.widget.StickerView;

/**
 * Template 만드는 객체
 */
public class TemplateGenerator {

    private static final String TAG = TemplateGenerator.class.getSimpleName();

    private static TemplateGenerator instance;

    private Context context;
    private Paint bitmapPaint, textPaint;
    private int viewSize;

    private TemplateGenerator(Context context, int viewWidth, int viewHeight) {
        // Keeps the application context rather than the one passed in, so the long-lived static
        // instance does not hold a caller's Activity.
        this.context = context.getApplicationContext();
        this.viewSize = viewWidth;
        initialize();
    }

    /**
     * Builds the instance only on the first call; later calls return that instance, and their
     * context and sizes have no effect.
     */
    public static TemplateGenerator initialize(Context context, int viewWidth, int viewHeight) {
        if (instance == null) {
            instance = new TemplateGenerator(context, viewWidth, viewHeight);
        }
        return instance;
    }

    /**
     * Throws IllegalStateException until initialize has created the instance.
     */
    public static TemplateGenerator getInstance() {
        if (instance == null) {
            throw new IllegalStateException("initialize 후에 사용해주세욥");
        }
        return instance;
    }

    private void initialize() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
    }

    /**
     * Bitmap 을 조회해서 Template 의 Sticker 들의 크기와 좌표 값들을 setting해준다.
     */
    public Template generateTemplate(Template template) {
        // Null, original and already-generated templates come back unchanged, so each template is
        // measured at most once.
        if (template == null || template.isOriginal() || template.isGenerated()) {
            return template;
        }

        List<Sticker> stickerList = template.getStickers();

        if (stickerList != null && stickerList.size() > 0) {
            for (Sticker sticker : stickerList) {
                generateSticker(template, sticker);
            }
        }

        // Set even if a sticker's asset failed to open, in which case that sticker keeps the size
        // and point values it had.
        template.setGenerated(true);

        return template;
    }

    /**
     * sticker 객체의 x, y, w, h 값을 구한다. 좌표계산할 때 사용한다.
     */
    private void generateSticker(Template template, Sticker sticker) {
        if (template == null || sticker == null) {
            return;
        }

        final int templatePixelSize = template.getBase_pixel();
        InputStream is = null;
        try {
            String url = sticker.getImagePath(template.getBase_pixel());

            is = IOUtils.getInputStreamFromAsset(context, url);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds only the image header is read: outWidth and outHeight are
            // filled and no pixels are allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);

            int stickerWidth = opts.outWidth;
            int stickerHeight = opts.outHeight;

            sticker.setWidth(stickerWidth);
            sticker.setHeight(stickerHeight);

            // x and y are fractions of the free space, not of the whole template. With base 1080,
            // sticker width 280 and x 0.5, calWidth is 800 and pointX is 400, so x 0 puts the left
            // edge at 0 and x 1 puts the right edge at 1080.
            float calWidth = templatePixelSize - stickerWidth;
            float calHeight = templatePixelSize - stickerHeight;

            sticker.setPointX((int) (sticker.getX() * calWidth));
            sticker.setPointY((int) (sticker.getY() * calHeight));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(is);
        }
    }

    /**
     * 현재 view 크기 사이즈로 Bitmap 을 읽는다.
     */
    public Bitmap getStickerBitmap(Template template, Sticker sticker) {
        return getStickerBitmap(template, sticker, viewSize);
    }

    /**
     * targetSize 크기로 제한해서 bitmap 을 읽는다.
     */
    public Bitmap getStickerBitmap(Template template, Sticker sticker, int targetSize) {
        if (template == null || sticker == null) {
            return null;
        }

        Bitmap bitmap = null;

        // The lock stops two threads from generating the same template at the same time through
        // this path.
        synchronized (this) {
            if (!template.isGenerated()) {
                generateTemplate(template);
            }
        }

        final int templatePixelSize = template.getBase_pixel();
        InputStream is = null;
        try {
            String url = sticker.getImagePath(templatePixelSize);
            is = IOUtils.getInputStreamFromAsset(context, url);

            BitmapFactory.Options opts = new BitmapFactory.Options();

            // Downsamples only when the base size is larger than the target; otherwise the asset
            // is decoded at full size.
            if (template.getBase_pixel() > targetSize) {
                opts.inSampleSize = BitmapUtils.getSampleSize(template.getBase_pixel(), targetSize);
            }

            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(is);
        }

        return bitmap;
    }

    /**
     * sticker view 를 생성한다.
     */
    public ImageView generateStickerView(Template template, Sticker sticker) {
        StickerView stickerView = new StickerView(context);
        stickerView.initialize(viewSize, template, sticker);
        return stickerView;
    }

    /**
     * template 의 base pixel 크기로 그린다.
     */
    public void drawTemplate(Canvas canvas, Template template) {
        drawTemplate(canvas, template, template.getBase_pixel());
    }

    /**
     * targetSize 크기에 맞춰 template 의 sticker 들을 그린다.
     */
    public void drawTemplate(Canvas canvas, Template template, int targetSize) {
        if (template == null || template.isOriginal()) {
            return;
        }

        // ratio maps base-pixel coordinates to the target size. Base 1080 with target 540 gives
        // 0.5. A base of 0 keeps 1 so there is no division by zero.
        float ratio = 1;
        float base = template.getBase_pixel();
        if (base != 0) {
            ratio = targetSize / base;
        }

        List<Sticker> stickerList = template.getStickers();
        if (stickerList == null || stickerList.size() <= 0) {
            return;
        }

        for (Sticker sticker : stickerList) {
            Bitmap stickerBitmap = getStickerBitmap(template, sticker, targetSize);

            if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                int x = (int) ((float) sticker.getPointX() * ratio);
                int y = (int) ((float) sticker.getPointY() * ratio);
                int calcWidth = (int) ((float) sticker.getWidth() * ratio);

                int bmWidth = stickerBitmap.getWidth();
                int bmHeight = stickerBitmap.getHeight();
                // Scales the decoded, possibly subsampled bitmap to the sticker's measured width
                // times ratio, so subsampling does not change the drawn size. Width 280 at ratio
                // 0.5 gives calcWidth 140, and a bitmap decoded 140 wide then gets stickerRatio 1.
                float stickerRatio = (float) calcWidth / (float) bmWidth;

                // save and restore keep each sticker's translate and scale from affecting the next
                // sticker or the caller's canvas.
                canvas.save();
                canvas.translate(x, y);
                canvas.scale(stickerRatio, stickerRatio);

                Paint paint = StickerView.getPaint(sticker, stickerBitmap);

                // Fills a bitmap-sized rectangle with the paint StickerView builds from this
                // sticker and bitmap, so the image is drawn through that paint.
                canvas.drawRect(0, 0, bmWidth, bmHeight, paint);

                // Released while the canvas is still transformed, so every drawTemplate call
                // decodes every sticker again.
                BitmapUtils.release(stickerBitmap);

                canvas.restore();
            }
        }
    }
}
