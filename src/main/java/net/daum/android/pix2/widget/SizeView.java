/*
 * Shows a bitmap behind a dimmed full-view overlay with a clear square window and a three-by-three
 * white grid, and lets the user drag and pinch the image under that window. Layout fixes the
 * square and, once both a bitmap and a size are known, checkOriginal fits the image so its short
 * side fills the square. Touch gestures rebuild the shared matrix from a snapshot taken when the
 * gesture starts. On release, checkValidate animates the scale back into [minRatio, maxRatio] and
 * then the position so the square stays covered. crop() turns the matrix into the square's
 * rectangle in bitmap pixels.
 */
package net.daum.android.pix2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.OverScroller;

import net.daum.android.pix2.R;
import net.daum.android.pix2.util.BitmapUtils;

/**
 * 템플릿 사이즈 변경시 사용하는 이미지뷰, 
 * 전체 화면을 흰색테두리 가이드가 구성하고. 
 * 가이드 안영역에 이미지 드래그할수 있도록 
 * 제스쳐 처리해주는 클래스
 */
public class SizeView extends ImageView {

	private static final String TAG = SizeView.class.getSimpleName(); 
    /**
     * Gesture states: NONE between gestures, DRAG with one finger, ZOOM once a second finger lands
     * far enough from the first.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;    
    int mode = NONE;
    
    private Bitmap image; // 원본 이미지 
    private int imageWidth, imageHeight; // 원본 사이즈
    /**
     * True until checkOriginal has fitted the image once, so the fit and any setMatrix values are
     * applied a single time.
     */
    private boolean clear;	
    int touchSlop;
    
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();    
    /**
     * crop() falls back to this snapshot while a gesture or animation is still changing matrix.
     */
    Matrix preSavedMatrix = new Matrix();  // 터치 시작 시점의 matrix
    
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    private float minRatio, maxRatio; // 축소 제한, 확대 제한
    /**
     * Matrix values from setMatrix; they replace the fitted matrix, but only if set before
     * checkOriginal first runs.
     */
    float[] inputValues;
     
    private Rect squareRect; // 흰색 정사각형 위치
    /**
     * Unscaled bitmap bounds (0, 0, width, height), created by checkOriginal and used by
     * checkPosition to find the scaled image edges.
     */
    private RectF imageRect;
    private Rect blockRect;
    
    private Bitmap maskBitmap; // 전체 화면 돌파면
    private Paint blockPaint; // 전체 화면 반투명 Black 페인트
    private Paint maskPaint; // 사진 X 모양만큼 Mask 
    private Paint squarePaint; // 안쪽 정사각형 흰색 페인트
    private Paint linePaint; // 안쪽 줄 만드는 페인트
    private Paint bitmapPaint; // 드로우 페인트
    
    private int viewWidth, viewHeight;
    
    /**
     * While either flag is set, onTouchEvent leaves gestures to ImageView, so user input cannot
     * fight a settle animation.
     */
    private boolean isRunningDrag;
    private boolean isRunningZoom;
    
    /**
     * Result of crop(): rectF is the square's area in original bitmap pixels, and matrix maps
     * bitmap to square-relative coordinates.
     */
    public static class CropData {
        public RectF rectF;
        public Matrix matrix;        
    }
    
    public SizeView(Context context) {
        super(context);
        init();
    }
    
    public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();        
    }
    
    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        blockPaint = new Paint();
        blockPaint.setColor(0xcc141414); // 반투명 block color
        
        maskPaint = new Paint();
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        maskPaint.setXfermode(mode);
        
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);        
        setBackgroundResource(R.drawable.tile_edit);        
        clear = true;
    
        squarePaint = new Paint();
        squarePaint.setAntiAlias(true);
        squarePaint.setDither(true);
        squarePaint.setStyle(Paint.Style.STROKE);
        squarePaint.setStrokeWidth(3f);
        squarePaint.setColor(Color.WHITE);
        
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1f);
        linePaint.setColor(Color.WHITE);
        
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setStrokeWidth(20f);
        bitmapPaint.setColor(Color.WHITE);
    }

    /**
     * 화면이 가장 먼저 그려지는 뷰 생성될때 
     */
    protected void onDraw(Canvas canvas) { 
        super.onDraw(canvas);
        if (!isInEditMode()) {
            if (maskBitmap != null) {
                // The dim rectangle and the mask are drawn into a separate layer so SRC_OUT only
                // affects the overlay, not the image underneath.
                int layer = canvas.saveLayer(0, 0, blockRect.width(), blockRect.height(), null, Canvas.ALL_SAVE_FLAG);
                canvas.drawRect(blockRect, blockPaint);
                // SRC_OUT keeps source colour scaled by (1 - destination alpha); the mask pixels
                // have zero alpha, so the squareRect part of the layer turns transparent, cutting
                // an undimmed window.
                canvas.drawBitmap(maskBitmap, null, squareRect, maskPaint);
                canvas.restoreToCount(layer);
            }

            // Half the 3px stroke (1 after the int cast) insets the border so the stroke is drawn
            // inside squareRect.
            int blockGap = (int) (squarePaint.getStrokeWidth() / 2);
            canvas.drawRect(squareRect.left + blockGap, 
                    squareRect.top + blockGap, 
                    squareRect.right - blockGap, 
                    squareRect.bottom - blockGap, 
                    squarePaint);
            int startTopPoint = squareRect.top;
            int startLeftPoint = squareRect.left;
            int lineWidth = squareRect.width();
            // Side split in thirds: for a 720px square, lines fall at 240 and 480 from the
            // square's top and left.
            int lineHeightGap = lineWidth / 3;
            for (int i = 1; i < 3; i++) {
                int startTop = startTopPoint + i * lineHeightGap;
                int startLeft = startLeftPoint + i * lineHeightGap;
                int endTop = startTopPoint + i * lineHeightGap;
                int endLeft = startLeftPoint + i * lineHeightGap;
                canvas.drawLine(startLeftPoint, startTop, startLeftPoint + lineWidth, endTop, linePaint);
                canvas.drawLine(startLeft, startTopPoint, endLeft, startTopPoint + lineWidth, linePaint);
            }
        }
    }
    
    /**
     * layout 할당 끝난 시점 
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are only recomputed when the bounds change, so the square and mask are not rebuilt
        // on every layout pass.
        if (changed) {
            viewWidth = right - left;
            viewHeight = bottom - top;
            
            // The square takes the shorter side and sits at the top-left; a 720x1100 view gives a
            // 720x720 square.
            int size = Math.min(viewWidth, viewHeight);
            // 가변 size 
            this.squareRect = new Rect(0, 0, 0 + size, 0 + size);
            // Called here too because a bitmap set before the first layout could not be fitted
            // while viewWidth was still 0.
            checkOriginal();
            
            // The bitmap is full-view size, but onDraw stretches it into squareRect; its content
            // is fully transparent.
            maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(maskBitmap);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(0x00ffffff);
            c.drawRect(0, 0, viewWidth, viewHeight, p);
            
            blockRect = new Rect(0, 0, viewWidth, viewHeight);
            invalidate();
        }
    };
    
    /**
     * Only stores the values; checkOriginal applies them, so this must come before the bitmap and
     * layout are both in place.
     */
    public void setMatrix(float[] matrixValues) {
        inputValues = matrixValues;                
    }
    
    /**
     * touch 이벤트 받는 곳
     * 아무런 터치가 없으면 crop 이벤트 나가는 시점의 
     * matrix 값을 저장하기 위해 인위적으로 저장해준다.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (isRunningDrag || isRunningZoom) {
            return super.onTouchEvent(event);
        }
        
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // preSavedMatrix and savedMatrix both capture the matrix at touch-down; savedMatrix is
            // later replaced when a pinch starts.
            preSavedMatrix.set(matrix);
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            mode = DRAG;
            break;
            
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            // Requiring more than touchSlop between fingers avoids starting a zoom with a
            // near-zero oldDist, which would make newDist / oldDist jump.
            if (oldDist > touchSlop) {
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
            }
            break;
            
        // Lifting any finger ends the gesture, so the remaining finger does nothing until a new
        // ACTION_DOWN.
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            if(mode != NONE) {
                checkValidate();
                mode = NONE;
            }
            // Returns before setImageMatrix; checkValidate's animations update the image matrix
            // themselves.
            return true;
            
            
        case MotionEvent.ACTION_MOVE:
            if (mode == DRAG) {
                // Each move restarts from savedMatrix so the offset from start is absolute, not
                // added up across events.
                matrix.set(savedMatrix);                
                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
            } else if (mode == ZOOM) {
                float newDist = spacing(event);
                if (newDist > touchSlop) {
                    matrix.set(savedMatrix);
                    // Scale is relative to the distance at pinch start: fingers going from 200px
                    // to 300px apart give 1.5 about mid.
                    float scale = (newDist / oldDist);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
            }
            break;
        }
        
        setImageMatrix(matrix);
        return true;
    }
    
    /**
     * 원본 이미지가 바뀌었을때 logic, crop 부분
     */
    private void changeOriginalImage(Bitmap bitmap) {
        if (bitmap != null) {            
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            
            checkOriginal();
        }        
    }
    
    private void checkOriginal() {
        // Needs a bitmap size, a laid-out view and a pending fit; whichever of setImageBitmap or
        // onLayout comes second does the work.
        if (imageWidth != 0 && viewWidth != 0 && clear) {
            float ratio ;
            boolean accross = false;
            // The short side is matched to the square. A 2000x1000 image in a 720 square gives
            // ratio 0.72 and a 1440x720 scaled image.
            if (imageWidth > imageHeight) {
                accross = true;
                ratio = (float)squareRect.height() / imageHeight;                
            } else {
                ratio = (float)squareRect.width() / imageWidth;                
            }            
            matrix.setScale(ratio, ratio);
            minRatio = ratio;
            // The fitted scale is the zoom-out limit, and three times it is the zoom-in limit.
            maxRatio = ratio * 3;
            imageRect = new RectF(0, 0, imageWidth, imageHeight);
            if (accross) {
                // Centres the long side: (720 - 1440) is cast to -720, then halved to -360, so the
                // image hangs 360px past each side.
                int left = (int) (squareRect.width() - imageWidth * ratio) / 2;
                matrix.postTranslate(squareRect.left + left, squareRect.top);        
            } else {
                int top = (int) (squareRect.height() - imageHeight * ratio) / 2;
                matrix.postTranslate(squareRect.left, squareRect.top + top);
            }
            clear = false;
            
            if (inputValues != null) {
                // Saved values replace the fitted matrix entirely, while minRatio and maxRatio
                // still come from the fit.
                matrix.setValues(inputValues);
            }
            
            setImageMatrix(matrix);
        }
    }
    
    /**
     * Distance between pointers 0 and 1, so it is only meaningful with two or more fingers down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    /**
     * The bitmap is shown by ImageView, kept for release on detach, and its size drives the
     * initial fit.
     */
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.image = bm;
        changeOriginalImage(bm);
    }
    
    private void checkValidate() {
        // Position is checked only when no zoom animation starts; the zoom animation calls
        // checkValidate again when it finishes, so position is corrected after scale.
        boolean isZoom = checkZoom();
        if (!isZoom) {
            checkPosition();            
        }
    }
    
    private boolean checkZoom() {
        // MSCALE_X equals the uniform scale because this view only applies equal x/y scaling and
        // translation, never rotation or skew.
        float currentScale = getScale();
        float targetTemp = 0;
        if (currentScale < minRatio) {
            targetTemp = minRatio;
        } else if (currentScale > maxRatio) {
            targetTemp = maxRatio;
        }
        // 0 means the scale is already within limits; the animation zooms about mid, the midpoint
        // saved when the last pinch began.
        if (targetTemp != 0) {
            ViewCompat.postOnAnimation(this
                    , new AnimatedZoomRunnable(currentScale, targetTemp, mid.x, mid.y));
            return true;            
        }
        return false;
    }
    
    private boolean checkPosition() {
        float currentScale = getScale();
        PointF currentPoint = getPoint();
        // Bottom-right corner of the scaled image, computed from the translation plus the scaled
        // bitmap size.
        PointF rbPoint = new PointF(currentPoint.x + imageRect.width() * currentScale
                , currentPoint.y + imageRect.height() * currentScale);
        float finishLeft = currentPoint.x;
        float finishTop = currentPoint.y;
        // A gap on the left snaps the left edge to the square; otherwise a gap on the right shifts
        // the image. Example: square 0..720, image x -100 and width 780 ends at 680, so finishLeft
        // is -100 + 720 - 680 = -60.
        if (currentPoint.x > squareRect.left) {
            finishLeft = squareRect.left;
        } else if (rbPoint.x < squareRect.right) {
            finishLeft = currentPoint.x + squareRect.right - rbPoint.x;
        }
        
        if (currentPoint.y > squareRect.top) {
            finishTop = squareRect.top;
        } else if (rbPoint.y < squareRect.bottom) {
            finishTop = currentPoint.y + squareRect.bottom - rbPoint.y; 
        }
        
        if (finishLeft != currentPoint.x || finishTop != currentPoint.y) {
            ViewCompat.postOnAnimation(this
                    , new AnimatedDragRunnable(currentPoint.x, currentPoint.y, finishLeft, finishTop));
            return true;
        }
        return false;
    }
    
    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }
    
    private PointF getPoint() {
        float[] values = new float[9];
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }
    
    public CropData crop() {
        CropData cd = new CropData();
        
        Matrix m  = new Matrix();
        // While a gesture or animation is active, the matrix at touch-down is used instead of the
        // in-between state.
        if (mode == NONE && !isRunningZoom && !isRunningDrag) {
            m.set(matrix);
        } else {
            m.set(preSavedMatrix); // preSavedMatrix가 더 적합함.
        }
        // Shifts the origin to the square's corner so the translation measures how far the bitmap
        // starts outside the square.
        m.postTranslate(-squareRect.left, -squareRect.top);
        float[] values = new float[9];
        m.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        float scale = values[Matrix.MSCALE_X];
        
        // Turns the translation back into bitmap pixels: a translation of -360 at scale 0.72 means
        // the square starts at bitmap x 500.
        x /= -scale;
        y /= -scale;        
        // The square's side in bitmap pixels: 720 / 0.72 = 1000, so the example crops (500, 0,
        // 1500, 1000).
        float size = squareRect.width() / scale;
        cd.rectF = new RectF(x, y, x + size, y + size);
        cd.matrix = m;
        return cd;
    }
    
    /**
     * Steps the scale about a fixed focal point each frame until it passes the target, then
     * corrects exactly to the target.
     */
    private class AnimatedZoomRunnable implements Runnable {
        static final float ANIMATION_SCALE_PER_ITERATION_IN = 1.07f;
        static final float ANIMATION_SCALE_PER_ITERATION_OUT = 0.93f;
        
        private final float mFocalX, mFocalY;
        private final float mTargetZoom;
        private final float mDeltaScale;
        
        public AnimatedZoomRunnable(final float currentZoom, final float targetZoom, final float focalX, final float focalY) {
            mTargetZoom = targetZoom;
            mFocalX = focalX;
            mFocalY = focalY;
            
            if (currentZoom < targetZoom) {
                mDeltaScale = ANIMATION_SCALE_PER_ITERATION_IN;
            } else {
                mDeltaScale = ANIMATION_SCALE_PER_ITERATION_OUT;
            }
            // Set in the constructor, so touches are ignored from the moment the animation is
            // created until its last frame.
            isRunningZoom = true;
        }

        public void run() {
            ImageView imageView = SizeView.this;
            if (imageView == null) {
                return;
            }
            matrix.postScale(mDeltaScale, mDeltaScale, mFocalX, mFocalY);
            float currentScale = getScale();
            
            // Example: 0.6 towards 0.72 goes 0.642, 0.687, 0.735; having passed the target, the
            // else branch scales by 0.72 / 0.735 to land exactly.
            if ((mDeltaScale > 1f && currentScale < mTargetZoom) 
                    || (mDeltaScale < 1f && mTargetZoom < currentScale)) {
                ViewCompat.postOnAnimation(imageView, this);
            } else {
                float deltaScale = mTargetZoom / currentScale;
                matrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);                
                // Runs before isRunningZoom is cleared, so the position fix-up can start its own
                // drag animation while input is still blocked.
                checkValidate();
                isRunningZoom = false;
            }
            
            imageView.setImageMatrix(matrix);
        }
    }

    /**
     * Moves the matrix a tenth of the distance per frame, then snaps the rest once steps become
     * small or the target is near.
     */
    private class AnimatedDragRunnable implements Runnable {
        float currentX, currentY;
        float targetX, targetY;
        
        float deltaX, deltaY;
        
        public AnimatedDragRunnable(float currentX, float currentY, float targetX, float targetY) {
            this.currentX = currentX;
            this.currentY = currentY;
            this.targetX = targetX;
            this.targetY = targetY;
            
            deltaX = (targetX - currentX) / 10;
            deltaY = (targetY - currentY) / 10;
            
            isRunningDrag = true;
        }
        
        public void run() {
            ImageView imageView = SizeView.this;
            matrix.postTranslate(deltaX, deltaY);
            PointF currentPoint = getPoint();
            // Continues only while an axis still has more than one step left and that step exceeds
            // 10px; for a 40px gap the step is 4px, so after one step the remaining 36px are
            // applied at once.
            if ((Math.abs(currentPoint.x - targetX) > Math.abs(deltaX) && Math.abs(deltaX) > 10f)
                    || (Math.abs(currentPoint.y - targetY) > Math.abs(deltaY) && Math.abs(deltaY) > 10f)) {
                ViewCompat.postOnAnimation(imageView, this);
            } else {
                // Corrects the remainder so the image ends exactly on the target.
                matrix.postTranslate(targetX - currentPoint.x, targetY - currentPoint.y);
                isRunningDrag = false;
            }
            imageView.setImageMatrix(matrix);
        }
    }

    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller;
        private int mCurrentX, mCurrentY;

        public FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
        }

        public void cancelFling() {
            mScroller.forceFinished(true);
        }

        public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
        }

        public void run() {
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hands the bitmap to BitmapUtils.release and drops the reference when the view leaves the
        // window.
        BitmapUtils.release(image);
        image = null;
    };
    
}
