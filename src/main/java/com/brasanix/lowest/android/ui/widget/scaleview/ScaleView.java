/*
 * An ImageView that zooms under a pinch by scaling the view itself, and turns a single tap into
 * performClick so an ordinary click listener hears taps. It consumes every touch. While two or
 * more fingers are down, it stops the parent, such as a pager, from taking the gesture.
 */
package com.brasanix.lowest.android.ui.widget.scaleview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ScaleView extends ImageView {

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public ScaleView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors compound: steps of 1.5 then 2 take scale 1 to 3. There is no lower
                // or upper bound.
                setScaleX(getScaleX() * detector.getScaleFactor());
                // Y is copied from the new X, so both axes stay equal.
                setScaleY(getScaleX());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Re-evaluated on every event, so going back to one finger lets the parent intercept
        // swipes again.
        getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Returns both axes to scale 1, undoing any pinch.
     */
    public void resetView() {
        setScaleX(1);
        setScaleY(1);
    }
}
