// Stand-in for TileView 2.x (com.qozix.tileview) CompositePathView, written from this app's calls: only its DrawablePath.
package com.qozix.tileview.paths;

import android.graphics.Paint;

import java.util.List;

public class CompositePathView {
    /** A polyline in map coordinates ({x, y} pairs) and the paint HDTileView draws it with. */
    public static class DrawablePath {
        public final List<double[]> points;
        public final Paint paint;

        public DrawablePath(List<double[]> points, Paint paint) {
            this.points = points;
            this.paint = paint;
        }
    }
}
