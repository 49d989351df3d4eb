/*
 * Tests the general SettingsActivity. The first test sets the accuracy by typing, a slider, the
 * two interval fields and two radio choices, leaves through up, and checks that settings.json
 * exists. It then clears the Settings singleton and reopens the screen to find the same values.
 * The second test ticks autosave while the list has no name, which opens a save dialog on the main
 * thread. The dialog's neutral button unticks the box, and after back the reloaded Settings has
 * autosave off.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import de.alvotor.ui.ValueSeekBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The general settings screen saves on back or up and shows the saved values at the next start. */
public class SettingsTest extends AppTestBase {

    @Test
    public void savesOnUpAndReadsBackAfterARestart() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // typed text moves the slider and stays as typed
        EditText accuracy = screen.findViewById(R.id.settings_minAccuracy).findViewById(R.id.edit_value);
        // The trailing dot of "25." stays as typed. Appending 5 then gives 25.5, which is read
        // back after the restart.
        accuracy.setText("25.");
        assertEquals("25.", accuracy.getText().toString());
        accuracy.append("5");
        ((ValueSeekBar) screen.findViewById(R.id.settings_maxMeasureTime)).setValue(20);
        ((EditText) screen.findViewById(R.id.settings_timeInterval_min)).setText("2");
        ((EditText) screen.findViewById(R.id.settings_timeInterval_sec)).setText("5");
        ((RadioButton) screen.findViewById(R.id.mapbox)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.mile)).setChecked(true);
        tapUp(screen);
        // up hands MainActivity to the system's navigateUpTo, which Robolectric leaves undone
        assertEquals(MainActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
        // Leaving through up writes the settings to settings.json in filesDir.
        assertTrue(new File(context.getFilesDir(), "settings.json").exists());

        // Clearing the singleton makes the reopened screen read the values from the file.
        ReflectionHelpers.setStaticField(Settings.class, "m_instance", null);
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(25.5, ((ValueSeekBar) again.findViewById(R.id.settings_minAccuracy)).getValue(), 1e-9);
        assertEquals(20, ((ValueSeekBar) again.findViewById(R.id.settings_maxMeasureTime)).getValue(), 1e-9);
        // The interval comes back as the two fields typed, "2" and "5".
        assertEquals("2", ((EditText) again.findViewById(R.id.settings_timeInterval_min)).getText().toString());
        assertEquals("5", ((EditText) again.findViewById(R.id.settings_timeInterval_sec)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.mapbox)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.mile)).isChecked());
    }

    @Test
    public void autosaveForAnUnnamedListAsksForANameAndCancelUnticksIt() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox autosave = screen.findViewById(R.id.autosave);
        autosave.performClick();
        waitFor("the save dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The handler of the dialog's decor view shows which looper the dialog runs on.
        Handler ui = dialog.getWindow().getDecorView().getHandler();
        assertTrue("the save dialog runs on the main thread", ui != null && ui.getLooper() == Looper.getMainLooper());
        // The neutral button cancels the dialog, which must untick autosave.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor("autosave unticked", () -> !autosave.isChecked());
        screen.onBackPressed();
        // Back stores the settings, and clearing the singleton makes isAutoSave read them from
        // storage.
        ReflectionHelpers.setStaticField(Settings.class, "m_instance", null);
        assertFalse(Settings.getInstance(context).isAutoSave());
    }
}
