/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services and
 * cannot run here. It draws no map: it keeps the camera, markers and listeners, and projects with
 * Web Mercator.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a GoogleMap, made by GoogleMap.addMarker.
 */
public class Marker {

    private final List<Marker> m_mapMarkers;
    private final MarkerOptions m_options;
    private Object m_tag;

    /**
     * @param mapMarkers the map's list of markers, which holds this one until it is removed
     */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        m_mapMarkers = mapMarkers;
        m_options = options;
    }

    public LatLng getPosition() {
        return m_options.getPosition();
    }

    public void setTag(Object tag) {
        m_tag = tag;
    }

    public Object getTag() {
        return m_tag;
    }

    public void remove() {
        m_mapMarkers.remove(this);
    }
}
