/*
 * Turns touch input into panning, pinch zoom, double-tap zoom and tap callbacks on top of
 * ImageViewTouchBase. onTouchEvent runs a small state machine (NONE, DRAG, ZOOM). It passes events
 * to a GestureDetector only while not zooming, and the inner GestureListener pans on scroll and
 * fling and steps the zoom on double tap. Pinch zoom is computed in onScale from the finger
 * spacing recorded when the second finger went down. onScale, the double-tap handler and the
 * onZoom callback all update mCurrentScaleFactor so it stays in step.
 */
package com.aldadex.general.mapView;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    /* Touch tracking */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Pixel distance used both as the minimum finger spacing that starts a pinch and as the limit
     * that tells a tap from a drag.
     */
    protected static final float MIN_DIST = (float) 10;
    /**
     * Lower clamp while a gesture runs, so a pinch can briefly go below 1; lifting the finger then
     * snaps the scale back to 1.
     */
    static final float MIN_ZOOM = 0.9f;
    float oldDist;

    private PointF tapPoint;

    /* Gesture tracking */
    protected GestureDetector mGestureDetector;
    protected GestureListener mGestureListener;
    protected int mTouchSlop;

    /* Zooming in on stuff */
    protected float mCurrentScaleFactor;
    protected int mDoubleTapDirection;
    protected float mScaleFactor = 2f;
    /**
     * Stays -1 until the first double tap, which stores the scale at that moment as the base for
     * the double-tap step size.
     */
    protected float begScale = -1;

    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Scale at the moment the second finger went down; onScale adds the pinch change to this
     * value.
     */
    float oldTargetScale = 0;

    private int touchState = NONE;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        mTouchSlop = ViewConfiguration.getTouchSlop();

        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);

        mCurrentScaleFactor = 1f;
        mDoubleTapDirection = 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Skipping the detector during a pinch keeps double tap and scroll from firing while two
        // fingers move.
        if(touchState != ZOOM){
            mGestureDetector.onTouchEvent(event);
        }

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                start.set(event.getX(), event.getY());
                touchState = DRAG;
                tapPoint = new PointF(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the baseline spacing and scale for onScale; a pinch only starts when the
                // fingers are more than 10 pixels apart, which keeps the ratio in onScale from
                // dividing by a near-zero distance.
                oldDist = spacing(event);
                oldTargetScale = this.getScale();

                if (oldDist > MIN_DIST) {
                    touchState = ZOOM;
                    // The zoom pivot is fixed at this first midpoint and is not updated while the
                    // fingers move.
                    midPoint(mid, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchState = NONE;

                if(this.getScale() < 1){
                    zoomTo(1,50);
                }

                // Counts as a tap only if the finger lifted within 10 pixels of its down point on
                // both axes.
                if(Math.abs(event.getX() - tapPoint.x) < MIN_DIST && Math.abs(event.getY() - tapPoint.y) < MIN_DIST){
                    userDidClickAtProcess(new PointF(event.getX(), event.getY()));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchState = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == ZOOM) {
                    onScale(event);
                }
                break;
        }
        // Returning true consumes every event, so the view keeps receiving MOVE and UP for the
        // gesture.
        return true;
    }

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

    public boolean onScale(MotionEvent event){
        boolean result = false;

        float newDist = spacing(event);

        // Example: oldDist 100, newDist 80 and oldTargetScale 2 give a ratio of 0.8, then (0.8 -
        // 1) * 4 + 2 = 1.2; newDist 150 gives 0.5 + 2 = 2.5. Pinching in counts four times as
        // strongly as spreading, and the result is clamped to MIN_ZOOM..getMaxZoom().
        float targetScale = newDist / oldDist;

        if (newDist > MIN_DIST) {
            if(targetScale < 1){
                targetScale = (targetScale - 1)*4 + oldTargetScale;
            }
            else{
                targetScale = (targetScale - 1) + oldTargetScale;
            }

            targetScale = Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM));

            this.zoomTo(targetScale,mid.x,mid.y);
            mCurrentScaleFactor = Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM));
            // Resetting the direction makes the next double tap zoom in again from the pinched
            // scale.
            mDoubleTapDirection = 1;
            invalidate();

            result = true;
        }

        return result;
    }
    //overide this function to get zoom change information
    @Override
    protected void onZoom(float scale) {
        super.onZoom(scale);
        // Keeps the double-tap stepping based on the scale the base class actually reached.
        mCurrentScaleFactor = scale;
    }

    protected float onDoubleTapPost(float scale, float maxZoom) {
        float result;
        // Each step is a fifth of begScale plus maxZoom. With begScale 1 and maxZoom 4 the step is
        // 1, so taps go 1, 2, 3, 4, then stay at 4 and flip direction, then return to 1.
        float zoomS = (begScale + maxZoom)/5;

        if (mDoubleTapDirection == 1) {
            if ((scale + zoomS) <= maxZoom) {
                result = scale + zoomS;
            } else {
                result = maxZoom;
                mDoubleTapDirection = -1;
            }
        } else {
            mDoubleTapDirection = 1;
            result = 1f;
        }
        return result;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if(begScale == -1){
                begScale = mCurrentScaleFactor;
            }
            float scale = getScale();
            float targetScale = onDoubleTapPost(scale, getMaxZoom());
            targetScale = Math.min(getMaxZoom(), Math.max(targetScale, MIN_ZOOM));
            mCurrentScaleFactor = targetScale;
            zoomTo(targetScale, e.getX(), e.getY(), 200);
            invalidate();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null)
                return false;

            // Panning only happens during a single-finger drag and never at scale 1. distanceX and
            // distanceY are the old position minus the new one, so they are negated to move the
            // content with the finger.
            if(touchState == DRAG && getScale() != 1){ //move picture
                scrollBy(-distanceX, -distanceY);
                invalidate();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (touchState != DRAG)
                return false;

            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            // Only flings faster than 800 pixels per second on either axis move the image. It
            // moves by half the total finger displacement, using the base class's three-argument
            // scrollBy.
            if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
                scrollBy(diffX / 2, diffY / 2, 300.0);
                invalidate();
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
