/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services and
 * cannot run here. It draws no map: it keeps the camera, markers and listeners, and projects with
 * Web Mercator.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator at the camera's zoom: the world is 256 dp wide at zoom 0 and doubles with each
 * zoom level; the camera's target lies at the centre of the view.
 */
public class Projection {

    static final int TILE_SIZE_DP = 256;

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

    public Point toScreenLocation(LatLng location) {
        double worldSize = TILE_SIZE_DP * m_density * Math.pow(2, m_camera.zoom);
        return new Point(
                (int) Math.round((x(location.longitude) - x(m_camera.target.longitude)) * worldSize + m_width / 2.0),
                (int) Math.round((y(location.latitude) - y(m_camera.target.latitude)) * worldSize + m_height / 2.0));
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
