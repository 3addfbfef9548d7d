/*
 * Turns a finger lift over a compound drawable into an edge callback and still passes the touch on
 * to the radio button. On ACTION_UP, each drawable's hit zone runs inward from the matching padded
 * edge by that drawable's bounds. The first match wins, in the order right, left, top, bottom.
 */
package com.bratetia.colorsplash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioButton;

/**
 * Radio button that reports a tap on one of its compound drawables as the edge it sits on.
 */
public class CustomRadioButton extends RadioButton {

    EdgeListener edgeListener;

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(EdgeListener listener) {
        edgeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (edgeListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Compound drawables in order left, top, right, bottom
            Drawable[] d = getCompoundDrawables();
            float x = event.getX();
            float y = event.getY();
            // Right is tested first, so a lift inside both the right and top zones reports RIGHT.
            // For example, with width 300, right padding 10 and a drawable 48 wide, any x from 242
            // up hits.
            if (d[2] != null && x >= getWidth() - getPaddingRight() - d[2].getBounds().width())
                edgeListener.onEdgeHit(EdgeListener.Edge.RIGHT);
            else if (d[0] != null && x <= getPaddingLeft() + d[0].getBounds().width())
                edgeListener.onEdgeHit(EdgeListener.Edge.LEFT);
            else if (d[1] != null && y <= getPaddingTop() + d[1].getBounds().height())
                edgeListener.onEdgeHit(EdgeListener.Edge.TOP);
            else if (d[3] != null && y >= getHeight() - getPaddingBottom() - d[3].getBounds().height())
                edgeListener.onEdgeHit(EdgeListener.Edge.BOTTOM);
        }
        // The event is never consumed here, so the normal radio-button touch handling still runs.
        return super.onTouchEvent(event);
    }
}
