package com.bratetia.colorsplash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Brush preview shown while a size or opacity slider is dragged: a circle of the brush's
 * on-screen size, outlined in size mode and filled with shape's alpha in opacity mode.
 */
public class BrushView extends View {

    public boolean sizeMode = true;
    CircleBrush brush = new CircleBrush();
    // The fill paint, whose alpha the opacity slider sets
    public Paint shape = brush.getFillPaint();
    float shapeRadiusRatio;
    /**
     * Starts at 1 so that the size is drawn unscaled until the ratio is set.
     */
    float resRatio = 1f;

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Brush size in bitmap pixels
    public void setShapeRadiusRatio(float ratio) {
        // This does not redraw. The new size shows on the next setResRatio or other invalidate.
        shapeRadiusRatio = ratio;
    }

    // Bitmap to screen ratio
    public void setResRatio(float ratio) {
        resRatio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the bitmap-pixel size times resRatio. For example, size 40 at ratio
        // 1.5 gives radius 30, a circle 60 screen pixels wide.
        brush.resetCircle(getWidth() / 2f, getHeight() / 2f, shapeRadiusRatio * resRatio / 2, Path.Direction.CW);
        canvas.drawPath(brush.getPath(), sizeMode ? brush.getStrokePaint() : shape);
    }
}
