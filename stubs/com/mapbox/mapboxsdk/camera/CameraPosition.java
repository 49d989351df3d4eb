/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {

    public final LatLng target;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
