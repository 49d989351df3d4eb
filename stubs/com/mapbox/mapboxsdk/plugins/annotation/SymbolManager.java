/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the symbols on the map and the listeners for taps on them.
 */
public class SymbolManager {

    private final List<Symbol> m_symbols = new ArrayList<>();
    private final List<OnSymbolClickListener> m_clickListeners = new ArrayList<>();
    private Boolean m_iconAllowOverlap;

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style, String belowLayerId, GeoJsonOptions geoJsonOptions) {
    }

    /**
     * Whether icons are shown where they collide with others.
     */
    public void setIconAllowOverlap(Boolean value) {
        m_iconAllowOverlap = value;
    }

    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(options);
        m_symbols.add(symbol);
        return symbol;
    }

    public void delete(Symbol symbol) {
        m_symbols.remove(symbol);
    }

    public void addClickListener(OnSymbolClickListener listener) {
        m_clickListeners.add(listener);
    }
}
