/*
 * Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services and
 * cannot run here. It draws no map: it keeps the camera, markers and listeners, and projects with
 * Web Mercator.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment: its camera, the markers on it and its listeners. The camera
 * starts at zoom 0 over (0, 0).
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final View m_view;
    private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), 0);
    private final List<Marker> m_markers = new ArrayList<>();
    private OnMarkerClickListener m_onMarkerClickListener;
    private OnCameraIdleListener m_onCameraIdleListener;
    private OnCameraMoveStartedListener m_onCameraMoveStartedListener;

    GoogleMap(View view) {
        m_view = view;
    }

    /**
     * Moves the camera at once, then calls the idle listener on the main looper.
     */
    public void animateCamera(CameraUpdate update) {
        if (m_onCameraMoveStartedListener != null) {
            m_onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        m_camera = update.getCameraPosition(getMetrics().density);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_onCameraIdleListener != null) {
                    m_onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return m_camera;
    }

    /**
     * The projection of the camera as it is now, over the map view (over the screen while the
     * view is not laid out).
     */
    public Projection getProjection() {
        DisplayMetrics metrics = getMetrics();
        return new Projection(m_camera,
                m_view.getWidth() > 0 ? m_view.getWidth() : metrics.widthPixels,
                m_view.getHeight() > 0 ? m_view.getHeight() : metrics.heightPixels,
                metrics.density);
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        m_onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        m_onCameraIdleListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(m_markers, options);
        m_markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        m_onMarkerClickListener = listener;
    }

    private DisplayMetrics getMetrics() {
        return m_view.getResources().getDisplayMetrics();
    }
}
