/*
 * Copies latitude and longitude unchanged into Mapbox's own LatLng, which HandlerMapbox passes to
 * its projection and symbols.
 */
package com.alvotor.markerhandler;

/**
 * Turns a position into the Mapbox LatLng.
 */
public class LatLngMapboxWrapper {

    private final LatLng m_latLng;

    public LatLngMapboxWrapper(LatLng latLng) {
        m_latLng = latLng;
    }

    public com.mapbox.mapboxsdk.geometry.LatLng toOtherLatLng() {
        return new com.mapbox.mapboxsdk.geometry.LatLng(m_latLng.latitude, m_latLng.longitude);
    }
}
