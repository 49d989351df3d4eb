package com.alvotor.markerhandler;

import android.graphics.PointF;

/**
 * Projects positions onto the pixels of a width x height bitmap with the Mercator projection. The
 * box between the north-west and south-east borders is scaled to fill the bitmap along one axis,
 * keeping its proportions.
 */
public class MercatorProjection {

    private final int m_width;
    private final int m_height;
    private LatLng m_northWest;
    private LatLng m_southEast;
    private boolean m_centered;

    public MercatorProjection(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public MercatorProjection withNorthWestBorder(LatLng northWest) {
        m_northWest = northWest;
        return this;
    }

    public MercatorProjection withEastSouthBorder(LatLng southEast) {
        m_southEast = southEast;
        return this;
    }

    /**
     * Centres the box in the bitmap along the axis it does not fill. Without it, the box starts at
     * the top left corner.
     */
    public MercatorProjection center() {
        m_centered = true;
        return this;
    }

    /**
     * @return the pixel of the bitmap at which the position lies
     */
    public PointF toScreenLocation(LatLng position) {
        double left = x(m_northWest.longitude);
        double top = y(m_northWest.latitude);
        double boxWidth = x(m_southEast.longitude) - left;
        double boxHeight = y(m_southEast.latitude) - top;
        double scale = Math.min(m_width / boxWidth, m_height / boxHeight);
        double offsetX = m_centered ? (m_width - boxWidth * scale) / 2 : 0;
        double offsetY = m_centered ? (m_height - boxHeight * scale) / 2 : 0;
        return new PointF((float) ((x(position.longitude) - left) * scale + offsetX),
                (float) ((y(position.latitude) - top) * scale + offsetY));
    }

    /**
     * Mercator x of a longitude, from 0 at 180 degrees west to 1 at 180 degrees east.
     */
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Mercator y of a latitude, growing southwards, 0.5 at the equator.
     */
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
