/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * A loaded style, holding the images added to it by name.
 */
public class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final Map<String, Bitmap> m_images = new HashMap<>();

    Style() {
    }

    /**
     * Adds the image, replacing one of the same name.
     */
    public void addImage(String name, Bitmap image) {
        m_images.put(name, image);
    }

    /**
     * @return null if there is no image of that name
     */
    public Bitmap getImage(String id) {
        return m_images.get(id);
    }
}
