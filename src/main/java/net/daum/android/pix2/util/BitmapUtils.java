/*
 * Decodes, scales, crops, rotates and saves bitmaps. The sizing paths read only the image bounds
 * first, decode with a power-of-two inSampleSize, then scale with createScaledBitmap to the exact
 * size that fits the target. Rotation comes from EXIF or a Photo record and is applied with a
 * Matrix after decoding, so regions and boxes are first expressed in the stored, unrotated layout.
 * Saving writes a quality-100 JPEG under a timestamped name and asks MediaUtils to scan it.
 */
package net.daum.android.pix2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.daum.android.pix2.MainApplication;
import net.daum.android.pix2.gallery.data.Photo;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();


    public static int getSampleSize(int imageSize, int targetSize) {
        return getSampleSize(imageSize, targetSize, false);
    }

    /**
     * 원본 이미지의 유효 사이즈와 필요한 사이즈를 이용해서 샘플 설정
     */
    public static int getSampleSize(int imageSize, int targetSize, boolean isOriginal) {
        int sampleSize = 1;
        // A zero size on either side skips the division and returns 1, meaning no subsampling.
        if (imageSize != 0 && targetSize != 0) {
            // The result is the largest power of two strictly below divideSize, or 1 when it is 2
            // or less: imageSize 3000 and targetSize 500 give 9.0, the loop goes 2, 4, 8 and stops
            // at 8, while isOriginal true gives 6.0 and so 4.
            float divideSize = ((float) imageSize * (isOriginal ? 1f : 1.5f)) / targetSize;
            while ((sampleSize << 1) < divideSize) {
                sampleSize = sampleSize << 1;
            }
        }
        return sampleSize;
    }

    /**
     * 비율에 따라 BitmapFactory.Options.inSampleSize 값 설정
     */
    public static int getOptimizeSampleSizeValue(float divideSize) {
        // Same loop without the margin: 5.2 gives 4, and 4.0 gives 2 because the test is strict,
        // so for a ratio above 1 the rest left after sampling stays above 1 and the decode is
        // never smaller than the target.
        int sampleSize = 1;
        while ((sampleSize << 1) < divideSize) {
            sampleSize = sampleSize << 1;
        }
        return sampleSize;
    }

    /**
     * 2의 제곱수로 설정된 값을 가져옴
     */
    public static int findPowerOfTwo(int size) {
        // Counts the halvings that bring size to 1, giving the largest power of two not above
        // size: 100 gives 64, 128 gives 128, and 1 or less gives 1.
        int result = size;
        int cnt = 0;
        while (result > 1) {
            result >>= 1;
            ++cnt;
        }
        return 1 << cnt;
    }

    /**
     * Scales so the shorter side equals fixedSize, keeping the aspect ratio; an unusable bitmap
     * gives null, and one with either side already at or below fixedSize is returned as is.
     */
    public static Bitmap getThumbnail(Bitmap bitmap, int fixedSize) {
        if (!isUsableBitmap(bitmap)) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width <= fixedSize || height <= fixedSize) return bitmap;

        int newWidth = 0;
        int newHeight = 0;
        // Past the early return both sides exceed fixedSize: 1200x800 at fixedSize 400 has ratio 2
        // and becomes 600x400.
        if (width >= fixedSize && height >= fixedSize) {
            if (width >= height) {
                newHeight = fixedSize;
                float resizeRatio = ((float) height / fixedSize);
                newWidth = (int) (width / resizeRatio);
            } else if (width < height) {
                newWidth = fixedSize;
                float resizeRatio = ((float) width / fixedSize);
                newHeight = (int) (height / resizeRatio);
            }
        } else {
            if (width >= height) {
                newHeight = fixedSize;
                float resizeRatio = ((float) fixedSize / height);
                newWidth = (int) (width * resizeRatio);
            } else if (width < height) {
                newWidth = fixedSize;
                float resizeRatio = ((float) fixedSize / width);
                newHeight = (int) (height * resizeRatio);
            }
        }

        // Odd sides lose one pixel to become even: 999x600 at fixedSize 300 gives 499 wide,
        // trimmed to 498.
        if (newWidth % 2 == 1 && newWidth > 1)
            newWidth = newWidth - 1;
        if (newHeight % 2 == 1 && newHeight > 1)
            newHeight = newHeight - 1;

        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        return bitmap;
    }

    /**
     * Reads the pixel size from the bounds alone, without allocating pixels; returns null if
     * opening or decoding throws.
     */
    public static int[] getBitmapSize(Context context, String path) {
        int width = 0;
        int height = 0;
        InputStream is = null;
        try {
            is = IOUtils.getInputStream(context, path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            if(!is.markSupported()) {
                IOUtils.close(is);
                is = IOUtils.getInputStream(context, path);
            }
            width = options.outWidth;
            height = options.outHeight;
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.close(is);
        }
        return new int[] { width, height};
    }

    public static Bitmap getUsableBitmap(Context context, Bitmap bitmap, String path, Rect rect) {
        return getUsableBitmap(context, bitmap, path, rect, false, false);
    }

    /**
     * Returns a bitmap fitting inside rect with its aspect ratio kept. With no usable bitmap it
     * decodes path, subsampled and turned upright; otherwise it rescales the given bitmap, and
     * recycle then frees that caller-owned input. isBigResize lets smaller images grow to fit.
     */
    public static Bitmap getUsableBitmap(Context context, Bitmap bitmap, String path, Rect rect, boolean recycle, boolean isBigResize) {
        Bitmap newBitmap = null;
        InputStream is = null;
        int width = rect.width();
        int height = rect.height();

        if (!isUsableBitmap(bitmap)) {
            try {
                // Stays the identity when path is empty or the Photo lookup fails, so the decode
                // then proceeds without rotation.
                Matrix m = new Matrix();
                if (!TextUtils.isEmpty(path)) {
                    try {
                        Photo photo = new Photo(context.getContentResolver(), path);
                        // For a quarter turn the target box is swapped so it matches the
                        // stored, unrotated pixel layout. The matrix then rotates the result.
                        if (photo.rotation % 180 != 0) {
                            int tmp = width;
                            width = height;
                            height = tmp;
                        }
                        m.setRotate(photo.rotation);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "not found photo", e);
                    }
                }
                is = IOUtils.getInputStream(context, path);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opts);
                // The bounds pass has consumed the stream; one that cannot be rewound is closed
                // and reopened so the full decode starts from the first byte.
                if(!is.markSupported()) {
                    IOUtils.close(is);
                    is = IOUtils.getInputStream(context, path);
                }
                int optionWidth = opts.outWidth;
                int optionHeight = opts.outHeight;

                float diffWidth = (float) optionWidth / (float) width;
                float diffHeight = (float) optionHeight / (float) height;
                float divideVal = Math.max(diffWidth, diffHeight);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inDither = false;
                options.inPreferredConfig = getCommonImageConfig();
                // A 4000x3000 image in a 1000x1000 box has divideVal max(4, 3) = 4, sample size 2,
                // a decode of about 2000x1500, a remaining ratio of 2 and a final 1000x750.
                if (divideVal > 1f) {
                    int sampleSize = getOptimizeSampleSizeValue(divideVal);
                    optionWidth = Math.round((float) optionWidth / (float) sampleSize);
                    optionHeight = Math.round((float) optionHeight / (float) sampleSize);
                    divideVal = divideVal / (float) sampleSize;
                    options.inSampleSize = sampleSize;
                    Bitmap tempBitmap = BitmapFactory.decodeStream(is, null, options);
                    if (divideVal > 1f) {
                        optionWidth = Math.round((float) optionWidth / (float) divideVal);
                        optionHeight = Math.round((float) optionHeight / (float) divideVal);
                        newBitmap = Bitmap.createScaledBitmap(tempBitmap, optionWidth, optionHeight, true);
                        if (recycle) {
                            release(tempBitmap);
                        }
                    } else {
                        newBitmap = tempBitmap;
                    }
                } else if (divideVal < 1f && isBigResize) {
                    optionWidth = Math.round((float) optionWidth / (float) divideVal);
                    optionHeight = Math.round((float) optionHeight / (float) divideVal);
                    Bitmap tempBitmap = BitmapFactory.decodeStream(is, null, options);
                    newBitmap = Bitmap.createScaledBitmap(tempBitmap, optionWidth, optionHeight, true);
                    if (recycle) {
                        release(tempBitmap);
                    }
                } else {
                    newBitmap = BitmapFactory.decodeStream(is, null, options);
                }

                // The tracked size matches the scaled bitmap, so the crop covers all of it, and
                // the matrix turns it upright; a 90 or 270 degree turn swaps width and height.
                width = optionWidth;
                height = optionHeight;
                newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, width, height, m, true);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.close(is);
            }
        } else {
            // The given bitmap is rescaled by the same ratio rule, with no decoding and no
            // rotation.
            int optionWidth = bitmap.getWidth();
            int optionHeight = bitmap.getHeight();

            float diffWidth = (float) optionWidth / (float) width;
            float diffHeight = (float) optionHeight / (float) height;
            float divideVal = Math.max(diffWidth, diffHeight);
            if (divideVal > 1f) {
                optionWidth = Math.round((float) optionWidth / (float) divideVal);
                optionHeight = Math.round((float) optionHeight / (float) divideVal);
                newBitmap = Bitmap.createScaledBitmap(bitmap, optionWidth, optionHeight, true);
                if (recycle) {
                    release(bitmap);
                }
            } else if (divideVal < 1f && isBigResize) {
                optionWidth = Math.round((float) optionWidth / (float) divideVal);
                optionHeight = Math.round((float) optionHeight / (float) divideVal);
                newBitmap = Bitmap.createScaledBitmap(bitmap, optionWidth, optionHeight, true);
                if (recycle) {
                    release(bitmap);
                }
            } else {
                // Already within the box and not enlarged, it comes back as a mutable copy rather
                // than the input object.
                newBitmap = bitmap.copy(bitmap.getConfig(), true);
            }
        }
        return newBitmap;
    }

    /**
     * Unlike getBitmapSize this returns {0, 0} rather than null on an IOException, because the
     * size is read only after the last stream call.
     */
    public static int[] getSampleSize(Context context, String path) {
        String assetPath = "sample/" + path;
        int width = 0;
        int height = 0;
        InputStream is = null;
        try {
            is = IOUtils.getInputStreamFromAsset(context, assetPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            if(!is.markSupported()) {
                is = IOUtils.getInputStreamFromAsset(context, assetPath);
            }
            width = opts.outWidth;
            height = opts.outHeight;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(is);
        }
        return new int[] { width, height };
    }

    /**
     * Same sample-then-scale steps as getUsableBitmap for an asset under "sample/", but with no
     * rotation, no enlargement and no recycling of the intermediate decode.
     */
    public static Bitmap getSampleBitmap(Context context, String path, Rect rect) {
        String assetPath = "sample/" + path;
        Bitmap newBitmap = null;
        int width = rect.width();
        int height = rect.height();

        InputStream is = null;
        try {
            Matrix m = new Matrix();
            is = IOUtils.getInputStreamFromAsset(context, assetPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            if(!is.markSupported()) {
                is = IOUtils.getInputStreamFromAsset(context, assetPath);
            }
            int optionWidth = opts.outWidth;
            int optionHeight = opts.outHeight;

            float diffWidth = (float) optionWidth / (float) width;
            float diffHeight = (float) optionHeight / (float) height;
            float divideVal = Math.max(diffWidth, diffHeight);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inDither = false;
            options.inPreferredConfig = getCommonImageConfig();
            if (divideVal > 1f) {
                int sampleSize = getOptimizeSampleSizeValue(divideVal);
                optionWidth = Math.round((float) optionWidth / (float) sampleSize);
                optionHeight = Math.round((float) optionHeight / (float) sampleSize);
                divideVal = divideVal / (float) sampleSize;
                options.inSampleSize = sampleSize;
                Bitmap tempBitmap = BitmapFactory.decodeStream(is, null, options);
                if (divideVal > 1f) {
                    optionWidth = Math.round((float) optionWidth / (float) divideVal);
                    optionHeight = Math.round((float) optionHeight / (float) divideVal);
                    newBitmap = Bitmap.createScaledBitmap(tempBitmap, optionWidth, optionHeight, true);
                } else {
                    newBitmap = tempBitmap;
                }
            } else {
                newBitmap = BitmapFactory.decodeStream(is, null, options);
            }

            width = optionWidth;
            height = optionHeight;
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, width, height, m, true);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(is);
        }
        return newBitmap;
    }

    /**
     * Inserts the bitmap into MediaStore with the title "Path" and returns the string form of the
     * new content URI from insertImage.
     */
    public static String getPathBitmap(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Path", null);
        return path;
    }

    public static String saveBitmap(Context context, Bitmap bitmap) {
        return saveBitmap(context, bitmap, null);
    }

    public static String getFolderString() {
        // The "pix" folder directly under the external storage root; makeImageName creates it on
        // demand.
        return Environment.getExternalStorageDirectory() + File.separator + "pix";
    }

    public static String getFileNameByTimestamp() {
        // Second resolution, so two calls within one second give the same name; makeImageName adds
        // a suffix to keep files apart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * 카메라로 사진 저장된 경로
     */
    public static File getCameraFolder() {
        // Prefers DCIM/Camera, falls back to Pictures/PIX2, and returns null only when the first
        // cannot be made and the second neither exists nor can be made.
        File folder;

        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        if (!folder.exists()) {
            // /DCIM/Camera 디렉토리가 없으면 만들라고 요청해야 함.
            if (!folder.mkdirs()) {
                /* 그래도 폴더를 찾을 수 없다면 Pictures 하위에 만들라고 제발 부탁.. */
                folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PIX2");
                if (!folder.exists() && !folder.mkdirs()) {
                    return null;
                }
            }
        }

        return folder;
    }

    public static File getNewCameraFile() {
        // createTempFile puts a generated number between prefix and ".jpg"; a null folder makes it
        // use the system temporary directory, and an IOException yields null.
        String timeStamp = getFileNameByTimestamp();
        File image = null;
        try {
            image = File.createTempFile(timeStamp, ".jpg", getCameraFolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * SD카드 스캔을 요청한다.
     */
    public static void refreshSDCard(Context context, String newFile, MediaUtils.OnScanComplete onScanComplete) {
        MediaUtils.refreshSDCard(context, newFile, onScanComplete);
    }

    /**
     * 저장할 파일명 생성
     */
    public static String makeImageName() {
        File dir = new File(getFolderString());
        if (!dir.exists()) {
            // mkdir makes one level only; if it fails, the FileOutputStream in saveBitmap throws
            // and is handled there.
            dir.mkdir();
        }
        String name = dir.getAbsolutePath() + File.separator + getFileNameByTimestamp();
        String savePath = name + ".jpg";
        // A second save within the same second takes the next free number instead of overwriting.
        for (int i = 1; new File(savePath).exists(); i++) {
            // With name.jpg and name_1.jpg already present, this ends at name_2.jpg.
            savePath = name + "_" + i + ".jpg";
        }
        return savePath;
    }

    /**
     * On any exception the callback still gets (null, null), so a waiting caller is notified, and
     * the path is returned anyway though the file may be missing or partial.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, MediaUtils.OnScanComplete onScanComplete) {
        String filePath = makeImageName();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            refreshSDCard(context, filePath, onScanComplete);
        } catch (Exception e) {
            e.printStackTrace();
            if (onScanComplete != null) {
                onScanComplete.onScanCompleted(null, null);
            }
        } finally {
            IOUtils.close(fos);
        }
        return filePath;
    }

    public static boolean isUsableBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static void release(Bitmap bm) {
        if (bm != null) {
            if (MainApplication.getInstance().isDebug()) {
                Log.d(TAG, "release bitmap > " + bm);
            }
            bm.recycle();
        }
    }

    public static Bitmap.Config getCommonImageConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    public static int getRotation(String filePath) {
        // Returns 0 when the file cannot be read or has no orientation tag, since
        // ORIENTATION_NORMAL is the default.
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                   ExifInterface.ORIENTATION_NORMAL);
            rotation = BitmapUtils.exifOrientationToDegrees(orientation);
        } catch (IOException e) {
            rotation = 0;
        }
        return rotation;
    }

    public static int exifOrientationToDegrees(int exifOrientation) {
        // Only the three pure rotations map to degrees; mirrored, transposed and unknown values
        // give 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Crops rect from the file, decodes it subsampled, turns it upright and fits it to a fixedSize
     * square. rect is in the upright orientation and is mapped back to stored pixels for the
     * region decoder; null rect takes the centred square, and a failed decoder gives null.
     */
    public static Bitmap makeNewImage(String filePath, Rect rect, int fixedSize, boolean resize) {
        // File에서 Bitmap 만들기
        int rotation = getRotation(filePath);
        int left, top, width, height;
        BitmapFactory.Options bounds = new BitmapFactory.Options();

        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);

        // 영역이 없으면 가운데 정사각형, 있으면 EXIF 회전에 맞춰 원본 기준 영역으로 변환
        if (rect == null) {
            // Centred square of the shorter side: a 4000x3000 image gives a 3000 square at left
            // 500, top 0.
            if (bounds.outWidth > bounds.outHeight) {
                width = bounds.outHeight;
                height = bounds.outHeight;
                left = (bounds.outWidth - bounds.outHeight) / 2;
                top = 0;
            } else {
                width = bounds.outWidth;
                height = bounds.outWidth;
                left = 0;
                top = (bounds.outHeight - bounds.outWidth) / 2;
            }
        } else {
            // For 90 degrees, stored 3000 wide and 4000 tall, rect left 100, top 200, 1000x500
            // maps to stored left 200, top 4000 - 100 - 1000 = 2900, size 500x1000.
            if (rotation == 90) {
                width = rect.height();
                height = rect.width();
                left = rect.top;
                top = bounds.outHeight - rect.left - rect.width();
            } else if (rotation == 270) {
                width = rect.height();
                height = rect.width();
                left = bounds.outWidth - rect.top - rect.height();
                top = rect.left;
            } else if (rotation == 180) {
                width = rect.width();
                height = rect.height();
                left = bounds.outWidth - rect.left - rect.width();
                top = bounds.outHeight - rect.top - rect.height();
            } else {
                width = rect.width();
                height = rect.height();
                left = rect.left;
                top = rect.top;
            }
        }
        Rect regionRect = new Rect(left, top, left + width, top + height);

        bounds.inJustDecodeBounds = false;
        bounds.inDither = false;
        bounds.inPurgeable = true;
        bounds.inPreferredConfig = getCommonImageConfig();
        // Sampling uses the region width, and resize true drops the 1.5 margin: a 2000-wide region
        // at fixedSize 640 gives 3.125 and sample 2 with resize, but 4.6875 and sample 4 without.
        bounds.inSampleSize = BitmapUtils.getSampleSize(regionRect.width(), fixedSize, resize);

        Bitmap bitmap = null;
        BitmapRegionDecoder decoder = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(filePath, false);
            bitmap = decoder.decodeRegion(regionRect, bounds);
            decoder.recycle();
        } catch (IOException e) {
            Log.e(TAG, "BitmapRegionDecoder is not initialized..", e);
        }

        if (bitmap != null) {
            if (rotation != 0) {
                Matrix matrix;
                Bitmap pBitmap;

                matrix = new Matrix();
                // Rotation is about the centre and createBitmap sizes the result to the rotated
                // bounds, so 90 and 270 swap width and height.
                matrix.setRotate(rotation, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2));
                pBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                BitmapUtils.release(bitmap);
                bitmap = pBitmap;
            }

            // With resize, any side other than fixedSize forces an exact fixedSize square,
            // stretching a non-square region. Without it, only an odd or over-large width triggers
            // that square scale: a 500x500 result at 640 is kept, a 501-wide one becomes 640x640.
            if ((resize && ((bitmap.getWidth() != fixedSize) || (bitmap.getHeight() != fixedSize)))
                    || (!resize && ((bitmap.getWidth() % 2 == 1) || (bitmap.getWidth() > fixedSize)))) {
                // fixedSize 크기의 정사각형으로 맞춘다.
                Bitmap pBitmap = Bitmap.createScaledBitmap(bitmap, fixedSize, fixedSize, true);
                BitmapUtils.release(bitmap);
                bitmap = pBitmap;
            }

            if (MainApplication.getInstance().isDebug()) {
                Log.d(TAG, "makeNewImage > " + bitmap.getWidth() + " x " + bitmap.getHeight() + ":" + rect + " @ " + rotation);
            }
        }
        return bitmap;
    }

}
