// Stand-in for the maker's tile-map library (com.calvonex.frame.tileview), written from this app's calls.
package com.calvonex.frame.tileview;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvonex.frame.tileview.effect.locate.MarkerLocateFactory;
import com.qozix.tileview.paths.CompositePathView;

import java.util.ArrayList;
import java.util.List;

/** Map of width x height px cut in 1240-px tiles "$prefix/${col}_${row}.png"; children sit at map coordinates times the scale, panned by scrolling. */
public class HDTileView extends FrameLayout {
    private static final int TILE = 1240;

    public interface MarkerTapListener {
        void onMarkerTap(View view, int x, int y);
    }

    public static class Marker {
        private final View markerView;
        private final double x, y;
        private boolean located;

        Marker(View markerView, double x, double y) {
            this.markerView = markerView;
            this.x = x;
            this.y = y;
        }

        public View getMarkerView() { return markerView; }

        public boolean isLocated() { return located; }
    }

    private final List<ImageView> tiles = new ArrayList<>();
    private final List<Rect> tileRects = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<CompositePathView.DrawablePath> paths = new ArrayList<>();
    private final Paint defaultPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector panDetector;
    private int mapWidth, mapHeight;
    private float scale, minScale;
    private boolean fullScreenMin;
    private float maxMarkerScaleLevel = 1f, minMarkerScaleLevel = 1f;
    private int defaultMarkerResId, animationDuration = 400;
    private MarkerLocateFactory locateFactory;
    private MarkerTapListener tapListener;
    private double[] pendingCenter;
    private final TextView label;   // name over the marker located by point
    private double labelX, labelY;

    public HDTileView(Context context) {
        super(context);
        defaultPathPaint.setStyle(Paint.Style.STROKE);
        label = new TextView(context);
        label.setBackgroundColor(0xCCFFFFFF);
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollBy((int) dx, (int) dy);
                return true;
            }
        });
    }

    /** scale: start scale; snapLevel and flag are not used here. */
    public void init(float scale, float snapLevel, int width, int height, String tilePrefix, boolean flag) {
        this.scale = scale;
        mapWidth = width;
        mapHeight = height;
        for (int row = 0; row * TILE < height; row++) {
            for (int col = 0; col * TILE < width; col++) {
                ImageView tile = new ImageView(getContext());
                tile.setScaleType(ImageView.ScaleType.FIT_XY);
                tiles.add(tile);
                tileRects.add(new Rect(col * TILE, row * TILE, Math.min(width, (col + 1) * TILE), Math.min(height, (row + 1) * TILE)));
                addView(tile);
                Glide.with(getContext()).load(tilePrefix + "/" + col + "_" + row + ".png").into(tile);
            }
        }
    }

    /** The smallest scale makes the map cover the whole view. */
    public void setMinimumScaleFullScreen() {
        fullScreenMin = true;
        requestLayout();
    }

    public void setdefaultMakerResId(int resId) { defaultMarkerResId = resId; }

    public float getMaxMarkerScaleLevel() { return maxMarkerScaleLevel; }

    public void setMaxMarkerScaleLevel(float level) {
        maxMarkerScaleLevel = level;
        requestLayout();
    }

    public float getMinMarkerScaleLevel() { return minMarkerScaleLevel; }

    public void setMinMarkerScaleLevel(float level) {
        minMarkerScaleLevel = level;
        requestLayout();
    }

    /** Markers are not animated while zooming in this stand-in. */
    public void showMarkerZoomAnimation(boolean show) {}

    public void setMarkerLocatedEffect(MarkerLocateFactory factory) { locateFactory = factory; }

    public void setMarkerTapListener(MarkerTapListener listener) { tapListener = listener; }

    public void setAnimationDuration(int duration) { animationDuration = duration; }

    public void setScale(float scale) {
        this.scale = Math.max(scale, minScale);
        requestLayout();
    }

    public View placeMarkerWithScale(String url, double x, double y, Object tag) {
        ImageView view = addMarker(x, y, tag);
        loadMarkerImg(view, url);
        return view;
    }

    public View placeMarkerWithScale(String url, int x, int y, Object tag) {
        return placeMarkerWithScale(url, (double) x, (double) y, tag);
    }

    public View placeMarkerWithScale(int resId, int x, int y, Object tag) {
        ImageView view = addMarker(x, y, tag);
        view.setImageResource(resId);
        return view;
    }

    private ImageView addMarker(double x, double y, Object tag) {
        ImageView view = new ImageView(getContext());
        view.setTag(tag);
        Marker marker = new Marker(view, x, y);
        view.setOnClickListener(v -> {
            if (tapListener != null) tapListener.onMarkerTap(v, (int) marker.x, (int) marker.y);
        });
        markers.add(marker);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public List<Marker> getAllMarkers() { return markers; }

    public void updateMarkerImg(View markerView, String url) {
        loadMarkerImg((ImageView) markerView, url);
    }

    /** Not a ViewTarget: the marker view's tag belongs to the caller. */
    private void loadMarkerImg(ImageView view, String url) {
        Glide.with(getContext()).load(url).apply(RequestOptions.placeholderOf(defaultMarkerResId)).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadStarted(Drawable placeholder) { view.setImageDrawable(placeholder); }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) { view.setImageDrawable(resource); }
        });
    }

    public void remmoveAllMarkers() {
        for (Marker m : markers) removeView(m.markerView);
        markers.clear();
    }

    /** Marks the markers at (x, y) located, runs the locate effect on them, shows name over them and slides there; flag is not used. */
    public void locateByMarkerPoint(double x, double y, String name, boolean flag) {
        clearMarkerAnimation();
        for (Marker m : markers) if (m.x == x && m.y == y) locate(m);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setText(name);
        labelX = x;
        labelY = y;
        slideToAndCenter(x, y);
    }

    public void locateByMarkerPoint(int x, int y, String name, boolean flag) {
        locateByMarkerPoint((double) x, (double) y, name, flag);
    }

    /** Locates the markers at these points and centres on their middle. */
    public void locateByMultiMarkerPoint(List<Point> points) {
        clearMarkerAnimation();
        double sx = 0, sy = 0;
        for (Point p : points) {
            for (Marker m : markers) if ((int) m.x == p.x && (int) m.y == p.y) locate(m);
            sx += p.x;
            sy += p.y;
        }
        if (!points.isEmpty()) slideToAndCenter(sx / points.size(), sy / points.size());
    }

    private void locate(Marker m) {
        m.located = true;
        m.markerView.bringToFront();
        if (locateFactory != null) locateFactory.getLocateEffect().onLocated(m.markerView);
    }

    public void clearMarkerAnimation() {
        removeView(label);
        for (Marker m : markers) {
            m.located = false;
            m.markerView.clearAnimation();
        }
    }

    /** Scrolls so that map point (x, y) is in the middle of the view. */
    public void slideToAndCenter(double x, double y) {
        if (getWidth() == 0) {
            pendingCenter = new double[]{x, y};
            return;
        }
        int tx = (int) Math.round(x * scale) - getWidth() / 2, ty = (int) Math.round(y * scale) - getHeight() / 2;
        ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("scrollX", tx), PropertyValuesHolder.ofInt("scrollY", ty))
                .setDuration(animationDuration).start();
    }

    public Paint getDefaultPathPaint() { return defaultPathPaint; }

    /** points: {x, y} in map coordinates. */
    public CompositePathView.DrawablePath drawPath(List<double[]> points, Paint paint) {
        CompositePathView.DrawablePath path = new CompositePathView.DrawablePath(points, paint);
        paths.add(path);
        invalidate();
        return path;
    }

    public void removePath(CompositePathView.DrawablePath path) {
        paths.remove(path);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, Math.round(mapWidth * scale) - getWidth());
        int maxY = Math.max(0, Math.round(mapHeight * scale) - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return panDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(w, h);
        if (fullScreenMin && mapWidth > 0) minScale = Math.max((float) w / mapWidth, (float) h / mapHeight);
        scale = Math.max(scale, minScale);
        for (int i = 0; i < tiles.size(); i++) {
            Rect r = tileRects.get(i);
            tiles.get(i).measure(exactly(Math.round(r.right * scale) - Math.round(r.left * scale)),
                    exactly(Math.round(r.bottom * scale) - Math.round(r.top * scale)));
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (Marker m : markers) m.markerView.measure(unspecified, unspecified);
        label.measure(unspecified, unspecified);
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < tiles.size(); i++) {
            ImageView tile = tiles.get(i);
            Rect rect = tileRects.get(i);
            int left = Math.round(rect.left * scale), top = Math.round(rect.top * scale);
            tile.layout(left, top, left + tile.getMeasuredWidth(), top + tile.getMeasuredHeight());
        }
        // marker: bottom centre on its point, size follows the scale within the marker scale levels
        float markerScale = Math.max(minMarkerScaleLevel, Math.min(maxMarkerScaleLevel, scale));
        for (Marker m : markers) {
            View v = m.markerView;
            int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
            int left = (int) Math.round(m.x * scale) - w / 2, top = (int) Math.round(m.y * scale) - h;
            v.layout(left, top, left + w, top + h);
            v.setPivotX(w / 2f);
            v.setPivotY(h);
            v.setScaleX(markerScale);
            v.setScaleY(markerScale);
        }
        if (label.getParent() == this) {
            int left = (int) Math.round(labelX * scale) - label.getMeasuredWidth() / 2, bottom = (int) Math.round(labelY * scale);
            for (Marker m : markers) if (m.located) bottom = Math.min(bottom, m.markerView.getBottom() - Math.round(m.markerView.getMeasuredHeight() * markerScale));
            label.layout(left, bottom - label.getMeasuredHeight(), left + label.getMeasuredWidth(), bottom);
        }
        if (pendingCenter != null && getWidth() > 0) {
            scrollTo((int) Math.round(pendingCenter[0] * scale) - getWidth() / 2, (int) Math.round(pendingCenter[1] * scale) - getHeight() / 2);
            pendingCenter = null;
        } else {
            scrollTo(getScrollX(), getScrollY());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (CompositePathView.DrawablePath p : paths) {
            Path path = new Path();
            for (int i = 0; i < p.points.size(); i++) {
                float x = (float) (p.points.get(i)[0] * scale), y = (float) (p.points.get(i)[1] * scale);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            canvas.drawPath(path, p.paint);
        }
    }
}
