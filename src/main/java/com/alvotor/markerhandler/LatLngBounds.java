package com.alvotor.markerhandler;

/**
 * The smallest box holding every included position, ignoring the 180th meridian.
 */
public class LatLngBounds {

    /**
     * Web Mercator reaches this far north and south, so the default box is the whole world.
     */
    private static final double MAX_LATITUDE = 85.05112878;
    /**
     * addPadding widens the box by this fraction of its size on each side.
     */
    private static final double PADDING_FRACTION = 0.1;
    /**
     * The least padding in degrees (about 100 m), so a box around one position still has an area.
     */
    private static final double MIN_PADDING = 0.001;

    private boolean m_empty = true;
    private double m_north;
    private double m_south;
    private double m_west;
    private double m_east;

    public void include(LatLng position) {
        if (m_empty) {
            m_north = m_south = position.latitude;
            m_west = m_east = position.longitude;
            m_empty = false;
            return;
        }
        m_north = Math.max(m_north, position.latitude);
        m_south = Math.min(m_south, position.latitude);
        m_west = Math.min(m_west, position.longitude);
        m_east = Math.max(m_east, position.longitude);
    }

    /**
     * Sets the whole world as the box if nothing was included.
     *
     * @return true if the default box was set
     */
    public boolean setDefaultLatLng() {
        if (!m_empty) {
            return false;
        }
        m_north = MAX_LATITUDE;
        m_south = -MAX_LATITUDE;
        m_west = -180;
        m_east = 180;
        return true;
    }

    /**
     * Widens the box on each side, so positions on its border are not drawn on the bitmap's edge.
     */
    public void addPadding() {
        double latPadding = Math.max((m_north - m_south) * PADDING_FRACTION, MIN_PADDING);
        double lngPadding = Math.max((m_east - m_west) * PADDING_FRACTION, MIN_PADDING);
        m_north += latPadding;
        m_south -= latPadding;
        m_west -= lngPadding;
        m_east += lngPadding;
    }

    public LatLng getNorthWest() {
        return new LatLng(m_north, m_west);
    }

    public LatLng getSouthEast() {
        return new LatLng(m_south, m_east);
    }
}
