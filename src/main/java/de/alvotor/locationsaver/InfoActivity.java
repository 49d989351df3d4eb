package de.alvotor.locationsaver;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvotor.fonticonview.FontIconView;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.gpx.Track;
import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.locationsaver.map.PseudoMap;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * This activity is used to analyse a gpx file.
 */
public class InfoActivity extends AppCompatActivity implements SecureGPXParser.GPXChangeListener {

    /**
     * extra field for calling by intent to specify file path. If not set, the workfile will be displayed
     */
    public final static String FIELD_GPX_PATH = "gpx-path";

    // adapter for the list of all tracks
    private TrackListAdapter m_adapter;

    // the parser containing the loaded gpx file
    private SecureGPXParser m_parser;

    // This recyclerview contains a list of all tracks
    private RecyclerView m_tracksView;

    /**
     * Set on any change of the parser data, so onResume refreshes the track list.
     */
    private boolean m_changedData = false;
    /**
     * Set by the track edit dialog; only then is a change saved and shown at once.
     */
    private boolean m_changedByThis = false;
    /**
     * The absolute path of the shown file, null for the workfile; kept for a recreated activity.
     */
    private String m_filePath;

    @Override
    public void handleChangedData(SecureGPXParser gpxparser) {
        // this data should be updated somehow

        // this call could be made by any GPSFetcher or by this. Only if it is called by this, it should be
        // reloaded
        m_changedData = true;
        // Changes from elsewhere only mark the data and wait for onResume.
        if (m_changedByThis) {
            gpxparser.getHandler().save();
            // The adapter and the list view are touched only on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // update tracks and invalidate them
                    // TODO: do this directly with M_parser.getTracks(), they are automatically notified?
                    m_adapter.updateTracks(m_parser.getSortedTracks());
                    m_tracksView.invalidate();
                }
            });
            m_changedByThis = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // only one item for now: close
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get extra information by intent
        String filePath = getIntent().getStringExtra(FIELD_GPX_PATH);
        // A path from the intent is relative to the app's files directory.
        if (filePath != null) filePath = (getFilesDir().getAbsolutePath() + "/" + filePath);

        // look in savedInstanceState for data
        if (savedInstanceState != null) {
            // A path from saved state replaces the intent one and is used without adding the files
            // directory.
            filePath = savedInstanceState.getString(FIELD_GPX_PATH, null);
        }

        final String finalFilePath = m_filePath = filePath;
        SecureGPXParser.GPXOnInitListener listener = new SecureGPXParser.GPXOnInitListener() {
            @Override
            public void onInitReady(final SecureGPXParser gpxParser) {
                // The parser reports readiness through a callback, so setup is moved to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A screen left while loading shows nothing and registers no listener.
                        if (isDestroyed()) return;
                        m_parser = gpxParser;
                        // run initialization
                        initParser(finalFilePath);
                    }
                });
            }
        };

        // Without a path the workfile is shown.
        if (filePath == null) {
            SecureGPXParserAndroid.getWorkfile(getApplicationContext(),
                   listener);
        } else {
            try {
                SecureGPXParserAndroid.fromFile(filePath,
                        listener);
            } catch (IOException e) {
                // Without the file there is nothing to show, so the activity closes.
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FIELD_GPX_PATH, m_filePath);
    }

    @Override
    public void onDestroy() {
        // m_parser is null if loading never finished.
        if (m_parser != null) m_parser.removeChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_changedData) {
            // TODO: Change to observable
            // update tracks that user knows if there is a change to implement.
            m_adapter.updateTracks(m_parser.getSortedTracks());
            m_tracksView.invalidate();
            m_changedData = false;
        }
    }

    /**
     * initialize this activity after the gpxParser is loaded.
     * @param filePath
     */
    void initParser(final String filePath) {
        // With no parser there is nothing to show, so the activity closes.
        if (m_parser == null) {
            finish();
            return;
        }

        m_parser.addChangeListener(this);

        // after setting parser: show the view
        setContentView(R.layout.activity_info);
        
        ((PseudoMap)findViewById(R.id.pseudomap)).setGpxParser(m_parser, 100, 100);

        ((TextView)findViewById(R.id.list_name)).setText(m_parser.getName());

        ((TextView)findViewById(R.id.size)).setText(
                String.valueOf(m_parser.getHandler().getLocations().size()));

        // The first location's date is shown as the earliest. For the latest, the list is walked
        // backwards to the last location that has a date.
        if (!m_parser.getHandler().getLocations().isEmpty()) {
            SimpleDateFormat f = new SimpleDateFormat(getResources().getString(R.string.dateformat));
            TextView minDate = findViewById(R.id.min_date);
            if (m_parser.getHandler().getLocations().get(0).getDate() != null) {
                String date = f.format(m_parser.getHandler().getLocations().get(0).getDate());
                minDate.setText(date);
            }

            TextView maxDate = findViewById(R.id.max_date);
            WayPoint wp = m_parser.getHandler().getLocations().get(m_parser.getHandler().getLocations().size() - 1);
            try {
                int idx = 1;
                // If no location has a date, the index runs past the first entry and the
                // IndexOutOfBoundsException below ends the search.
                while (wp.getDate() == null && idx <= m_parser.getHandler().getLocations().size()) {
                    // walk backwards to the last waypoint which has a date
                    idx++;
                    wp = m_parser.getHandler().getLocations().get(m_parser.getHandler().getLocations().size() - idx);
                }
                if (wp.getDate() != null) {
                    String date = f.format(wp.getDate());
                    maxDate.setText(date);
                }
            } catch (IndexOutOfBoundsException e) {
                Log.w("GpxParserInfoActivity", "IndexOutOfBounds");
            }
        }

        final TextView valText = findViewById(R.id.validation_text);
        // The validation result arrives in a callback and is applied on the UI thread.
        if (m_parser.getHandler().isValidateable()) {
            m_parser.getHandler().requestValidation(new SecureGPXParser.GPXValidationListener() {
                @Override
                public void handleValidation(final boolean valid) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int validationString = valid ? R.string.validation_valid : R.string.validation_notvalid;
                            FontIconView viewIcon = findViewById(R.id.validation_icon);
                            viewIcon.setTextColor(ContextCompat.getColor(getApplicationContext(),
                                    valid ? R.color.green : R.color.red));
                            // set icon and activate text
                            valText.setText(validationString);
                        }
                    });
                }
            });
        }
        valText.setText(R.string.validation_not_possible);

        // fill tracks
        findViewById(R.id.layout_tracks).setVisibility(m_parser.getTracks().isEmpty() ? View.GONE : View.VISIBLE);

        m_tracksView = findViewById(R.id.tracks);
        // The adapter gets the sorted tracks, so a clicked position indexes getSortedTracks() in
        // the same order.
        m_adapter = new TrackListAdapter(getApplicationContext(), filePath, m_parser.getSortedTracks());
        m_tracksView.setAdapter(m_adapter);
        m_tracksView.setClickable(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        m_tracksView.setLayoutManager(llm);
        // Tracks can be edited only while GPSFetcher is not running; otherwise a toast explains
        // why.
        m_adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Track can be modified by user
                if (!GPSFetcher.RUNNING) {
                    // change this while running is not possible
                    MainActivity.showTrackEditDialog(InfoActivity.this, m_parser, m_parser.getSortedTracks().get(position),
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Marks the next data change as coming from this activity.
                                    m_changedByThis = true;
                                }
                            });
                } else {
                    Toast.makeText(InfoActivity.this, getResources().getString(R.string.edittracks_not_available_onrun), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
