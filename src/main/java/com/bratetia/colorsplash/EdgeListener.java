/*
 * Callback that reports which one of four edges was hit.
 */
package com.bratetia.colorsplash;

public interface EdgeListener {
    public enum Edge { TOP, BOTTOM, LEFT, RIGHT }
    void onEdgeHit(Edge edge);
}
