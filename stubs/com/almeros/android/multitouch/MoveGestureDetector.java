// Replacement for the move gesture detector library: a two-finger pan. It begins when a second
// pointer goes down, reports on each move how far the pointers' focus (their average position)
// moved, and ends when fewer than two pointers remain.
package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final SimpleOnMoveGestureListener listener;
    private boolean inProgress;
    private float focusX, focusY;
    private float deltaX, deltaY;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A lifting pointer still counts in its own event: leave it out of the focus.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int remaining = event.getPointerCount() - (skip >= 0 ? 1 : 0);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) remaining = 0;

        if (inProgress && remaining < 2) {
            inProgress = false;
            listener.onMoveEnd(this);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            if (remaining >= 2) {
                setFocus(event, skip);
                deltaX = 0;
                deltaY = 0;
                if (!inProgress) inProgress = listener.onMoveBegin(this);
            }
        } else if (action == MotionEvent.ACTION_MOVE && inProgress) {
            float x = focusX, y = focusY;
            setFocus(event, -1);
            deltaX = focusX - x;
            deltaY = focusY - y;
            // A move the listener does not take is added to the next one.
            if (!listener.onMove(this)) {
                focusX = x;
                focusY = y;
            }
        }
        return true;
    }

    private void setFocus(MotionEvent event, int skip) {
        float sumX = 0, sumY = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            n++;
        }
        focusX = sumX / n;
        focusY = sumY / n;
    }

    public PointF getFocusDelta() {
        return new PointF(deltaX, deltaY);
    }
}
