/*
 * Tests both choices of the thumbnail-map settings dialog: only the track "Bike", and the whole
 * file again. openDialog opens the main activity, keeps its pseudomap in m_map, clicks
 * pmap_settings and takes the latest dialog. saveAndCheckRedraw then compares the map's private
 * m_bitmap before and after the positive button. reloadSettings drops the Settings singleton so
 * the saved value is read anew. Because m_map is shared, openDialog must run before
 * saveAndCheckRedraw.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import de.alvotor.locationsaver.gpx.TrackNameSpinner;
import de.alvotor.locationsaver.map.PseudoMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The pmap_settings dialog stores what the thumbnail map shows and redraws it. */
public class ThumbnailMapChoiceTest extends AppTestBase {

    /**
     * Set in openDialog and read in saveAndCheckRedraw.
     */
    private PseudoMap m_map;

    @Test
    public void showsOnlyTheChosenTrack() {
        fillWorkfile();
        AlertDialog dialog = openDialog();
        ((RadioButton) dialog.findViewById(R.id.option_only_track)).performClick();
        ((TrackNameSpinner) dialog.findViewById(R.id.tracknames)).select("Bike");
        saveAndCheckRedraw(dialog);
        assertEquals("Bike", reloadSettings().getViewTrackname());
    }

    @Test
    public void showsTheWholeFileAgain() {
        // The track is saved before the activity opens, so the dialog should start with
        // option_only_track checked, as the assert below shows.
        Settings settings = Settings.getInstance(context);
        settings.setViewTrackname("Bike");
        settings.save();
        fillWorkfile();
        AlertDialog dialog = openDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.option_only_track)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.option_whole_file)).performClick();
        saveAndCheckRedraw(dialog);
        // The whole-file choice is stored as a null track name.
        assertNull(reloadSettings().getViewTrackname());
    }

    private AlertDialog openDialog() {
        MainActivity activity = openMain();
        m_map = activity.findViewById(R.id.pseudomap);
        activity.findViewById(R.id.pmap_settings).performClick();
        // Works only if clicking the button shows the dialog at once; otherwise this would be an
        // older dialog or null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Saves the dialog; the map must have drawn a new bitmap. */
    private void saveAndCheckRedraw(AlertDialog dialog) {
        // Checks object identity, not content: the test fails if the map draws again into the same
        // Bitmap object.
        Object before = ReflectionHelpers.getField(m_map, "m_bitmap");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The bitmap is read again only once the dialog is no longer showing.
        waitFor("the dialog closed", () -> !dialog.isShowing());
        assertNotSame(before, ReflectionHelpers.getField(m_map, "m_bitmap"));
    }

    /** The settings as the next start of the app reads them from settings.json. */
    private Settings reloadSettings() {
        // With the static instance cleared, getInstance builds a new one, so the value comes from
        // what was saved rather than from the object still in memory.
        ReflectionHelpers.setStaticField(Settings.class, "m_instance", null);
        return Settings.getInstance(context);
    }
}
