package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the two-finger rotation detector that PrjmRenderer uses (not served by a
 * registry): while two or more fingers are down, each move reports the change of the angle of
 * the line through the first two fingers, in degrees; lifting a finger ends the rotation.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener listener;
    private boolean inProgress;
    private double previousAngle;
    private float delta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    previousAngle = angle(event);
                    inProgress = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    double angle = angle(event);
                    delta = (float) (angle - previousAngle);
                    previousAngle = angle;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    listener.onRotateEnd(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Degrees turned since the last report. */
    public float getRotationDegreesDelta() {
        return delta;
    }

    private static double angle(MotionEvent event) {
        return Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
