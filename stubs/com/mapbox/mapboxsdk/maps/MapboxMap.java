/*
 * Stand-in for the Mapbox Maps SDK for Android, which needs its native GL library and cannot run
 * here. It draws no map: it keeps the camera, style images, symbols and listeners, and projects
 * with Web Mercator.
 */
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: its camera, style and camera listeners. The camera starts at zoom 0 over
 * (0, 0).
 */
public class MapboxMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private static final double MAX_ZOOM = 25.5;

    private final MapView m_view;
    private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), 0);
    private final List<OnCameraIdleListener> m_onCameraIdleListeners = new ArrayList<>();

    MapboxMap(MapView view) {
        m_view = view;
    }

    /**
     * Loads an empty style and calls back with it later on the main looper.
     */
    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStyleLoaded(new Style());
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return m_camera;
    }

    /**
     * The projection of the camera as it is now.
     */
    public Projection getProjection() {
        return new Projection(m_camera, getWidth(), getHeight(), getMetrics().density);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        m_onCameraIdleListeners.add(listener);
    }

    /**
     * Moves the camera at once, then calls the idle listeners on the main looper.
     */
    public void animateCamera(CameraUpdate update) {
        m_camera = update.getCameraPosition(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnCameraIdleListener listener : new ArrayList<>(m_onCameraIdleListeners)) {
                    listener.onCameraIdle();
                }
            }
        });
    }

    /**
     * The largest zoom (at most 25.5) at which the box fits into the view less the padding
     * {left, top, right, bottom}, centred on the box.
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double west = Projection.x(bounds.getLonWest());
        double east = Projection.x(bounds.getLonEast());
        double north = Projection.y(bounds.getLatNorth());
        double south = Projection.y(bounds.getLatSouth());
        double worldSize = Projection.TILE_SIZE_DP * getMetrics().density;
        double scale = Math.min((getWidth() - padding[0] - padding[2]) / ((east - west) * worldSize),
                (getHeight() - padding[1] - padding[3]) / ((south - north) * worldSize));
        double zoom = Math.max(0, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        return new CameraPosition(new LatLng(Projection.latitude((north + south) / 2),
                (bounds.getLonWest() + bounds.getLonEast()) / 2), zoom);
    }

    /**
     * The view's width, or the screen's while the view is not laid out.
     */
    private int getWidth() {
        return m_view.getWidth() > 0 ? m_view.getWidth() : getMetrics().widthPixels;
    }

    private int getHeight() {
        return m_view.getHeight() > 0 ? m_view.getHeight() : getMetrics().heightPixels;
    }

    private DisplayMetrics getMetrics() {
        return m_view.getResources().getDisplayMetrics();
    }
}
