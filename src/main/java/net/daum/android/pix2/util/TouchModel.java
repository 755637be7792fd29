/*
 * Tracks one touch gesture as a single mode value plus the last and current pointer positions, so
 * a caller's touch handler can decide what to do with each MotionEvent. Each gesture runs as a
 * sequence of calls on the same instance. A set call starts it, then each event goes through pre
 * (read the event and test it), the action (work out transX/transY or diff), then post (move the
 * baseline). Move, zoom, drag and control all share the oldX/oldY/newX/newY fields, so the mode
 * decides how those fields are read.
 */
package net.daum.android.pix2.util;

import android.view.MotionEvent;

public class TouchModel {
	public static final int TOUCH_NONE = 0x00;
	public static final int TOUCH_MOVE = 0x01;
	public static final int TOUCH_ZOOM = 0x02;
	public static final int TOUCH_DOWN = 0x03;
	public static final int TOUCH_DRAG = 0x04;
	public static final int TOUCH_CLICK = 0x05;
	public static final int TOUCH_CONTROL = 0x06;
	
	/**
	 * Threshold in pixels on either axis, or on the pinch distance. For example, a 21 px shift
	 * counts as movement and a 20 px shift does not.
	 */
	public static final int TOUCH_GAP = 20;
	
	private int touchMode = TOUCH_NONE;
	
	private int oldX = 0;
	private int oldY = 0;
	
	private int newX = 0;
	private int newY = 0;
	
	private float oldDist = 0;
	private float newDist = 0;
	
	public float transX = 0;
	public float transY = 0;
	
	public float diff = 0;

	public int getValue() {
		return touchMode;
	}
	public int getOldX() {
		return oldX;
	}
	public int getOldY() {
		return oldY;
	}
	public int getNewX() {
		return newX;
	}
	public int getNewY() {
		return newY;
	}
	public boolean isDown() {
		return TOUCH_DOWN == touchMode;
	}
	public void setDown(MotionEvent aEvent) {
		touchMode = TOUCH_DOWN;
		this.event = MotionEvent.obtain(aEvent); // a copy: the framework moves and recycles its own
		oldX = (int)aEvent.getX();
		oldY = (int)aEvent.getY();
	}
	public boolean isMove() {
		return TOUCH_MOVE == touchMode;
	}
	public void setMove() {
		touchMode = TOUCH_MOVE;
	}
	/**
	 * Records the new position and returns true once the gesture is already moving, or once either
	 * axis has left the down point by more than TOUCH_GAP. For example, from (100,100) to
	 * (115,125) dy is 25, so the result is true.
	 */
	public boolean preMove(MotionEvent aEvent) {
		newX = (int)aEvent.getX();
		newY = (int)aEvent.getY();
		if (touchMode == TOUCH_MOVE 
				|| Math.abs(newX - oldX) > TOUCH_GAP
				|| Math.abs(newY - oldY) > TOUCH_GAP
				) {
			return true;
		}
		return false;
	}
	/**
	 * The translation is measured from the baseline, which postMove moves forward each time. So
	 * call this only after preMove returns true, and call postMove after using transX/transY.
	 */
	public void move() {
		setMove();
		transX = (float) (newX - oldX);
		transY = (float) (newY - oldY);
	}
	/**
	 * Advancing the baseline makes the next transX/transY a per-event delta rather than a total
	 * since the down point.
	 */
	public void postMove() {
		oldX = newX;
		oldY = newY;
	}
	public boolean isZoom() {
		return TOUCH_ZOOM == touchMode;
	}
	/**
	 * Both distances take the same spacing, so a zoom() right after this yields a ratio of exactly
	 * 1.
	 */
	public void setZoom(MotionEvent aEvent) {
		touchMode = TOUCH_ZOOM;
		newDist = spacing(aEvent);
		oldDist = spacing(aEvent);
	}
	public boolean preZoom(MotionEvent aEvent) {
		newDist = spacing(aEvent);
		if (Math.abs(newDist - oldDist) > TOUCH_GAP) {
			return true;
		}
		return false;
	}
	/**
	 * Scale factor since the last postZoom. For example, a distance that grows from 200 to 250
	 * gives 1.25.
	 */
	public void zoom() {
		diff = newDist / oldDist;
	}
	public void postZoom() {
		oldDist = newDist;
	}
	
	public boolean isDrag() {
		return TOUCH_DRAG == touchMode;
	}
	public void setDrag() {
		touchMode = TOUCH_DRAG;
	}
	MotionEvent event;
	public MotionEvent getEvent() {
		return event;
	}
	/**
	 * Unlike preMove there is no TOUCH_GAP test, so every event produces a delta.
	 */
	public void preDrag(MotionEvent aEvent) {
		newX = (int)aEvent.getX();
		newY = (int)aEvent.getY();
		transX = (float) (newX - oldX);
		transY = (float) (newY - oldY);
	}
	public void postDrag(MotionEvent aEvent) {
		oldX = newX;
		oldY = newY;
	}
	public boolean isNone() {
		return touchMode == TOUCH_NONE;
	}
	public void clear() {
		touchMode = TOUCH_NONE;
	}
	
	/**
	 * Straight-line distance between pointer 0 and pointer 1, so the event must carry at least two
	 * pointers. For example, (0,0) and (30,40) give 50.
	 */
	public static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public boolean isClick() {
		return TOUCH_CLICK == touchMode;
	}
	public void setClick(MotionEvent aEvent) {
		oldX = (int)aEvent.getX();
		oldY = (int)aEvent.getY();
		touchMode = TOUCH_CLICK;
	}
	/**
	 * Returns true while the pointer stays within TOUCH_GAP of the setClick point. Once it leaves
	 * that area, the mode falls back to TOUCH_NONE and later calls no longer see a click.
	 */
	public boolean preClick(MotionEvent aEvent) {
		newX = (int)aEvent.getX();
		newY = (int)aEvent.getY();
		
		if (Math.abs(newX - oldX) > TOUCH_GAP
				|| Math.abs(newY - oldY) > TOUCH_GAP
				) {
			touchMode = TOUCH_NONE;
			return false;
		}
		return true;
	}
	public boolean isControl() {
		return TOUCH_CONTROL == touchMode;
	}
	public void setControl(MotionEvent aEvent) {
		newX = (int)aEvent.getX();
		newY = (int)aEvent.getY();
		touchMode = TOUCH_CONTROL;
	}
	/**
	 * Shifts the current sample into old before reading the event, so old and new are always the
	 * two latest samples after setControl seeded new.
	 */
	public void preControl(MotionEvent aEvent) {
		oldX = newX;
		oldY = newY;
		newX = (int)aEvent.getX();
		newY = (int)aEvent.getY();
	}
}
