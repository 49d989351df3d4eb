/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolClickListener {

    /**
     * @return true if the click was handled; the listeners after it are then not called
     */
    boolean onAnnotationClick(Symbol symbol);
}
