/*
 * Tests menu save. An empty other.gpx is created first so the first name collides: a toast reports
 * it and the dialog stays open, and then trip is typed and saved. The test checks that other.gpx
 * is still empty, that trip.gpx reads back with its name and equals the work file, that a PNG
 * thumbnail appears under gpxThumbs, and that a save_file event is logged under the
 * FirebaseAnalytics tag.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Menu save writes filesDir/NAME.gpx with that name, its thumbnail and an analytics event. */
public class SaveListTest extends AppTestBase {

    /** Menu save, the name typed in and Save pressed; returns the dialog. */
    static AlertDialog saveAs(MainActivity activity, String name) {
        // Opens the dialog from the menu, then hands over to the one-argument saveAs, which types
        // the name and presses Save.
        shadowOf(activity).clickMenuItem(R.id.save);
        return saveAs(name);
    }

    @Test
    public void savesTheListUnderItsNameWithThumbnailAndEvent() throws Exception {
        fillWorkfile();
        MainActivity activity = openMain();
        assertTrue(new File(context.getFilesDir(), "other.gpx").createNewFile());

        AlertDialog dialog = saveAs(activity, "other");
        assertEquals("other.gpx already exists", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.name)).setText("trip");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the save", () -> !dialog.isShowing());
        // A length of 0 shows that the collision did not overwrite other.gpx.
        assertEquals(0, new File(context.getFilesDir(), "other.gpx").length());
        File file = new File(context.getFilesDir(), "trip.gpx");
        SecureGPXParserAndroid saved = SecureGPXParserAndroid.fromFile(file.getPath());
        assertEquals("trip.gpx", saved.getName());
        // The file read back equals the work file in memory.
        assertEquals(SecureGPXParserAndroid.GPX_WORKFILE, saved);
        // The test waits until the thumbnail file has content instead of checking it right away.
        waitFor("the thumbnail", () -> new File(context.getFilesDir(), "gpxThumbs/trip.png").length() > 0);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("save_file")));
    }
}
