/*
 * Edits the two settings kept for GPXProviderMinDistance in the Settings map of extra numbers: a
 * minimum distance and a time until a new segment. onCreate loads them into two seek bars and a
 * checkbox. saveSettings, run on back, up or any options item, stores them, saves the file and
 * logs the distance as an analytics event.
 */
package de.alvotor.locationsaver;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.alvotor.locationsaver.gpx.GPXProviderMinDistance;
import de.alvotor.ui.ValueSeekBar;

import java.util.Map;

public class SettingsActivityGPXProviderDistance extends AppCompatActivity {

    private ValueSeekBar m_minDistance;
    private ValueSeekBar m_newSegmentSeconds;
    private CheckBox m_autoNewSegment;

    private Settings m_settings;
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

    public void saveSettings(){
        m_settings.getAdditionalDouble().put(GPXProviderMinDistance.FIELD_MINDISTANCE, m_minDistance.getValue());
        if(m_autoNewSegment.isChecked()){
            m_settings.getAdditionalDouble().put(GPXProviderMinDistance.FIELD_TIME_TO_NEW_SEGMENT, m_newSegmentSeconds.getValue());
        }else{
            // Null marks the automatic new segment as off; write stores it as JSON null, and init
            // then leaves the key absent, which onCreate also reads as off.
            m_settings.getAdditionalDouble().put(GPXProviderMinDistance.FIELD_TIME_TO_NEW_SEGMENT, null);
        }

        m_settings.save();

        Bundle bundle = new Bundle();
        // Not null here, since the distance was stored a few lines above.
        bundle.putDouble("mindist",
                m_settings.getAdditionalDouble().get(GPXProviderMinDistance.FIELD_MINDISTANCE));
        m_analytics.logEvent("save_settings", bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_analytics = FirebaseAnalytics.getInstance(this);

        m_settings   = Settings.getInstance(getApplicationContext());

        setContentView(R.layout.activity_settings_provider_distance);

        m_minDistance = findViewById(R.id.settings_minDistance);

        Map<String, Double> map = m_settings.getAdditionalDouble();

        m_autoNewSegment = findViewById(R.id.newsegment);
        m_newSegmentSeconds = findViewById(R.id.settings_timetonewsegment);
        // Checked before the listener is added, so that unchecking below, when no time is stored,
        // is a real change and disables the seconds bar.
        m_autoNewSegment.setChecked(true);

        m_autoNewSegment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("SettingsAct", String.valueOf(isChecked));
                m_newSegmentSeconds.setEnabled(isChecked);
            }
        });

        Double timeToSegment = m_settings.getAdditionalDouble().get(GPXProviderMinDistance.FIELD_TIME_TO_NEW_SEGMENT);
        // When a time is stored the box stays checked and the bar stays enabled.
        m_autoNewSegment.setChecked(timeToSegment != null);
        if(timeToSegment != null)
            m_newSegmentSeconds.setValue(timeToSegment);

        // 1 is shown when no minimum distance is stored.
        m_minDistance.setValue(map.containsKey(GPXProviderMinDistance.FIELD_MINDISTANCE) ?
                map.get(GPXProviderMinDistance.FIELD_MINDISTANCE) : 1);
    }

    private static final double MAX_DISTANCE = 3;

}
