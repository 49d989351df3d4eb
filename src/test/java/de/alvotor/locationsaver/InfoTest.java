/*
 * Robolectric tests of InfoActivity, which shows a GPX file's name, size, date range and hash
 * check result plus one card per track, and lets a tapped card rename, merge or delete its track.
 * open builds the screen for the work file when given no name, else for the named file in the
 * files dir. shown waits for the track list, then posts an empty task to the GPXThread handler and
 * waits for it, so tasks posted to that thread earlier have run, and finally runs the main looper
 * so the results they post back are displayed. cards forces a layout so the RecyclerView has
 * children, and values reads a card's five DataCell values.
 */
package de.alvotor.locationsaver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvotor.markerhandler.LatLng;
import com.alvotor.markerhandler.MercatorProjection;

import de.alvotor.gpx.GPXThread;
import de.alvotor.locationsaver.map.MapActivityOSM;
import de.alvotor.ui.DataCell;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** InfoActivity shows a file, its hash check and one editable card per track. */
public class InfoTest extends AppTestBase {

    private static InfoActivity open(String file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        // Without the extra the screen shows the work file.
        if (file != null) intent.putExtra(InfoActivity.FIELD_GPX_PATH, file);
        return shown(Robolectric.buildActivity(InfoActivity.class, intent).setup());
    }

    /** Waits until the screen shows its file and the hash check, when asked for, has answered. */
    private static InfoActivity shown(ActivityController<InfoActivity> controller) {
        InfoActivity info = controller.get();
        // The track list view only exists once the file has been loaded.
        waitFor("the file", () -> info.findViewById(R.id.tracks) != null);
        AtomicBoolean done = new AtomicBoolean();
        GPXThread.getInstance().getHandler().post(() -> done.set(true));
        waitFor("the GPX thread", done::get);
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<View> cards(Activity activity) {
        RecyclerView tracks = activity.findViewById(R.id.tracks);
        tracks.measure(0, 0);
        // A fixed layout box, tall enough for the cards these tests expect, makes the RecyclerView
        // create its children.
        tracks.layout(0, 0, 1000, 3000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < tracks.getChildCount(); i++) cards.add(tracks.getChildAt(i));
        return cards;
    }

    private static List<String> values(View card) {
        int[] ids = {R.id.name, R.id.distance, R.id.count, R.id.duration, R.id.speed};
        List<String> values = new ArrayList<>();
        // Values come in the order name, distance, point count, duration and speed.
        for (int id : ids) values.add(((DataCell) card.findViewById(id)).getValue());
        return values;
    }

    @Test
    public void showsTheFileAndOneCardPerTrack() throws Exception {
        fillWorkfile().setName("trip.gpx");
        InfoActivity info = open(null);
        assertEquals("trip.gpx", text(info, R.id.list_name));
        // Size counts the nine locations; the dates span T0 to 920000 ms later.
        assertEquals("9", text(info, R.id.size));
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.dateformat));
        assertEquals(format.format(new Date(T0)), text(info, R.id.min_date));
        assertEquals(format.format(new Date(T0 + 920000)), text(info, R.id.max_date));
        List<View> cards = cards(info);
        assertEquals(2, cards.size());
        // Bike comes first: 2.67 km over 3 points in 2 minutes, 80.19 km/h; then Walk with 4
        // points in 10 minutes.
        assertEquals(Arrays.asList("Bike", "2.67", "3", "2 min 0 s", "80.19"), values(cards.get(0)));
        assertEquals(Arrays.asList("Walk", ".27", "4", "10 min 0 s", "1.60"), values(cards.get(1)));
        // equal map buttons share one cached background
        assertSame(cards.get(0).findViewById(R.id.map).getBackground(), cards.get(1).findViewById(R.id.map).getBackground());

        // a saved file in miles, its track opened on the Mapbox screen
        Files.write(context.getFilesDir().toPath().resolve("trip.gpx"), GpxFileTest.workfileText(context).getBytes(UTF_8));
        // Both settings are stored before the screen opens, so its values and map button follow
        // them.
        Settings.getInstance(context).setKmOrMile(Settings.UNIT_MILE);
        Settings.getInstance(context).setMapType(Settings.MAPTYPE_MAPBOX);
        View bike = cards(open("trip.gpx")).get(0);
        // The same Bike in miles: 2.67 km give 1.66 mi and 80.19 km/h give 49.83 per hour.
        assertEquals(Arrays.asList("Bike", "1.66", "3", "2 min 0 s", "49.83"), values(bike));
        assertEquals("Distance (mi)", ((TextView) bike.findViewById(R.id.distance).findViewById(R.id.label)).getText().toString());
        // The map button starts the Mapbox screen with the track name and the file's full path as
        // extras.
        bike.findViewById(R.id.map).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapActivityOSM.class.getName(), map.getComponent().getClassName());
        assertEquals("Bike", map.getStringExtra("gpx-trackname"));
        assertEquals(context.getFilesDir() + "/trip.gpx", map.getStringExtra("gpx-filename"));
    }

    @Test
    public void theHashCheckIsValidNotValidOrNotPossible() throws Exception {
        fillWorkfile();
        // The unchanged work file passes the check.
        assertEquals("Valid", text(open(null), R.id.validation_text));
        String gpx = GpxFileTest.workfileText(context);
        Path dir = context.getFilesDir().toPath();
        // One latitude moved by 0.001 with the hashes kept fails the check.
        Files.write(dir.resolve("moved.gpx"), gpx.replace("lat=\"48.18\"", "lat=\"48.181\"").getBytes(UTF_8));
        assertEquals("Not valid", text(open("moved.gpx"), R.id.validation_text));
        // With no hashes a check cannot be made at all.
        Files.write(dir.resolve("plain.gpx"), gpx.replaceAll("<ls:hash>\\w+</ls:hash>", "").getBytes(UTF_8));
        Intent plain = new Intent(context, InfoActivity.class).putExtra(InfoActivity.FIELD_GPX_PATH, "plain.gpx");
        // The controller is kept so the screen can be recreated below.
        ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class, plain).setup();
        assertEquals("Check not possible", text(shown(controller), R.id.validation_text));
        // a recreated screen, after a rotation, still shows the file it was given
        assertEquals("Check not possible", text(shown(controller.recreate()), R.id.validation_text));
    }

    @Test
    public void aTappedCardRenamesOrDeletesItsTrackButNotWhileRecording() throws Exception {
        fillWorkfile();
        InfoActivity info = open(null);

        // Tapping the first card, Bike, opens its edit dialog.
        cards(info).get(0).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.name)).setText("Ride");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the renamed card", () -> values(cards(info).get(0)).get(0).equals("Ride"));
        // The rename shows on the card first and reaches the work file in the background.
        waitFor("the renamed track saved", () -> GpxFileTest.workfileText(context).contains("<name>Ride</name>"));

        cards(info).get(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button asks for confirmation, and running the main looper shows that dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the deleted card", () -> cards(info).size() == 1);
        waitFor("the deletion saved", () -> !GpxFileTest.workfileText(context).contains("Ride"));
        // the thumbnails are fitted anew to the remaining track Walk
        MercatorProjection fit = ReflectionHelpers.callInstanceMethod(((RecyclerView) info.findViewById(R.id.tracks)).getAdapter(), "getProjection");
        // After the refit these two points, 0.005 degrees of longitude apart, lie more than 50
        // pixels apart.
        assertTrue(fit.toScreenLocation(new LatLng(48.1410, 11.5810)).x - fit.toScreenLocation(new LatLng(48.1380, 11.5760)).x > 50);

        // While this flag is set a tap only shows a toast, so the confirmation dialog stays the
        // latest one.
        GPSFetcher.RUNNING = true;
        cards(info).get(0).performClick();
        assertEquals("Tracks cannot be edited while recording", ShadowToast.getTextOfLatestToast());
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aTrackNamedLikeAnotherMergesWithAllItsSegmentsIntoTheShownFile() throws Exception {
        Path trip = context.getFilesDir().toPath().resolve("trip.gpx");
        fillWorkfile();
        // The work file's text is copied to trip.gpx, and the screen opens that file, so its edits
        // are saved there.
        Files.write(trip, GpxFileTest.workfileText(context).getBytes(UTF_8));
        InfoActivity info = open("trip.gpx");

        // The second card is Walk; renaming it to Bike merges it into Bike.
        cards(info).get(1).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.name)).setText("Bike");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the merged card", () -> cards(info).size() == 1);
        List<String> bike = values(cards(info).get(0));
        // The merged track holds Bike's 3 points plus Walk's 4.
        assertEquals("Bike 7", bike.get(0) + " " + bike.get(2));
        waitFor("the merge saved", () -> !GpxFileTest.text(trip).contains("Walk"));
        // Splitting on the tag yields one part more than its count: Bike's segment plus Walk's two
        // make 3.
        assertEquals(3, GpxFileTest.text(trip).split("<trkseg>").length - 1);

        cards(info).get(0).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each tap builds a new dialog, filled with the track's current name.
        assertNotSame(edit, again);
        assertEquals("Bike", ((EditText) again.findViewById(R.id.name)).getText().toString());
        again.dismiss();
        // tapUp, from AppTestBase, acts on the screen's up control, which finishes it.
        tapUp(info);
        assertTrue(info.isFinishing());
    }
}
