package com.alvotor.markerhandler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Draws the elements onto a canvas under a MercatorProjection: lines from each element to the
 * next, and a point for each marker, in the active colour. Colours are added as ARGB values; a
 * colour that was not added is drawn in its own ARGB.
 */
public class HandlerCanvas extends A_Handler<MercatorProjection> {

    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private Canvas m_canvas;
    private MercatorProjection m_projection;
    private int m_pointRadius;

    public HandlerCanvas(List<? extends I_SortableMapElement> elements, DisplayMetrics metrics) {
        super(elements, metrics);
    }

    public void init(Context context, Canvas canvas) {
        m_context = context;
        m_canvas = canvas;
    }

    /**
     * Radius in pixels of the points drawn from now on; the lines are half as wide.
     */
    public void setPointRadius(int radius) {
        m_pointRadius = radius;
    }

    /**
     * Draws later, on the main looper, so that the caller has its bitmap back before anything is
     * drawn into it or any map-changed listener runs.
     */
    @Override
    public void updateMarkerOnMap(final MercatorProjection projection, final float zoom) {
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                m_projection = projection;
                HandlerCanvas.super.updateMarkerOnMap(projection, zoom);
            }
        });
    }

    /**
     * Draws a point for the element in the given colour at the current point radius, under the
     * projection of the last update; the map-changed listeners use it to mark single elements.
     *
     * @param id the marker's name; a drawn point cannot be looked up again, so it is not kept
     */
    public void addElementWithId(I_SortableMapElement element, String id, A_MapMarker.COLOR color) {
        drawPoint(m_projection.toScreenLocation(element.getLatLng()), color);
    }

    /**
     * Draws the lines from each element to the next first, so the points lie on top of them.
     */
    @Override
    protected void placeMarkers(MercatorProjection projection, List<List<I_SortableMapElement>> groups) {
        Paint paint = getPaint(getActiveColor());
        paint.setStrokeWidth(m_pointRadius / 2f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        PointF previous = null;
        for (I_SortableMapElement element : m_elements) {
            PointF pixel = projection.toScreenLocation(element.getLatLng());
            if (previous != null) {
                m_canvas.drawLine(previous.x, previous.y, pixel.x, pixel.y, paint);
            }
            previous = pixel;
        }
        super.placeMarkers(projection, groups);
    }

    @Override
    protected PointF toPixel(MercatorProjection projection, LatLng position) {
        return projection.toScreenLocation(position);
    }

    /**
     * Draws a point; the text is not drawn on a thumbnail.
     */
    @Override
    protected A_MapMarker placeMarker(MercatorProjection projection, List<I_SortableMapElement> elements, A_MapMarker.COLOR color, String text) {
        drawPoint(projection.toScreenLocation(elements.get(0).getLatLng()), color);
        return new A_MapMarker(elements, color) {
            @Override
            void remove() {
                // what is drawn stays drawn
            }
        };
    }

    private void drawPoint(PointF pixel, A_MapMarker.COLOR color) {
        m_canvas.drawCircle(pixel.x, pixel.y, m_pointRadius, getPaint(color));
    }

    private Paint getPaint(A_MapMarker.COLOR color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(m_colors.containsKey(color) ? m_colors.get(color) : color.m_argb);
        return paint;
    }
}
