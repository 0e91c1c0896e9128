/*
 * Keeps one Matrix that a one-finger drag translates and a two-finger pinch scales about the
 * pinch's focus. Every event reaches the ScaleGestureDetector first and then the switch, which
 * follows one pointer by its id; drags are skipped while a scale is in progress. Both paths end in
 * moved(), which applies the matrix before telling the listener.
 */
package com.alnelix.flashlight;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that the user drags with one finger and zooms by pinching. The listener hears of every
 * move.
 */
public class TouchImageView extends ImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener touchImageViewListener;
    private float lastX, lastY;
    /**
     * An id rather than an index, since indexes shift as fingers lift. INVALID_POINTER_ID makes
     * findPointerIndex return -1, so moves after an up or cancel are ignored.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix takes effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Each factor is relative to the previous scale event, so post-scaling accumulates
                // the zoom.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                moved();
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Drags follow the first finger still down.
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                activePointerId = event.getPointerId(index);
                // Re-anchoring on the new finger stops the next move from jumping by the gap
                // between the fingers.
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                int pointer = event.findPointerIndex(activePointerId);
                if (pointer < 0 || scaleDetector.isInProgress()) {
                    break;
                }
                // E.g. a down at (10,10) and then a move to (60,40) translates by (50,30).
                matrix.postTranslate(event.getX(pointer) - lastX, event.getY(pointer) - lastY);
                lastX = event.getX(pointer);
                lastY = event.getY(pointer);
                moved();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    private void moved() {
        setImageMatrix(matrix);
        if (touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
    }
}
