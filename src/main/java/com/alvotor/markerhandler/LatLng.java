package com.alvotor.markerhandler;

/**
 * A position in degrees, independent of any map SDK. The wrappers turn it into the SDK's own type.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
