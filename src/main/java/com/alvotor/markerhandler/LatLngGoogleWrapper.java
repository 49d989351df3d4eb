package com.alvotor.markerhandler;

/**
 * Turns a position into the Google Maps LatLng.
 */
public class LatLngGoogleWrapper {

    private final LatLng m_latLng;

    public LatLngGoogleWrapper(LatLng latLng) {
        m_latLng = latLng;
    }

    public com.google.android.gms.maps.model.LatLng toOtherLatLng() {
        return new com.google.android.gms.maps.model.LatLng(m_latLng.latitude, m_latLng.longitude);
    }
}
