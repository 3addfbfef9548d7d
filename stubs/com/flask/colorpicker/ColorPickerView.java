// Replacement for the colour picker library's view: a wheel of colour swatches, the initial colour
// in the middle and, around it, density hues on three rings from pale to full colour. A tap
// selects the nearest swatch, which is drawn outlined.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private static final int RINGS = 3;

    private final Integer[] colors;
    private final WHEEL_TYPE type;
    private final int density;
    private int selected;
    private final OnColorSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, int initialColor, WHEEL_TYPE type, int density, OnColorSelectedListener listener) {
        super(context);
        this.type = type;
        this.density = density;
        this.listener = listener;
        colors = new Integer[1 + RINGS * density];
        colors[0] = initialColor;
        for (int ring = 1; ring <= RINGS; ring++) {
            for (int i = 0; i < density; i++) {
                colors[index(ring, i)] = Color.HSVToColor(new float[] {360f * i / density, (float) ring / RINGS, 1f});
            }
        }
    }

    private int index(int ring, int i) {
        return ring == 0 ? 0 : 1 + (ring - 1) * density + i;
    }

    private float spacing() {
        return Math.min(getWidth(), getHeight()) / (2f * RINGS + 2);
    }

    private float x(int ring, int i) {
        return getWidth() / 2f + ring * spacing() * (float) Math.cos(2 * Math.PI * i / density);
    }

    private float y(int ring, int i) {
        return getHeight() / 2f + ring * spacing() * (float) Math.sin(2 * Math.PI * i / density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int ring = 0; ring <= RINGS; ring++) {
            for (int i = 0; i < (ring == 0 ? 1 : density); i++) {
                // A flower's petals grow towards the rim; a circle's swatches are all one size.
                float radius = spacing() * (type == WHEEL_TYPE.FLOWER ? 0.3f + 0.1f * ring : 0.45f);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colors[index(ring, i)]);
                canvas.drawCircle(x(ring, i), y(ring, i), radius, paint);
                if (index(ring, i) == selected) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(radius / 4);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(x(ring, i), y(ring, i), radius, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float best = Float.MAX_VALUE;
            for (int ring = 0; ring <= RINGS; ring++) {
                for (int i = 0; i < (ring == 0 ? 1 : density); i++) {
                    float d = (float) Math.hypot(event.getX() - x(ring, i), event.getY() - y(ring, i));
                    if (d < best) {
                        best = d;
                        selected = index(ring, i);
                    }
                }
            }
            listener.onColorSelected(colors[selected]);
            invalidate();
        }
        return true;
    }

    public int getSelectedColor() {
        return colors[selected];
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
