/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services and
 * cannot run here. It draws no map: it keeps the camera, markers and listeners, and projects with
 * Web Mercator.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng m_position;
    private BitmapDescriptor m_icon;
    private String m_title;

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        m_icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        m_title = title;
        return this;
    }

    public LatLng getPosition() {
        return m_position;
    }
}
