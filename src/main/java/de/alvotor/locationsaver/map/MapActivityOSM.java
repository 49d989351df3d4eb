/*
 * Mapbox version of the map screen. It starts Mapbox with the app's key and passes every activity
 * lifecycle call on to the MapView. Once both the map and the parser's handlers exist, it loads a
 * street style, registers marker icons, binds all three handlers to one shared SymbolManager and
 * fits the camera to the waypoints. Markers are drawn after this setup and redrawn whenever the
 * camera comes to rest.
 */
package de.alvotor.locationsaver.map;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.alvotor.markerhandler.A_Handler;
import com.alvotor.markerhandler.HandlerMapbox;
import com.alvotor.markerhandler.I_SortableMapElement;
import com.alvotor.markerhandler.LatLngMapboxWrapper;

import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.R;

import java.util.List;

public class MapActivityOSM extends A_MapActivity<SymbolManager, MapboxMap> {

    private MapView mapView;
    private static final String ID_MARKER_BLUE = "markerhandler_marker";
    private LinearLayout m_legend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox has to be set up before the layout that holds the MapView is inflated.
        Mapbox.getInstance(this, getString(R.string.osm_apikey));
        setContentView(R.layout.activity_map_osm);
        mapView = findViewById(R.id.map);
        m_legend = findViewById(R.id.legend);
        // The MapView must get onCreate with the saved state, and the overrides below pass on the
        // other lifecycle calls.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap map) {
                // If the handlers are not built yet, the map is parked in m_tempMap until
                // initParser hands it back.
                if (m_handlerStartPoints != null && m_handlerSinglePoints != null && m_handlerTrackpoints != null) {
                    initMap(map);
                } else {
                    m_tempMap = map;
                }
            }
        });

    }

    @Override
    protected A_Handler getMarkerHandler(List<? extends I_SortableMapElement> points, DisplayMetrics metrics) {
        return new HandlerMapbox(points, metrics);
    }

    @Override
    void initMap(final MapboxMap map) {

        // All setup waits for the style, because the icons and the symbol manager need the loaded
        // Style.
        map.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {

                ((HandlerMapbox) m_handlerSinglePoints).registerIcons(getApplicationContext(), style, R.drawable.marker_mod_blue);
                ((HandlerMapbox) m_handlerStartPoints).registerIcons(getApplicationContext(), style, R.drawable.marker_mod_blue);
                ((HandlerMapbox) m_handlerTrackpoints).registerIcons(getApplicationContext(), style);

                // Single and start points have just registered the blue drawable, while track
                // points use the handler's default icons; the symbol source then gets a GeoJSON
                // tolerance of 0.4.
                GeoJsonOptions options = new GeoJsonOptions().withTolerance(0.4f);
                // All three handlers share one SymbolManager, and overlap is allowed so markers
                // close together are all drawn.
                SymbolManager symbolManager = new SymbolManager(mapView, map, style, null, options);
                symbolManager.setIconAllowOverlap(true);
                ((HandlerMapbox) m_handlerStartPoints).init(MapActivityOSM.this, symbolManager, map);
                ((HandlerMapbox) m_handlerTrackpoints).init(MapActivityOSM.this, symbolManager, map);
                ((HandlerMapbox) m_handlerSinglePoints).init(MapActivityOSM.this, symbolManager, map);


                // Mapbox reports zoom as a double, which is narrowed to float for the handlers.
                float zoom = (float) map.getCameraPosition().zoom;
                Projection projection = map.getProjection();

                m_handlerStartPoints.updateMarkerOnMap(projection, zoom);
                m_handlerTrackpoints.updateMarkerOnMap(projection, zoom);
                m_handlerSinglePoints.updateMarkerOnMap(projection, zoom);

                map.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {

                        float zoom = (float) map.getCameraPosition().zoom;
                        Projection projection = map.getProjection();
                        m_handlerStartPoints.updateMarkerOnMap(projection, zoom);
                        m_handlerTrackpoints.updateMarkerOnMap(projection, zoom);
                        m_handlerSinglePoints.updateMarkerOnMap(projection, zoom);
                    }
                });

                // Every waypoint goes into the bounds, including any at (0, 0).
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (WayPoint w : m_locations) {
                    builder.include(new LatLngMapboxWrapper(w.getLatLng()).toOtherLatLng());
                }

                // With two or more waypoints the camera fits their bounds with 50 px padding;
                // otherwise it centres on the first waypoint at zoom 20.
                if (m_locations.size() > 1) {
                    int padding = 50; // offset from edges of the map in pixels
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                    map.animateCamera(cu);
                } else {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLngMapboxWrapper(m_locations.get(0).getLatLng()).toOtherLatLng(), 20);
                    map.animateCamera(cu);
                }
                // Marker taps are wired only once the handlers are bound, inside the style
                // callback.
                setOnMarkerClickListener();
            }
        });
    }

    @Override
    protected LinearLayout getLegendLayout() {
        return m_legend;
    }


    @Override
    protected void onDestroy() {
        // Each lifecycle call is passed on to the MapView so Mapbox can start, pause and release
        // its rendering with the activity.
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

}
