/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * The box around the included positions, ignoring the 180th meridian.
 */
public class LatLngBounds {

    private final double m_north;
    private final double m_south;
    private final double m_east;
    private final double m_west;

    LatLngBounds(double north, double east, double south, double west) {
        m_north = north;
        m_east = east;
        m_south = south;
        m_west = west;
    }

    public double getLatNorth() {
        return m_north;
    }

    public double getLatSouth() {
        return m_south;
    }

    public double getLonEast() {
        return m_east;
    }

    public double getLonWest() {
        return m_west;
    }

    public static final class Builder {

        private final List<LatLng> m_latLngs = new ArrayList<>();

        public Builder include(LatLng latLng) {
            m_latLngs.add(latLng);
            return this;
        }

        /**
         * @throws IllegalStateException with fewer than two positions, as the SDK refuses them
         */
        public LatLngBounds build() {
            if (m_latLngs.size() < 2) {
                throw new IllegalStateException("Cannot create a LatLngBounds from " + m_latLngs.size() + " items");
            }
            double north = -90, south = 90, east = -180, west = 180;
            for (LatLng latLng : m_latLngs) {
                north = Math.max(north, latLng.getLatitude());
                south = Math.min(south, latLng.getLatitude());
                east = Math.max(east, latLng.getLongitude());
                west = Math.min(west, latLng.getLongitude());
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
