/*
 * Checks that the min-distance settings screen stores its factor, the new-segment tick and the
 * time to a new segment, and that the handler built from them applies them. Each test changes
 * values on the screen and leaves it. It then clears the Settings singleton so the next read comes
 * from storage and not memory, and reopens the screen. record sends synthetic fixes through the
 * handler that GPXProviderMinDistance builds from the stored settings and returns the segments of
 * track T.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import de.alvotor.gpx.GPXHandler;
import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.gpx.TrackSegment;
import de.alvotor.locationsaver.gpx.GPXProviderMinDistance;
import de.alvotor.ui.ValueSeekBar;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The min-distance settings screen stores factor and time to a new segment for the handler. */
public class MinDistanceSettingsTest extends AppTestBase {

    private SettingsActivityGPXProviderDistance open() {
        // setup runs the activity through its lifecycle so the views show the stored values before
        // the test reads them.
        return Robolectric.buildActivity(SettingsActivityGPXProviderDistance.class).setup().get();
    }

    private static void restart() {
        // Nulling the private static m_instance makes the next Settings.getInstance build a fresh
        // instance, which acts as an app restart.
        ReflectionHelpers.setStaticField(Settings.class, "m_instance", null);
    }

    /**
     * Records fixes (seconds after T0, metres north, accuracy 5 m) as track "T" through the handler
     * the stored settings give, and returns the track's segments.
     */
    private List<TrackSegment> record(int... secondsAndMetres) {
        SecureGPXParser parser = fillWorkfile();
        parser.setHandler(new GPXProviderMinDistance(context).getHandler(Settings.getInstance(context)));
        GPXHandler handler = parser.getHandler();
        // The arguments come in pairs: seconds after T0, then metres north. Dividing by 111195
        // metres per degree turns metres into latitude, so 20 m adds about 0.00018 degrees. The
        // last argument is true only for the first pair.
        for (int i = 0; i < secondsAndMetres.length; i += 2) {
            handler.processTrackpoint(new Date(T0 + secondsAndMetres[i] * 1000L), "T",
                    48.0 + secondsAndMetres[i + 1] / 111195.0, 11.0, 5, null, i == 0);
        }
        // Track T exists only if the handler created it from the fixes sent above.
        return parser.getTracks().get("T").getSegments();
    }

    @Test
    public void factorAndTimeToANewSegmentAreStoredReadBackAndUsed() {
        SettingsActivityGPXProviderDistance screen = open();
        ((ValueSeekBar) screen.findViewById(R.id.settings_minDistance)).setValue(3);
        ((CheckBox) screen.findViewById(R.id.newsegment)).performClick();
        ((ValueSeekBar) screen.findViewById(R.id.settings_timetonewsegment)).setValue(60);
        // Leaving through up is what stores the three values before the restart.
        tapUp(screen);
        restart();

        SettingsActivityGPXProviderDistance again = open();
        assertEquals(3, ((ValueSeekBar) again.findViewById(R.id.settings_minDistance)).getValue(), 1e-9);
        assertTrue(((CheckBox) again.findViewById(R.id.newsegment)).isChecked());
        assertEquals(60, ((ValueSeekBar) again.findViewById(R.id.settings_timetonewsegment)).getValue(), 1e-9);

        // 10 m lies within 3 times the accuracy; the last fix comes 80 s after the one before it
        List<TrackSegment> segments = record(0, 0, 10, 10, 20, 20, 100, 40);
        assertEquals(2, segments.size());
        // The distance in kilometres times 1000 gives metres, which must be 20 to within 0.1.
        assertEquals(20, segments.get(0).getDistanceInKilometer() * 1000, 0.1);
        assertEquals(T0 + 100000, segments.get(1).getFirst().getDate().getTime());
    }

    @Test
    public void untickedIsStoredAsUnsetAndTheTrackModeSurvivesARestart() {
        Settings settings = Settings.getInstance(context);
        settings.setTrackMode(new GPXProviderMinDistance(context).getID());
        // The mode and a 60 s time are put into Settings before the screen opens, so the checkbox
        // starts ticked.
        settings.getAdditionalDouble().put(GPXProviderMinDistance.FIELD_TIME_TO_NEW_SEGMENT, 60.0);
        SettingsActivityGPXProviderDistance screen = open();
        CheckBox newSegment = screen.findViewById(R.id.newsegment);
        assertTrue(newSegment.isChecked());
        newSegment.performClick();
        // Leaving through back stores the settings just as up does.
        screen.onBackPressed();
        restart();

        assertEquals("minDistance", Settings.getInstance(context).getTrackMode());
        // Unticking removes the time key and stores no value in its place.
        assertFalse(Settings.getInstance(context).getAdditionalDouble()
                .containsKey(GPXProviderMinDistance.FIELD_TIME_TO_NEW_SEGMENT));
        assertFalse(((CheckBox) open().findViewById(R.id.newsegment)).isChecked());
        // With no time set, even a 3600 s gap stays in one segment.
        assertEquals(1, record(0, 0, 3600, 100).size());
    }
}
