/*
 * Base map screen that loads GPX waypoints, splits them into three marker groups and, when a
 * marker is tapped, lists its points so they can be edited. onCreate opens either the work file or
 * a named file without blocking, and once the parser is ready, initParser builds the handlers on
 * the UI thread. The map may be ready before or after that, so a subclass parks an early map in
 * m_tempMap and initParser hands it to initMap. An interstitial ad is loaded only when one may be
 * shown, and it is shown when the activity finishes, at most once per three minutes.
 */
package de.alvotor.locationsaver.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.alvotor.markerhandler.A_Handler;
import com.alvotor.markerhandler.A_MapMarker;
import com.alvotor.markerhandler.I_SortableMapElement;
import com.alvotor.markerhandler.MarkerTextGenerator;
import com.alvotor.markerhandler.OnMarkerClickListener;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.GPXElementAdapter;
import de.alvotor.locationsaver.MainActivity;
import de.alvotor.locationsaver.R;
import de.alvotor.locationsaver.billing.BillingHandler;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract public class A_MapActivity<T, U> extends FragmentActivity implements SecureGPXParser.GPXChangeListener {

    /**
     * Intent extras: the GPX file to open, and an optional track name that limits the map to that
     * track's points.
     */
    public static final String FIELD_FILENAME = "gpx-filename";
    public static final String FIELD_TRACKNAME = "gpx-trackname";
    /**
     * Preference key for the time in epoch milliseconds from which the next interstitial may be
     * shown.
     */
    private static final String NEXT_AD_TIME_FIELD = "nextAdShow";
    /**
     * Minimum gap between interstitials in seconds; setNextShowable turns 180 s into 180000 ms.
     */
    private static final long SECONDS_TO_NEXT_FULL = 60 * 3; // 3 Minuten
    /**
     * Set only when a marker is first tapped, so handleChangedData has no list to refresh before
     * that.
     */
    private RecyclerView list;
    protected A_Handler m_handlerStartPoints;
    protected A_Handler m_handlerTrackpoints;
    protected A_Handler m_handlerSinglePoints;
    protected SecureGPXParser m_parser;
    protected List<WayPoint> m_locations;
    /**
     * Holds a map that was ready before the parser; initParser passes it to initMap and then
     * clears it.
     */
    protected U m_tempMap;
    private GPXElementAdapter m_adapter;
    private InterstitialAd m_interstitial;
    protected String m_fileName;

    /**
     * The adapter refresh is posted to the UI thread because views may only be changed there.
     */
    @Override
    public void handleChangedData(SecureGPXParser parser) {
        if (list == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                A_MapActivity.this.m_adapter.notifyDataSetChanged();
                list.invalidate();
            }
        });
    }

    /**
     * The next allowed time is stored before the ad is shown, so a second call within three
     * minutes shows nothing.
     */
    protected void displayInterstitial(){
        if (m_interstitial != null && isShowable()) {
            setNextShowable();
            m_interstitial.show(this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        String filename = intent.getStringExtra(FIELD_FILENAME);
        final String trackName = intent.getStringExtra(FIELD_TRACKNAME);

        // The parser reports readiness through this listener, and the handoff is posted to the UI
        // thread so the handlers, and later the map, are set up there.
        SecureGPXParser.GPXOnInitListener onInitListener = new SecureGPXParser.GPXOnInitListener() {
            @Override
            public void onInitReady(final SecureGPXParser parser) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_parser = parser;
                        // Keeps a file name that is already set and fills it from the parser only
                        // when it is unset.
                        if (m_fileName == null)  m_fileName = m_parser.getFilename();
                        initParser(trackName);
                    }
                });
            }
        };

        // A missing or empty filename extra opens the default work file.
        if (filename == null || filename.isEmpty()) {
            SecureGPXParserAndroid.getWorkfile(getApplicationContext(), onInitListener);
        } else {
            try {
                SecureGPXParserAndroid.fromFile(filename, onInitListener);
            } catch (IOException e) {
                // Without the file there is nothing to show, so the map closes.
                e.printStackTrace();
                finish();
            }
        }


        // No ad is requested for ad-free users or during the cool-down, since it could not be
        // shown anyway.
        if (isShowable()) {

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // m_interstitial stays null until an ad is loaded.
                            super.onAdLoaded(interstitialAd);
                            m_interstitial = interstitialAd;
                        }
                    });
        }


    }

    @Override
    protected void onDestroy() {
        // Stops the parser calling back into this activity; m_parser is still null if loading
        // never finished.
        if (m_parser != null) {
            m_parser.removeChangeListener(this);
        }
        super.onDestroy();
        // display the interstitial only when the activity is closed (not rotated e.g.)
        if (isFinishing()) {
            displayInterstitial();
        }
    }


    /**
     * Shows the legend panel with the tapped marker's points in a list, and each row opens the
     * edit dialog for its waypoint. The adapter is rebuilt on every tap, and the list is kept in a
     * field so that later parser changes can refresh it.
     */
    void toggleMarker(A_MapMarker marker) {
        LinearLayout legend = getLegendLayout();
        legend.setVisibility(View.VISIBLE);
        list = legend.findViewById(R.id.legend_list);
        final List<? extends I_SortableMapElement> points = marker.getElements();

        // Sorts the marker's own element list in place, so the index i in the click handler
        // matches the order in the adapter.
        Collections.sort(points);


        Log.d("A_MapActivity", points.size() + " points");
        Log.d("A_MapActivity", "" + points.get(0).getClass().toString());

        // The cast to WayPoint relies on initParser building every handler from WayPoints.
        m_adapter = new GPXElementAdapter(getApplicationContext(), (List<WayPoint>) points, null);
        list.setAdapter(m_adapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);
        list.setClickable(true);
        list.invalidate();

        m_adapter.notifyDataSetChanged();

        m_adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // The runnable given to the dialog saves the parser's data through its handler.
                MainActivity.showLocationEditDialog(A_MapActivity.this, m_parser, (WayPoint) points.get(i), new Runnable() {
                    @Override
                    public void run() {
                        m_parser.getHandler().save();
                    }
                });
            }
        });
    }

    protected abstract LinearLayout getLegendLayout();

    /**
     * Sends taps on any of the three marker groups to toggleMarker; call this only after
     * initParser has created the handlers.
     */
    protected void setOnMarkerClickListener() {
        m_handlerTrackpoints.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public void onMarkerClick(A_MapMarker marker) {
                toggleMarker(marker);
            }
        });
        m_handlerStartPoints.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public void onMarkerClick(A_MapMarker marker) {
                toggleMarker(marker);
            }
        });
        m_handlerSinglePoints.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public void onMarkerClick(A_MapMarker marker) {
                toggleMarker(marker);
            }
        });
    }

    /**
     * Sorts each waypoint into a group: one with no parent name is a single point, and one with a
     * parent is a start point if isStart is true, otherwise a track point. For example, a free
     * waypoint gets a yellow marker at size 1.0, a start point a green one at 1.1, and other track
     * points are drawn at 0.6.
     */
    void initParser(String trackName) {
        m_parser.addChangeListener(this);

        // With no track name every location is used; otherwise only the named track's locations
        // are.
        if (trackName == null || trackName.isEmpty()) {
            m_locations = m_parser.getHandler().getLocations();
        } else {
            m_locations = m_parser.getLocationsFromTrack(trackName);
        }
        List<I_SortableMapElement> singlePoints = new ArrayList<>();
        List<I_SortableMapElement> startPoints = new ArrayList<>();
        List<I_SortableMapElement> trackPoints = new ArrayList<>();
        for (WayPoint w : m_locations) {
            if (w.get_parentName() == null || w.get_parentName().isEmpty()) {
                singlePoints.add(w);
            } else {
                if (w.isStart()) {
                    startPoints.add(w);
                } else {
                    trackPoints.add(w);
                }
            }
        }
        m_handlerSinglePoints = getMarkerHandler(singlePoints, getResources().getDisplayMetrics());
        m_handlerStartPoints = getMarkerHandler(startPoints, getResources().getDisplayMetrics());
        m_handlerTrackpoints = getMarkerHandler(trackPoints, getResources().getDisplayMetrics());

        m_handlerSinglePoints.setDefaultColor(A_MapMarker.COLOR.YELLOW);
        m_handlerStartPoints.setDefaultColor(A_MapMarker.COLOR.GREEN);
        m_handlerSinglePoints.setMarkerTextGenerator(MarkerTextGenerator.NULL_GENERATOR);
        m_handlerStartPoints.setMarkerTextGenerator(MarkerTextGenerator.NULL_GENERATOR);
        m_handlerTrackpoints.setMarkerTextGenerator(MarkerTextGenerator.NULL_GENERATOR);
        m_handlerSinglePoints.setMarkerSizeFactor(1.0);
        m_handlerStartPoints.setMarkerSizeFactor(1.1);
        m_handlerTrackpoints.setMarkerSizeFactor(0.6);
        // Track points are spaced at half the handler's minimum pixel distance, e.g. 40 gives 20.
        m_handlerTrackpoints.setMarkerSpacing(m_handlerTrackpoints.getMinPixelDistance() / 2);

        // A map that arrived before the parser is set up now, and clearing it keeps it from being
        // set up twice.
        if (m_tempMap != null) {
            initMap(m_tempMap);
            m_tempMap = null;
        }
    }

    protected abstract A_Handler getMarkerHandler(List<? extends I_SortableMapElement> points, DisplayMetrics metrics);

    abstract void initMap(U map);


    /**
     * Ads may be shown when the ad-free purchase is not owned and the time stored in preference
     * file P has passed; a missing value defaults to 0, so the first check passes.
     */
    private boolean isShowable() {
        boolean showable = !BillingHandler.get(this, null).isAddFreePurchased();
        if (showable) {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("P", Context.MODE_PRIVATE);
            long nextShowable = preferences.getLong(NEXT_AD_TIME_FIELD, 0);
            showable = nextShowable < System.currentTimeMillis();
        }
        return showable;
    }

    private void setNextShowable() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("P", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // For example, now = 1,000,000 ms stores 1,180,000 ms; commit writes it before the method
        // returns.
        edit.putLong(NEXT_AD_TIME_FIELD, (System.currentTimeMillis() + SECONDS_TO_NEXT_FULL * 1000));
        edit.commit();
    }
}
