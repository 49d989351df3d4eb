/*
 * Tests the segment dialog, opened from the row of Walk's first segment. It moves the segment to
 * Bike, refuses to open while recording, and deletes after a confirmation dialog. Each result is
 * read back from the work file on disk once the save listener has fired.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.locationsaver.gpx.TrackNameSpinner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A segment row moves its segment to another track or deletes it after confirmation. */
public class EditSegmentTest extends AppTestBase {

    /**
     * Saves after the list shows; the save in fillWorkfile is not counted.
     */
    private final AtomicInteger m_saves = new AtomicInteger();

    @Test
    public void movesTheSegmentToAnotherTrack() throws Exception {
        View row = startAndGetFirstWalkRow();
        row.performClick();
        ((TrackNameSpinner) latest().findViewById(R.id.tracknames)).select("Bike");
        SecureGPXParser saved = press(latest(), AlertDialog.BUTTON_POSITIVE);
        // Bike's three points plus the two of Walk's first segment.
        assertEquals(5, saved.getLocationsFromTrack("Bike").size());
        // The moved points form a second segment next to Bike's own one.
        assertEquals(2, saved.getTracks().get("Bike").getSegments().size());
    }

    @Test
    public void isRefusedWhileRecordingElseDeletedAfterConfirmation() throws Exception {
        View row = startAndGetFirstWalkRow();
        // With a recording running, the click only shows a toast and opens no dialog.
        GPSFetcher.RUNNING = true;
        row.performClick();
        assertEquals(context.getString(R.string.edittracks_not_available_onrun), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        GPSFetcher.RUNNING = false;
        row.performClick();
        AlertDialog edit = latest();
        edit.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button brings up a confirmation dialog, which shows once the looper has run.
        waitFor("the confirmation", () -> latest() != edit);
        // Walk keeps only its second segment: 4 - 2 = 2 points.
        assertEquals(2, press(latest(), AlertDialog.BUTTON_POSITIVE).getLocationsFromTrack("Walk").size());
    }

    /** The row of Walk's first segment, the second in the list. */
    private View startAndGetFirstWalkRow() {
        fillWorkfile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.locationlist);
        waitFor("the list", () -> list.getAdapter() != null);
        SecureGPXParserAndroid.GPX_WORKFILE.addOnSaveListener(p -> m_saves.incrementAndGet());
        // Row 0 is the single point Home. Scrolling plus a second of looper time lays out row 1,
        // so its view holder exists.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout);
    }

    /** Presses the dialog's button and reads the work file back after the save. */
    private SecureGPXParser press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        // Each test saves once after the listener is added, so a count above zero means the change
        // is written.
        waitFor("the work file saved", () -> m_saves.get() > 0);
        return SecureGPXParserAndroid.fromFile(SecureGPXParserAndroid.getWorkfilePath(context));
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
