/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox INSTANCE;

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (INSTANCE == null) {
            INSTANCE = new Mapbox();
        }
        return INSTANCE;
    }
}
