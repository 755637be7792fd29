/*
 * Shows a template's stickers as child views, lets a long press on a movable sticker drag it, and
 * reports sticker taps to a listener. changeTemplate builds one child per sticker. A down inside a
 * sticker posts the long-press runnable, and when it fires, setLongPressed and dragStart begin the
 * drag and draw a 3x3 grid. Moves then translate the view until up or cancel, and dragEnd saves
 * the position in template pixels. If the finger moves past the touch slop before the long press
 * fires, removeTouchEvent clears the shared gesture state (currentModel, currentView, touchModel)
 * and replays the down to the parent.
 */
package net.daum.android.pix2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import net.daum.android.pix2.template.TemplateGenerator;
import net.daum.android.pix2.template.model.AbstractTemplateModel;
import net.daum.android.pix2.template.model.Sticker;
import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.util.TouchModel;

public class TemplateView extends FrameLayout {
    private static final String TAG = TemplateView.class.getSimpleName();

    /**
     * The sticker model hit by the current down. It is null when the down missed every sticker and
     * after the gesture ends. setLongPressed, dragEnd and performStickerClick all read it.
     */
    private AbstractTemplateModel currentModel;
    /**
     * The child view paired with currentModel: it has the same index among the children as the
     * model has in the sticker list.
     */
    View currentView;

    //longClick
    private long longClickTerm;
    /**
     * Distance in pixels a finger may move before a pending long press is abandoned.
     */
    int touchSlop;
    float oldX, oldY;

    //grid
    private float gridLinePts[];
    private Paint gridPaint;
    private int viewSize;

    /**
     * Posted on a down over a movable sticker and run after the long-press timeout.
     * removeTouchEvent removes it, so lifting the finger or moving past the slop first means no
     * drag starts.
     */
    private Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            setLongPressed();
        }
    };

    private Template template; //현재 적용하는 template
    private OnTemplateDragListener onTemplateDragListener;
    private TouchModel touchModel;
    /**
     * Set just before the replayed down is dispatched, and cleared by the next down that reaches
     * onTouchEvent.
     */
    private boolean isGenEvent;    //부모에게 다시 보낸 이벤트를 무시하기 위함
    private OnStickerClickListener onStickerClickListener;

    public TemplateView(Context context) {
        super(context);
        init();
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        longClickTerm = ViewConfiguration.getLongPressTimeout();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(2);

        // FrameLayout skips onDraw by default; without this the drag grid would never be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The height is used for both axes of the grid and as the divisor in dragEnd. Example:
            // bottom - top = 900 gives unit 300, so the lines sit at 300 and 600 in each
            // direction.
            viewSize = bottom - top;

            float unit = (float) viewSize / 3;
            //세로선 설정 (가로)
            gridLinePts = new float[]{
                    unit, 0,unit, viewSize,
                    unit * 2, 0, unit * 2, viewSize,
                    //가로선 설정(세로)
                    0, unit, viewSize, unit,
                    0, unit * 2, viewSize, unit * 2,
            };
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The grid shows only between dragStart and dragEnd, which set and clear isDragStarted.
        if (isDragStarted) {
            canvas.drawLines(gridLinePts, 0, gridLinePts.length, gridPaint);
        }
    }

    private boolean isDragStarted = false;

    private void setLongPressed() {
        if (currentModel != null) { //예외처리 currentModel이 null이 될때도 있다.위치 이동중에 다른 쓰레드?(touchEvent?)에서 null로 지워주는 경우.
            touchModel.setDrag();
            dragStart();        //드레그 시작 콜백이 불린다.
        }
    }

    private void dragStart() {
        if (onTemplateDragListener != null) {
            onTemplateDragListener.onDrag(OnTemplateDragListener.DRAG_START);
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        // intercept it from the parent viewtree
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
        }

        // start drag!
        isDragStarted = true;
        invalidate();   //grid drawing
    }

    private void dragMove() {
        currentView.setTranslationX(currentView.getX() + touchModel.transX); //범위제한 둬야한다.
        currentView.setTranslationY(currentView.getY() + touchModel.transY);
    }

    private void dragEnd() {
        if (onTemplateDragListener != null) {
            onTemplateDragListener.onDrag(OnTemplateDragListener.DRAG_END);
        }
        // Converts the screen-pixel translation into template pixels. Example: base pixel 1080,
        // viewSize 540, translationX 100 gives pointX 200. When viewSize is 0 the point is left
        // unchanged rather than dividing by zero.
        if (viewSize != 0) {
            currentModel.setPointX((int) (currentView.getTranslationX() * ((float) template.getBase_pixel() / viewSize)));
            currentModel.setPointY((int) (currentView.getTranslationY() * ((float) template.getBase_pixel() / viewSize)));

        }
        currentModel = null;
        currentView = null;
        touchModel = null;
        isDragStarted = false;
        invalidate();
    }

    /**
     * 이벤트 중지는 걸기 위한 메소드들
     */
    //region
    //region 스티커 클릭일때
    private void performStickerClick() {
        // The listener gets null unless the pressed model is a color-changeable Sticker and a
        // template is set, so a tap on empty space still reaches it.
        StickerView selectedStickerView = null;
        if (currentModel instanceof Sticker && template != null && currentModel.isColorChangable()) {
            selectedStickerView = (StickerView) currentView;
        }
        if (onStickerClickListener != null) {
            onStickerClickListener.onClick(selectedStickerView);
        }
    }
    //endregion

    //region 이벤트 중지
    private void removeTouchEvent() {
        // Cancel the pending long press first, so a drag cannot start after the gesture has been
        // handed off.
        removeCallbacks(longClickRunnable);
        MotionEvent downEvent = null;
        if (touchModel != null) {
            // The down event is read before touchModel is cleared; dragEnd also nulls touchModel.
            downEvent = touchModel.getEvent();
            if (touchModel.isDrag()){
                dragEnd();
            }
        }

        currentModel = null;
        currentView = null;
        touchModel = null;

        // Replays the recorded down to the parent as a new ACTION_DOWN with the same times and
        // coordinates and no meta state, so the parent can take over the gesture. isGenEvent makes
        // this view ignore that down if it is routed back here. A parent must exist.
        if (downEvent != null) {
            isGenEvent = true;
            MotionEvent event = MotionEvent.obtain(downEvent.getDownTime(), downEvent.getEventTime(), MotionEvent.ACTION_DOWN, downEvent.getX(), downEvent.getY(), 0);
            View parent = (View) getParent();
            parent.dispatchTouchEvent(event);
            event.recycle();
        }
    }
    //endregion
    //endregion

    //외부 컨트롤 시 사용
    public void removeEvent() {
        // Does nothing when no gesture is in progress.
        if (touchModel != null) {
            removeTouchEvent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean status = false;
        int action = ev.getAction();
        // With no template every event is declined, so the parent handles the gesture.
        if (template == null) {
            return false;
        }

        float x = ev.getX();
        float y = ev.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                oldX = x;
                oldY = y;
                if (isGenEvent) { // removeTouchEvent에서 부모에게 보낸 이벤트는 무시
                    isGenEvent = false;
                    return false;
                }
                //region 메시지검색
                List<Sticker> stickerList = template.getStickers();
                if (stickerList != null && stickerList.size() > 0) {
                    int childCount = getChildCount();
                    // Child i is matched with sticker i, which relies on changeTemplate adding
                    // children in list order. The first hit child in index order wins. A hit
                    // sticker whose touch-down check is false is skipped, and the search goes on
                    // to later children.
                    for (int i = 0; i < childCount; i++) {
                        View stickerView = getChildAt(i);
                        Sticker stickerModel = stickerList.get(i);
                        if (stickerView instanceof StickerView) {
                            boolean intersect = ((StickerView) stickerView).intersect(x, y);
                            if (intersect && stickerModel.isTouchDownCheck()) { // 메시지 클릭, isTouchDownCheck는 이벤트 통과용
                                currentModel = stickerList.get(i);
                                currentView = stickerView;
                                if (stickerModel.isMovable()) {
                                    postDelayed(longClickRunnable, longClickTerm);
                                }
                                break;
                            }
                        }
                    }
                }
                //endregion

                touchModel = new TouchModel();
                touchModel.setDown(ev);
                // Returns true even when no sticker was hit, so the view gets the rest of the
                // gesture and can later hand it back.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchModel != null && currentModel != null) {
                    //region LongClick 지정으로 커버 되지 않는 부분
                    boolean moveStart = false;
                    // Example: with touchSlop 16, a 20 px move along x counts as a move start.
                    if (Math.abs(x - oldX) > touchSlop || Math.abs(y - oldY) > touchSlop) {
                        moveStart = true;
                    }
                    // Once dragging, every move is consumed whatever its distance. dragMove reads
                    // transX and transY between the preDrag and postDrag calls on the same event.
                    if (touchModel.isDrag()) {//무조건 커밋
                        touchModel.preDrag(ev);
                        dragMove();
                        touchModel.postDrag(ev);
                        status = true;
                        break;
                    }
                    // Moving past the slop before the long press fires hands the gesture to the
                    // parent and returns false.
                    if (moveStart) {
                        removeTouchEvent();
                        return status;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                        && touchModel != null && touchModel.isDown()) {
                    performStickerClick();
                }
                // Ending a drag consumes the event and skips removeTouchEvent, so no down is
                // replayed to the parent.
                if (currentModel != null && touchModel != null && touchModel.isDrag()) {
                    dragEnd();
                    status = true;
                    break;
                }
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
                    touchModel = null; // the parent has taken the gesture: no down is sent back to it
                }
                // For an up without a drag, this clears the state and replays the down to the
                // parent.
                removeTouchEvent();
                break;
        }
        return status;
    }

    //region 이벤트 리스너
    public void setOnTemplateDragListener(OnTemplateDragListener onTemplateDragListener) {
        this.onTemplateDragListener = onTemplateDragListener;
    }

    public interface OnTemplateDragListener {
        /**
         * dragStart sends DRAG_START and dragEnd sends DRAG_END.
         */
        int DRAG_START = 1;
        int DRAG_END = 0;

        void onDrag(int dragStatus);
    }

    public void setOnStickerClickListener(OnStickerClickListener onStickerClickListener) {
        this.onStickerClickListener = onStickerClickListener;
    }

    public interface OnStickerClickListener {
        void onClick(StickerView selectedStickerView);
    }
    //endregion

    /**
     * 뷰의 변경
     */
    public boolean changeTemplate(Template template) {
        // The previous template's views are removed, then one view is added per sticker, in list
        // order. Returns true when the template is not the original, the only case in which
        // stickers are added.
        removeAllViews();
        this.template = template;
        // template must be non-null. For an original template the view is left with no children.
        if (!template.isOriginal() && template.getStickers() != null) {
            TemplateGenerator generator = TemplateGenerator.getInstance();
            List<Sticker> stickerList = template.getStickers();
            int len = stickerList.size();
            for (int i = 0; i < len; i++) {
                Sticker sticker = stickerList.get(i);

                ImageView stickerView = generator.generateStickerView(template, sticker);
                // Child order equals sticker list order, which the hit test in onTouchEvent
                // depends on.
                addView(stickerView);
            }
        }
        return !template.isOriginal();
    }

    @Override
    protected void onDetachedFromWindow() {
        onTemplateDragListener = null;
        if(template!=null) {
            // Calls release on the current template; the field itself keeps its reference.
            template.release();
        }
        super.onDetachedFromWindow();
    }
}
