/*
 * Tests the empty menu item on the main screen. In the first test the list was never saved, so the
 * save dialog from the one-argument saveAs stores it as trip.gpx before the list clears. In the
 * second test the list is saved, a waypoint is added so it differs from the saved copy, and the
 * second save prompt is declined. trip.gpx keeps its earlier nine points while the list still
 * empties. assertCleared checks the views, the work file's name and the file on disk.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Menu empty offers to save an unsaved or changed list, then empties the work file. */
public class NewListTest extends AppTestBase {

    private MainActivity m_activity;
    private RecyclerView m_list;

    @Test
    public void savesAnUnsavedListFirstThenEmptiesIt() throws Exception {
        fillWorkfile();
        start();
        shadowOf(m_activity).clickMenuItem(R.id.empty);
        saveAs("trip");
        assertCleared();
        SecureGPXParser saved = SecureGPXParserAndroid.fromFile(context.getFilesDir() + "/trip.gpx");
        assertEquals("trip.gpx", saved.getName());
        // The work file from fillWorkfile holds nine locations, while the list shows them grouped
        // into five items.
        assertEquals(9, saved.getHandler().getLocations().size());
    }

    @Test
    public void asksAgainWhenTheSavedListWasChanged() throws Exception {
        SecureGPXParser parser = fillWorkfile();
        start();
        shadowOf(m_activity).clickMenuItem(R.id.save);
        AlertDialog save = saveAs("trip");
        // The waypoint is added only after the save dialog has closed, so trip.gpx holds the state
        // from before the change.
        waitFor("the list saved", () -> !save.isShowing());
        parser.getHandler().processWaypoint(new Date(T0 + 1000000), "Shop", 48.2, 11.7, 5, null);
        // The new single point raises the list from five items to six.
        waitFor("the new point listed", () -> m_list.getAdapter().getItemCount() == 6);

        shadowOf(m_activity).clickMenuItem(R.id.empty);
        // The prompt counts as shown once the latest dialog is no longer the earlier save dialog.
        waitFor("the save dialog", () -> ShadowDialog.getLatestDialog() != save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertCleared();
        assertEquals(9, SecureGPXParserAndroid.fromFile(context.getFilesDir() + "/trip.gpx").getHandler().getLocations().size());
    }

    private void start() {
        m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        m_list = m_activity.findViewById(R.id.locationlist);
        // The test waits for the adapter instead of reading it right after setup.
        waitFor("the list", () -> m_list.getAdapter() != null);
    }

    private void assertCleared() throws Exception {
        waitFor("the list cleared", () -> m_list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, m_activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, m_activity.findViewById(R.id.pmap_layout).getVisibility());
        // After emptying, the work file carries no name, as a list that was never saved.
        assertNull(SecureGPXParserAndroid.GPX_WORKFILE.getName());
        // resetApp deletes the work file; the next start creates it empty
        String path = SecureGPXParserAndroid.getWorkfilePath(context);
        // Either outcome passes: no work file yet, or a work file with no locations.
        assertTrue(!new File(path).exists() || SecureGPXParserAndroid.fromFile(path).getHandler().getLocations().isEmpty());
    }
}
