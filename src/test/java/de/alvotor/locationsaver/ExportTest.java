/*
 * Robolectric tests of MainActivity's export menu item on a work file filled by AppTestBase,
 * covering three paths: an unsaved list first gets a save dialog whose name becomes the shared
 * file, an unchanged saved list goes straight to the share chooser, and an empty list only gets a
 * toast. Each test opens MainActivity through start and clicks the menu item, then polls with
 * waitFor, because saving and starting the chooser finish asynchronously.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Menu export saves an unsaved list first, then shares the file through the FileProvider. */
public class ExportTest extends AppTestBase {

    @Test
    public void savesFirstThenSharesTheFile() throws Exception {
        // The work file gets the locations the last assertion counts back, nine in all.
        fillWorkfile();
        ShadowActivity activity = start();
        activity.clickMenuItem(R.id.export);
        // Runs the main looper's pending tasks so the dialog posted by the click is showing before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The additional info line tells the user why a save dialog appears during an export.
        assertEquals(context.getString(R.string.export_save_before),
                ((TextView) dialog.findViewById(R.id.additional_info)).getText().toString());
        ((EditText) dialog.findViewById(R.id.name)).setText("trip");
        // Confirming starts the save, and the chooser only follows after it, hence the poll below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor("the chooser", () -> (started[0] = activity.getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser wraps the real send intent as EXTRA_INTENT, and the file's URI sits in that
        // intent's EXTRA_STREAM.
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The name typed into the dialog, trip, becomes trip.gpx under the FileProvider's files
        // path.
        assertEquals("content://de.alvotor.locationsaver.fileprovider/files/trip.gpx", uri.toString());
        // Reading the shared URI back through the ContentResolver shows that the exported file
        // holds all nine locations.
        assertEquals(9, SecureGPXParserAndroid.fromInputStream(
                context.getContentResolver().openInputStream(uri)).getHandler().getLocations().size());
    }

    @Test
    public void sharesAnUnchangedSavedListWhoseNameLacksTheExtensionAtOnce() throws Exception {
        SecureGPXParser parser = fillWorkfile();
        parser.setName("trip");
        AtomicBoolean saved = new AtomicBoolean();
        parser.setOnSaveListener(p -> saved.set(true));
        // The save runs asynchronously, so the listener's flag is awaited before the file is
        // copied.
        parser.getHandler().save();
        waitFor("the save", saved::get);
        // A saved file trip.gpx equal to the work file makes the list count as saved and
        // unchanged.
        Files.copy(Paths.get(SecureGPXParserAndroid.getWorkfilePath(context)), context.getFilesDir().toPath().resolve("trip.gpx"));
        ShadowActivity activity = start();
        activity.clickMenuItem(R.id.export);
        waitFor("the chooser", () -> activity.getNextStartedActivity() != null);
        // No dialog was shown, so the export went straight to the chooser.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusesAnEmptyList() {
        ShadowActivity activity = start();
        activity.clickMenuItem(R.id.export);
        assertEquals(context.getString(R.string.export_disable_no_locations), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // An empty list starts nothing, so no intent is pending.
        assertNull(activity.getNextStartedActivity());
    }

    /**
     * Opens MainActivity through AppTestBase and returns its shadow, which can click menu items
     * and hand out the activities it started.
     */
    private ShadowActivity start() {
        MainActivity activity = openMain();
        return shadowOf(activity);
    }
}
