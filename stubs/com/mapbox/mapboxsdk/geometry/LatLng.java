/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLng {

    private final double m_latitude;
    private final double m_longitude;

    public LatLng(double latitude, double longitude) {
        m_latitude = latitude;
        m_longitude = longitude;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public double getLongitude() {
        return m_longitude;
    }
}
