/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class SymbolOptions {

    LatLng m_latLng;
    String m_iconImage;
    Float m_iconSize;
    String m_textField;

    public SymbolOptions withLatLng(LatLng latLng) {
        m_latLng = latLng;
        return this;
    }

    /**
     * @param iconImage the name of an image added to the style
     */
    public SymbolOptions withIconImage(String iconImage) {
        m_iconImage = iconImage;
        return this;
    }

    /**
     * @param iconSize scale of the icon, 1 for its own size
     */
    public SymbolOptions withIconSize(Float iconSize) {
        m_iconSize = iconSize;
        return this;
    }

    public SymbolOptions withTextField(String textField) {
        m_textField = textField;
        return this;
    }
}
