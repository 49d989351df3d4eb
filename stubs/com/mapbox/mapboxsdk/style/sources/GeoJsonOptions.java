/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.style.sources;

/**
 * Options of a GeoJSON source; with no renderer they are only kept.
 */
public class GeoJsonOptions {

    private float m_tolerance;

    /**
     * Douglas-Peucker simplification tolerance of the source.
     */
    public GeoJsonOptions withTolerance(float tolerance) {
        m_tolerance = tolerance;
        return this;
    }
}
