package com.bratetia.colorsplash;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One finished stroke: its points in bitmap coordinates, its fill key (-1 colour, -2 gray, else an
 * ARGB colour), its alpha and its width.
 */
public class PointPathScaler extends ViewBase {

    ArrayList<PointF> points;
    int fillKey;
    int alpha;
    float width;

    public PointPathScaler(ArrayList<PointF> points, int key, float width, int alpha) {
        this.points = points;
        fillKey = key;
        this.width = width;
        this.alpha = alpha;
    }

    /**
     * The stroke's path with every point multiplied by ratio.
     */
    public Path toScaledPath(float ratio) {
        // Coordinates are multiplied by ratio. For example, ratio 2 maps (10, 5) to (20, 10),
        // replaying a stroke on a bitmap twice as wide.
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            // The first point starts the path and later points join it with straight lines. An
            // empty list gives an empty path.
            if (i == 0)
                path.moveTo(p.x * ratio, p.y * ratio);
            else
                path.lineTo(p.x * ratio, p.y * ratio);
        }
        return path;
    }
}
