/*
 * Edits the shared Settings through a form. onCreate copies the stored values into the seek bars,
 * interval fields, radio buttons and autosave box, and saveSettings copies them back, saves the
 * file and logs the values as an analytics event. saveSettings runs on back, on navigate up and on
 * every options item, before the default handling. Checking the autosave box loads the GPX work
 * file; if that file has no name, a dialog asks for one, and the dialog's second action unchecks
 * the box again.
 */
package de.alvotor.locationsaver;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.ui.ValueSeekBar;

public class SettingsActivity extends AppCompatActivity {

    private ValueSeekBar m_minAccuracy;
    private ValueSeekBar m_maxMeasureTime;
    private EditText m_timeInterval_min;
    private EditText m_timeInterval_sec;
    private CheckBox m_autosave;
    private Settings m_settings;
    private RadioButton m_google;
    private RadioButton m_mapbox;
    private RadioButton m_km;
    private RadioButton m_mile;
    private FirebaseAnalytics m_analytics;

    @Override
    public void onBackPressed() {
        saveSettings();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        saveSettings();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigateUp() {
        saveSettings();
        return super.onNavigateUp();
    }

    /**
     * Rewrites every setting from the widgets, not only those the user changed.
     */
    public void saveSettings(){
        m_settings.setMinAccuracy(m_minAccuracy.getValue());
        // The bar shows seconds and Settings stores milliseconds: 12.5 becomes 12500.
        m_settings.setMaxSearchTimeMS((long) (m_maxMeasureTime.getValue() * 1000));
        // The minimum search time has no widget and is set to 100 ms on every save.
        m_settings.setMinSearchTimeMS(100);
        try {

            // Both fields must hold text; minutes 2 and seconds 30 give an interval of 150. An
            // empty field or a non-number leaves the stored interval as it was.
            if (!m_timeInterval_min.getText().toString().isEmpty()
                    && !m_timeInterval_sec.getText().toString().isEmpty()) {
                m_settings.setTimeInterval(Long.valueOf(m_timeInterval_min.getText().toString()) * 60 +
                        Long.valueOf(m_timeInterval_sec.getText().toString()));
            }
        }catch (NumberFormatException nfe){}

        // Anything but a checked Mapbox button counts as Google, and anything but a checked km
        // button counts as miles.
        m_settings.setMapType(m_mapbox.isChecked() ? Settings.MAPTYPE_MAPBOX : Settings.MAPTYPE_GOOGLE);
        m_settings.setKmOrMile(m_km.isChecked() ? Settings.UNIT_KM : Settings.UNIT_MILE);

        m_settings.setAutoSave(m_autosave.isChecked());

        m_settings.save();

        // The event reads its values back from Settings, so it logs what was just stored.
        Bundle bundle = new Bundle();
        bundle.putDouble("accuracy", m_settings.getMinAccuracy());
        bundle.putInt("maptype", m_settings.getMapType());
        bundle.putDouble("maxsearchtime", m_settings.getMaxSearchTime());
        bundle.putDouble("minsearchtime", m_settings.getMinSearchTime());
        bundle.putBoolean("unit_km", m_settings.isKm());
        bundle.putDouble("interval", m_settings.getTimeInterval());
        m_analytics.logEvent("save_settings", bundle);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_analytics = FirebaseAnalytics.getInstance(this);

        m_settings   = Settings.getInstance(getApplicationContext());

        setContentView(R.layout.activity_settings);

        m_minAccuracy = findViewById(R.id.settings_minAccuracy);
        m_maxMeasureTime = findViewById(R.id.settings_maxMeasureTime);
        m_timeInterval_min = findViewById(R.id.settings_timeInterval_min);
        m_timeInterval_sec = findViewById(R.id.settings_timeInterval_sec);

        m_autosave = findViewById(R.id.autosave);
        m_autosave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking does nothing here; only turning autosave on needs a named work file.
                if(isChecked){
                    SecureGPXParserAndroid.getWorkfile(SettingsActivity.this, new SecureGPXParser.GPXOnInitListener() {
                        @Override
                        public void onInitReady(SecureGPXParser parser) {
                            // the dialog belongs to the UI thread, not to the GPX thread this runs on
                            if(parser.getName() == null || parser.getName().isEmpty()) runOnUiThread(() -> {
                                SecureGPXParserAndroid.saveListDialog(SettingsActivity.this,
                                        parser,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        },
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Cancels turning autosave on; unchecking runs the
                                                // listener again, which does nothing for false.
                                                resetAutoSave();
                                            }
                                        },
                                        getResources().getString(R.string.settings_autosave_needname),
                                        false
                                );
                            });
                        }
                    });
                }
            }
        });

        m_google = findViewById(R.id.google);
        m_mapbox = findViewById(R.id.mapbox);
        m_km = findViewById(R.id.km);
        m_mile= findViewById(R.id.mile);
        m_minAccuracy.setValue(m_settings.getMinAccuracy());
        // Stored milliseconds are shown as seconds: 12500 shows 12.5.
        m_maxMeasureTime.setValue(m_settings.getMaxSearchTime()/1000.0);

        // Stored seconds are split into whole minutes and the remainder: 150 gives 2 and 30.
        int min = (int)(m_settings.getTimeInterval()/60);
        int sec = (int)(m_settings.getTimeInterval() - min*60);

        m_timeInterval_min.setText(String.valueOf(min));
        m_timeInterval_sec.setText(String.valueOf(sec));

        m_google.setChecked(m_settings.getMapType() == Settings.MAPTYPE_GOOGLE);
        m_mapbox.setChecked(m_settings.getMapType() == Settings.MAPTYPE_MAPBOX);

        m_km.setChecked(m_settings.isKm());
        m_mile.setChecked(!m_settings.isKm());

        // The listener is attached before this call, so if this checks the box, the work-file name
        // check runs just as on a user tap.
        m_autosave.setChecked(m_settings.isAutoSave());
    }

    void resetAutoSave(){
        m_autosave.setChecked(false);
    }
}
