/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * A symbol made by SymbolManager.create.
 */
public class Symbol {

    private final SymbolOptions m_options;

    Symbol(SymbolOptions options) {
        m_options = options;
    }

    public LatLng getLatLng() {
        return m_options.m_latLng;
    }

    public String getIconImage() {
        return m_options.m_iconImage;
    }
}
