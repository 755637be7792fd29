/*
 * Lets the user pick a square crop of a photo file and returns the crop in full-resolution pixel
 * coordinates. onCreate reads the image path and an optional starting matrix from the intent. A
 * background task then loads a downsampled, orientation-corrected bitmap and hands it to SizeView.
 * On crop, the view's rectangle is scaled back up by the sample size, trimmed to an even-sided
 * square, and returned with the view's matrix values. If the image never loaded or the region
 * falls outside it, the result is cancelled.
 */
package net.daum.android.pix2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import net.daum.android.pix2.R;
import net.daum.android.pix2.activity.base.BaseActivity;
import net.daum.android.pix2.common.C;
import net.daum.android.pix2.common.GA;
import net.daum.android.pix2.gallery.data.Photo;
import net.daum.android.pix2.util.BitmapUtils;
import net.daum.android.pix2.util.UIUtils;
import net.daum.android.pix2.widget.SizeView;

public class EditActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = EditActivity.class.getSimpleName();


    private String imagePath;
    /**
     * Downsampling factor used for the displayed bitmap; crop multiplies the view's rectangle by
     * it to get source pixels.
     */
    private int sampleSize;
    /**
     * Size of the source image as displayed, with width and height swapped for 90 or 270 degree
     * rotations.
     */
    private int originalImageWidth;
    private int originalImageHeight;
    private int imageFixedSize;
    /**
     * Bounds of the loaded image in source pixels. It stays null until a bitmap has loaded, which
     * makes crop return RESULT_CANCELED.
     */
    private Rect workedImageRect;


    private SizeView sizeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_edit);


        sizeView = (SizeView) findViewById(R.id.sizeView);


        findViewById(R.id.btn_crop).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);


        // Shown here and hidden only in the load task's onPostExecute.
        findViewById(R.id.edit_progress).setVisibility(View.VISIBLE);


        Intent intent = getIntent();
        imagePath = null;
        if(intent.hasExtra(C.REQUEST_KEY_IMAGE_PATH)) {
            imagePath = intent.getStringExtra(C.REQUEST_KEY_IMAGE_PATH);
        }


        if(TextUtils.isEmpty(imagePath)) {
            invalidImage();


        } else {
            // An optional nine-value matrix from the caller is applied to the view before any
            // bitmap arrives.
            if(intent.hasExtra(C.REQUEST_KEY_IMAGE_MATRIX)) {
                float[] values = intent.getFloatArrayExtra(C.REQUEST_KEY_IMAGE_MATRIX);
                if(values != null) {
                    sizeView.setMatrix(values);
                }
            }


            // Must be set before initialize, because loadImage reads it to choose the sample size.
            imageFixedSize = UIUtils.getSquareSize(this);


            initialize();
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop:
                crop();
                break;


            case R.id.btn_cancel:
                finish();
                break;
        }
    }


    private void crop() {
        // SizeView reports the selected rectangle in the coordinates of the displayed, downsampled
        // bitmap, together with its current matrix.
        SizeView.CropData data = sizeView.crop();
        RectF rectF = data.rectF;
        Matrix matrix = data.matrix;
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);


        Rect region = null;
        if (rectF != null) {
            // Scales back to source pixels. With sampleSize 4, a view edge at 25.3 becomes
            // round(101.2) = 101, so rounding can leave the two sides one pixel apart.
            region = new Rect(Math.round(rectF.left * sampleSize), 
            		Math.round(rectF.top * sampleSize), 
            		Math.round(rectF.right * sampleSize), 
            		Math.round(rectF.bottom * sampleSize));


            // 가로 세로가 동일한지 체크
            if (region.width() != region.height()) {


                // 가로가 짝수인지 체크
                if (region.width() % 2 == 0) {


                    // 가로가 긴지 세로가 긴지 체크
                    if (region.width() > region.height() ) {


                        // 세로를 1픽셀 늘린다, 그러나 bitmap의 높이 값 초과 하면 가로를 2픽셀, 세로를 1픽셀 줄임
                        if(region.bottom < originalImageHeight) {
                            // Example: 100 wide by 99 high becomes 100 by 100. At the bottom edge,
                            // right moves in by 2 and bottom by 1 instead, giving 98 by 98.
                            region.bottom++;
                         } else {
                             region.right -= 2;
                             region.bottom--;
                         }


                    } else {
                        // 세로를 1픽셀 줄인다
                        region.bottom--;
                    }


                } else {
                    // 가로가 홀수: 세로가 길면 가로를 1픽셀 늘리고,
                    // 이미 끝에 있어 늘릴 수 없으면 세로를 2픽셀, 가로를 1픽셀 줄인다.
                    // 가로가 길면 가로를 1픽셀 줄인다.
                    if(region.height() > region.width()) {
                        if (region.right < originalImageWidth) {
                            // Example: 101 wide by 102 high becomes 102 by 102. At the right edge,
                            // bottom loses 2 and right loses 1, giving 100 by 100.
                            region.right++;
                        } else {
                            region.bottom -= 2;
                            region.right--;
                        }
                    } else {
                        // Example: 101 wide by 100 high becomes 100 by 100.
                        region.right--;
                    }
                }


            } else {
                // 가로 세로가 동일하지만 홀수이면 1픽셀씩 줄여 짝수로 맞춘다

                if( region.width() % 2 != 0 ) {
                    // Example: 101 by 101 becomes 100 by 100.
                    region.right -= 1;
                    region.bottom -= 1;
                }


            }
        }


        GA.getInstance(getApplicationContext()).eventEditImageResize();


        // A region is returned only if it lies inside the loaded image's bounds; the caller gets
        // the Rect and the nine matrix values.
        if(workedImageRect != null && workedImageRect.contains(region)) {
            Intent intent = new Intent();
            intent.putExtra(C.REQUEST_KEY_IMAGE_REGION, region);
            intent.putExtra(C.REQUEST_KEY_IMAGE_MATRIX, matrixValues);
            setResult(RESULT_OK, intent);


        } else {
            setResult(RESULT_CANCELED);
        }


        finish();
    }


    private void initialize() {
        // Decoding runs off the main thread. onPostExecute hides the progress view and, only for a
        // non-null bitmap, records the image bounds and shows the image.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    bitmap = loadImage();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }


                return bitmap;
            }


            @Override
            protected void onPostExecute(Bitmap bitmap) {
                findViewById(R.id.edit_progress).setVisibility(View.GONE);
                if(bitmap != null) {
                    workedImageRect = new Rect(0, 0, originalImageWidth, originalImageHeight);
                    sizeView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }


    private Bitmap loadImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;


        Rect regionRect = new Rect();
        // Centres the largest square: for 4000 by 3000, left = 500 and right = 3500, giving a
        // 3000-pixel side. The square only chooses the sample size; the whole image is still
        // decoded.
        if (width > height) {
            regionRect.left = (width - height) / 2;
            regionRect.right = regionRect.left + height;
            regionRect.top = 0;
            regionRect.bottom = height;


        } else {
            regionRect.left = 0;
            regionRect.right = width;
            regionRect.top = (height - width) / 2;
            regionRect.bottom = regionRect.top + width;
        }


        sampleSize = BitmapUtils.getSampleSize(regionRect.width(), imageFixedSize);
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel instead of four.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = sampleSize;


        // Recorded before rotation, and swapped below if the photo is turned a quarter.
        originalImageWidth = width;
        originalImageHeight = height;
        Bitmap image = BitmapFactory.decodeFile(imagePath, options);
        try {
            // Photo supplies the image's rotation for this path; a RuntimeException from it ends
            // the load with null.
            Photo photo = new Photo(getContentResolver(), imagePath);
            if(photo.rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(photo.rotation);

                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            }


            // After a 90 or 270 degree turn the displayed width is the file's height, so the
            // stored bounds are swapped to match the crop coordinates.
            if(photo.rotation == 90 || photo.rotation == 270) {
                originalImageWidth = height;
                originalImageHeight = width;
            }
        } catch (RuntimeException r) {
            Log.e(TAG, "not found photo", r);
            return null;
        }


        // An unusable decode is reported on the main thread and null is returned, so no image or
        // bounds are set.
        if( !BitmapUtils.isUsableBitmap(image) ) {
            runOnUiThread(new Runnable() {
                @Override public void run() { invalidImage(); }
            });
            image = null;
        }


        return image;
    }
}
