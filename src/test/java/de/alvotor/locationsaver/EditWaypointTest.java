/*
 * Tests the waypoint dialog. On the single point Home it renames, clears the name and deletes.
 * Opened through MainActivity.showLocationEditDialog, as the map legend does, it moves a track
 * point to Bike or to a new track. Each step waits for one more work file save, then reads the
 * file back.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.locationsaver.gpx.TrackNameSpinner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The waypoint dialog renames, clears the name, moves track points and deletes. */
public class EditWaypointTest extends AppTestBase {

    private final AtomicInteger m_saves = new AtomicInteger();

    @Test
    public void renamesClearsTheNameAndDeletesASinglePoint() throws Exception {
        fillWorkfile();
        RecyclerView list = start().findViewById(R.id.locationlist);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays out the rows

        assertEquals("Office", edit(list, "Office", AlertDialog.BUTTON_POSITIVE).get(0).getName());
        // An empty name is stored as no name at all.
        assertNull(edit(list, "", AlertDialog.BUTTON_POSITIVE).get(0).getName());
        List<WayPoint> points = edit(list, "", AlertDialog.BUTTON_NEUTRAL);
        // Deleting Home leaves 8 of the 9 points, and the first one is now a Walk point.
        assertEquals(8, points.size());
        assertEquals("Walk", points.get(0).get_parentName());
    }

    @Test
    public void movesATrackPointToAnotherAndToANewTrack() throws Exception {
        SecureGPXParser parser = fillWorkfile();
        MainActivity activity = start();
        // the map legend opens this dialog for track points; the main list shows none
        MainActivity.showLocationEditDialog(activity, parser, parser.getLocationsFromTrack("Walk").get(2), activity::saveGPX);
        ((TrackNameSpinner) latest().findViewById(R.id.tracknames)).select("Bike");
        // Walk's third point starts its second segment; moving it also moves the point after it.
        SecureGPXParser saved = save(AlertDialog.BUTTON_POSITIVE);
        // Bike's 3 points plus the 2 moved make 5.
        assertEquals(5, saved.getLocationsFromTrack("Bike").size());
        // The moved points stay a segment of their own next to Bike's.
        assertEquals(2, saved.getTracks().get("Bike").getSegments().size());

        // Walk now holds only its first segment, so index 0 is that segment's start point.
        MainActivity.showLocationEditDialog(activity, parser, parser.getLocationsFromTrack("Walk").get(0), activity::saveGPX);
        ((TrackNameSpinner) latest().findViewById(R.id.tracknames)).setSelection(0);
        ((EditText) latest().findViewById(R.id.trackname)).setText("Run");
        // Run ends with 2 points: the start point and the one after it in its segment.
        assertEquals(2, save(AlertDialog.BUTTON_POSITIVE).getLocationsFromTrack("Run").size());
    }

    private MainActivity start() {
        MainActivity activity = openMain();
        // Added after the list shows, so the save in fillWorkfile is not counted.
        SecureGPXParserAndroid.GPX_WORKFILE.addOnSaveListener(p -> m_saves.incrementAndGet());
        return activity;
    }

    /** Taps the first row (the single point "Home"), enters the name and presses the button. */
    private List<WayPoint> edit(RecyclerView list, String name, int button) throws Exception {
        // Row 0 is Home; the dialog opens on a tap of the row's layout.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();
        ((EditText) latest().findViewById(R.id.name)).setText(name);
        return save(button).getHandler().getLocations();
    }

    /** Presses the button of the open dialog and reads the work file back after the save. */
    private SecureGPXParser save(int button) throws Exception {
        // Taken before the click, because a test saves several times and each step must wait for
        // its own save.
        int before = m_saves.get();
        latest().getButton(button).performClick();
        waitFor("the work file saved", () -> m_saves.get() > before);
        // Reads the file anew, so the check covers what was written rather than the parser in
        // memory.
        return SecureGPXParserAndroid.fromFile(SecureGPXParserAndroid.getWorkfilePath(context));
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
