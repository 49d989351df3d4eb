/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services and
 * cannot run here. It draws no map: it keeps the camera, markers and listeners, and projects with
 * Web Mercator.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera that shows a box within a width x height view, less the padding on each side.
 */
public class CameraUpdate {

    private static final float MAX_ZOOM = 21;

    private final LatLngBounds m_bounds;
    private final int m_width;
    private final int m_height;
    private final int m_padding;

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        m_bounds = bounds;
        m_width = width;
        m_height = height;
        m_padding = padding;
    }

    /**
     * The largest zoom (at most 21) at which the box fits, centred on the box.
     */
    CameraPosition getCameraPosition(float density) {
        double west = Projection.x(m_bounds.southwest.longitude);
        double east = Projection.x(m_bounds.northeast.longitude);
        double north = Projection.y(m_bounds.northeast.latitude);
        double south = Projection.y(m_bounds.southwest.latitude);
        double worldSize = Projection.TILE_SIZE_DP * density;
        double scale = Math.min((m_width - 2 * m_padding) / ((east - west) * worldSize),
                (m_height - 2 * m_padding) / ((south - north) * worldSize));
        float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        LatLng target = new LatLng(Projection.latitude((north + south) / 2),
                (m_bounds.southwest.longitude + m_bounds.northeast.longitude) / 2);
        return new CameraPosition(target, zoom);
    }
}
