/*
 * Holds two paints and one path for drawing an outlined circle: a black stroke paint 8 wide and a
 * gray fill paint. The getters hand out the live objects, so a change made through them, or
 * through setFillAlpha, applies to every later draw that uses them.
 */
package com.bratetia.colorsplash;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

public class CircleBrush {

    Shader placeholderShader = new Shader();

    private Paint strokePaint;
    private Paint fillPaint;
    private Path circlePath;

    public CircleBrush(){
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(8);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(Color.GRAY);
        fillPaint.setStrokeWidth(8);
        fillPaint.setStyle(Paint.Style.FILL);


        circlePath = new Path();
    }

    public Paint getFillPaint(){
        return fillPaint;
    }
    public Paint getStrokePaint(){
        return strokePaint;
    }
    public Path getPath(){
        return circlePath;
    }
    /**
     * Resetting first discards any earlier contour, so the path holds exactly one circle after
     * each call.
     */
    public void resetCircle(float x, float y, float radius, Path.Direction direction){
        circlePath.reset();
        circlePath.addCircle(x, y, radius, direction);
    }
    public void setFillAlpha(int alpha){
        fillPaint.setAlpha(alpha);
    }
}
