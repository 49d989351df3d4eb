/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services and
 * cannot run here. It draws no map: it keeps the camera, markers and listeners, and projects with
 * Web Mercator.
 */
package com.google.android.gms.maps.model;

/**
 * The box from southwest to northeast, ignoring the 180th meridian.
 */
public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {

        private double m_south = Double.POSITIVE_INFINITY;
        private double m_west = Double.POSITIVE_INFINITY;
        private double m_north = Double.NEGATIVE_INFINITY;
        private double m_east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            m_south = Math.min(m_south, point.latitude);
            m_west = Math.min(m_west, point.longitude);
            m_north = Math.max(m_north, point.latitude);
            m_east = Math.max(m_east, point.longitude);
            return this;
        }

        /**
         * @throws IllegalStateException if no point was included, as in the SDK
         */
        public LatLngBounds build() {
            if (m_south == Double.POSITIVE_INFINITY) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(m_south, m_west), new LatLng(m_north, m_east));
        }
    }
}
