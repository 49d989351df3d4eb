/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Where the camera goes on the given map.
 */
public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
