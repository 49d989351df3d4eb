/*
 * Google Maps version of the map screen. It supplies Google marker handlers, and once the map and
 * the parser's handlers both exist, it binds the handlers to the map, adds marker images, fits the
 * camera to the waypoints that have a position and redraws the markers whenever the camera stops
 * moving. Whichever of the two is ready last triggers initMap, either through onMapReady or
 * through m_tempMap in the base class.
 */
package de.alvotor.locationsaver.map;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.alvotor.markerhandler.A_Handler;
import com.alvotor.markerhandler.A_MapMarker;
import com.alvotor.markerhandler.HandlerGoogle;
import com.alvotor.markerhandler.I_SortableMapElement;
import com.alvotor.markerhandler.LatLngGoogleWrapper;

import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.R;

import java.util.List;

public class MapActivity extends A_MapActivity<GoogleMap, GoogleMap> implements OnMapReadyCallback {

    SupportMapFragment mapFragment;
    private LinearLayout m_legend;

    @Override
    protected A_Handler getMarkerHandler(List<? extends I_SortableMapElement> points, DisplayMetrics metrics) {
        return new HandlerGoogle(points, metrics);
    }

    /**
     * Needs all three handlers to exist; each is bound to this map before colours are added or
     * markers drawn.
     */
    @Override
    void initMap(final GoogleMap mMap) {

        ((HandlerGoogle) m_handlerSinglePoints).init(this, mMap);
        ((HandlerGoogle) m_handlerStartPoints).init(this, mMap);
        ((HandlerGoogle) m_handlerTrackpoints).init(this, mMap);

        // Each colour a handler may use is mapped to its drawable; the track point handler gets no
        // colour here.
        m_handlerSinglePoints.addColor(A_MapMarker.COLOR.YELLOW, R.drawable.marker_mod_yellow);
        m_handlerStartPoints.addColor(A_MapMarker.COLOR.GREEN, R.drawable.marker_mod_green);
        m_handlerSinglePoints.addColor(A_MapMarker.COLOR.RED, R.drawable.marker_mod_red);
        m_handlerStartPoints.addColor(A_MapMarker.COLOR.RED, R.drawable.marker_mod_red);

        // points at (0,0) have no position and are left out of the bounds
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPosition = false;
        for (WayPoint w : m_locations) {
            // A waypoint counts as placed when either coordinate is non-zero, so (0, 5) is
            // included but (0, 0) is not.
            if (w.getLatLng().latitude != 0 || w.getLatLng().longitude != 0) {
                Log.d("Pics", w.getLatLng().toString());
                builder.include(new LatLngGoogleWrapper(w.getLatLng()).toOtherLatLng());
                hasPosition = true;
            }
        }

        // initial camera position; with no positioned point there is nothing to fit and the
        // camera stays where it is
        if (hasPosition) {
            LatLngBounds bounds = builder.build();
            // Padding is 12% of the screen width, e.g. a screen 1080 px wide gives 129 px.
            int padding = (int) (getResources().getDisplayMetrics().widthPixels * 0.12); // offset from edges of the map in pixels
            // Passing the screen size lets the bounds be fitted without waiting for the map view's
            // own layout.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, padding);
            mMap.animateCamera(cu);
        }

        mMap.setOnCameraMoveStartedListener(null);
        // Zoom and projection are read at once, before any animation ends, so this first drawing
        // uses the current camera and the idle listener redraws once it settles.
        final float zoom = mMap.getCameraPosition().zoom;
        final Projection projection = mMap.getProjection();


        m_handlerStartPoints.updateMarkerOnMap(projection, zoom);
        m_handlerTrackpoints.updateMarkerOnMap(projection, zoom);
        m_handlerSinglePoints.updateMarkerOnMap(projection, zoom);

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The handler's map object is the map bound in init, so its camera gives the zoom
                // and projection after movement has stopped.
                float zoom = ((HandlerGoogle) m_handlerStartPoints).getMapObject().getCameraPosition().zoom;
                Projection projection = ((HandlerGoogle) m_handlerStartPoints).getMapObject().getProjection();
                m_handlerStartPoints.updateMarkerOnMap(projection, zoom);
                m_handlerSinglePoints.updateMarkerOnMap(projection, zoom);
                m_handlerTrackpoints.updateMarkerOnMap(projection, zoom);
            }
        });
        // Marker taps are wired only now, after all handlers are bound to the map.
        setOnMarkerClickListener();

    }


    @Override
    protected LinearLayout getLegendLayout() {
        return m_legend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        m_legend = findViewById(R.id.legend);
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If the parser has not built the handlers yet, the map waits in m_tempMap for initParser.
        if (m_handlerStartPoints != null && m_handlerSinglePoints != null && m_handlerTrackpoints != null) {
            initMap(googleMap);
        } else {
            m_tempMap = googleMap;
        }
    }

}
