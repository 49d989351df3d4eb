/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Web Mercator at the camera's zoom: the world is 512 dp wide at zoom 0 (Mapbox's tile size) and
 * doubles with each zoom level; the camera's target lies at the centre of the view.
 */
public class Projection {

    static final int TILE_SIZE_DP = 512;

    private final CameraPosition m_camera;
    private final int m_width;
    private final int m_height;
    private final float m_density;

    Projection(CameraPosition camera, int width, int height, float density) {
        m_camera = camera;
        m_width = width;
        m_height = height;
        m_density = density;
    }

    public PointF toScreenLocation(LatLng location) {
        double worldSize = TILE_SIZE_DP * m_density * Math.pow(2, m_camera.zoom);
        return new PointF(
                (float) ((x(location.getLongitude()) - x(m_camera.target.getLongitude())) * worldSize + m_width / 2.0),
                (float) ((y(location.getLatitude()) - y(m_camera.target.getLatitude())) * worldSize + m_height / 2.0));
    }

    /**
     * Web Mercator x of a longitude, from 0 at 180 degrees west to 1 at 180 degrees east.
     */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Web Mercator y of a latitude, growing southwards, 0.5 at the equator.
     */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * The latitude of a Web Mercator y.
     */
    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
