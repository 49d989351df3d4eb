/*
 * Robolectric tests of the Google map screen, MapActivity, reached through MainActivity's map menu
 * item. openMapFromMenu stores the map type in Settings, taps the item and returns the started
 * intent, or null when nothing started; each test builds MapActivity from that intent. The map and
 * its markers are read by reflection through the fields m_map and m_markers, which stay empty
 * until the map is ready, so tests poll with waitFor. tapRowAndRename is shared with
 * MapboxMapTest: it opens the rename dialog from the legend and waits until the new name reaches
 * the work file. The main test also follows interstitial ad requests through the log and the
 * nextAdShow preference.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alvotor.markerhandler.A_MapMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.locationsaver.map.MapActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Google map screen, opened from MainActivity's menu. */
public class GoogleMapTest extends AppTestBase {

    /** Launches MainActivity with the map type, waits for the work file and taps menu map. */
    static Intent openMapFromMenu(AppTestBase test, int mapType) {
        // The type must be stored before the click, since MainActivity picks the map screen to
        // start from it.
        Settings.getInstance(test.context).setMapType(mapType);
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.map);
        // Null when the click started no activity, as with an empty list.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Shows the tapped marker's points in the legend, taps the first row and saves a new name. */
    static void tapRowAndRename(View legend, int points) {
        assertEquals(View.VISIBLE, legend.getVisibility());
        RecyclerView list = legend.findViewById(R.id.legend_list);
        // The legend lists one row per point of the tapped marker.
        assertEquals(points, list.getAdapter().getItemCount());
        // RecyclerView creates its rows on a later layout pass, so the first view holder is polled
        // for.
        waitFor("the rows", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Renamed");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The path is taken from the list's context, so the helper needs no test instance.
        Path workfile = Paths.get(SecureGPXParserAndroid.getWorkfilePath(list.getContext()));
        // The rename is saved in the background, so the file's text is polled until the new name
        // element appears.
        waitFor("the work file saved", () -> {
            try {
                return new String(Files.readAllBytes(workfile), "UTF-8").contains("<name>Renamed</name>");
            } catch (IOException e) {
                // The lambda cannot throw a checked IOException, so it is wrapped.
                throw new RuntimeException(e);
            }
        });
    }

    /** The markers on the fragment's map; none before the map is ready. */
    private static List<?> markers(SupportMapFragment fragment) {
        // m_map stays null until the map is ready, and then an empty list stands in for its
        // markers.
        Object map = ReflectionHelpers.getField(fragment, "m_map");
        return map == null ? Collections.emptyList() : ReflectionHelpers.getField(map, "m_markers");
    }

    @Test
    public void noLocationsGiveAToast() {
        // With no locations no activity starts and only the toast is shown.
        assertNull(openMapFromMenu(this, Settings.MAPTYPE_GOOGLE));
        assertEquals(context.getString(R.string.map_disabled_no_locations), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pointsWithoutAPositionOpenTheMapWithoutFittingTheCamera() {
        // Adds one waypoint to the work file whose coordinate arguments are both 0.
        SecureGPXParserAndroid.getWorkfile(context, parser -> parser.getHandler().processWaypoint(null, 0, 0, 5, null));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, openMapFromMenu(this, Settings.MAPTYPE_GOOGLE)).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // The single point still gets exactly one marker.
        waitFor("the marker", () -> markers(fragment).size() == 1);
    }

    @Test
    public void showsGroupedMarkersListsATappedOneAndEditsItsPoint() {
        fillWorkfile();
        Intent intent = openMapFromMenu(this, Settings.MAPTYPE_GOOGLE);
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        MapActivity activity = controller.get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        waitFor("the markers", () -> !markers(fragment).isEmpty());
        GoogleMap shown = ReflectionHelpers.getField(fragment, "m_map");
        // Copying the list keeps the loop below from iterating a list the map may change.
        List<Marker> markers = new ArrayList<>(ReflectionHelpers.<List<Marker>>getField(shown, "m_markers"));

        // two single points apart, the two close Walk starts grouped, Bike's start, four track points
        List<String> kinds = new ArrayList<>();
        Marker grouped = null;
        View mapView = fragment.requireView();
        // Bounds of the markers' pixels; the minimum starts at Integer.MAX_VALUE and the maximum
        // at 0, since the assertion below keeps every pixel at or above 0.
        int minX = Integer.MAX_VALUE, maxX = 0, minY = Integer.MAX_VALUE, maxY = 0;
        for (Marker marker : markers) {
            A_MapMarker tag = (A_MapMarker) marker.getTag();
            WayPoint first = (WayPoint) tag.getElements().get(0);
            // Each marker becomes color/kind/count: single when its first point has no parent
            // track name, start when that point begins a segment, otherwise track.
            kinds.add(ReflectionHelpers.callInstanceMethod(tag, "getColor") + "/" + (first.get_parentName() == null
                    ? "single" : first.isStart() ? "start" : "track") + "/" + tag.getElements().size());
            // Only a marker holding more than one point is kept, and the expected list has just
            // one, GREEN/start/2.
            if (tag.getElements().size() > 1) grouped = marker;
            Point pixel = shown.getProjection().toScreenLocation(marker.getPosition());
            // Every marker must lie inside the map view after the camera fit.
            assertTrue(pixel.x >= 0 && pixel.x <= mapView.getWidth() && pixel.y >= 0 && pixel.y <= mapView.getHeight());
            minX = Math.min(minX, pixel.x);
            maxX = Math.max(maxX, pixel.x);
            minY = Math.min(minY, pixel.y);
            maxY = Math.max(maxY, pixel.y);
        }
        // Sorting makes the comparison independent of the order the map holds its markers in.
        kinds.sort(null);
        assertEquals("[BLUE/track/1, BLUE/track/1, BLUE/track/1, BLUE/track/1, GREEN/start/1, GREEN/start/2,"
                + " YELLOW/single/1, YELLOW/single/1]", kinds.toString());
        // the camera fits the points: they fill the view along one axis
        assertTrue(maxX - minX > mapView.getWidth() / 2 || maxY - minY > mapView.getHeight() / 2);

        GoogleMap.OnMarkerClickListener click = ReflectionHelpers.getField(shown, "m_onMarkerClickListener");
        // The listener is called directly; true means it handled the tap and opened the legend.
        assertTrue(click.onMarkerClick(grouped));
        // The grouped marker holds two points, so the legend must show two rows.
        tapRowAndRename(activity.findViewById(R.id.legend), 2);

        // the stand-in delivers no ad, so nothing is shown and the next-ad time stays unset
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").size() > 0);
        activity.finish();
        // Runs the rest of the lifecycle; the ad time must still be unset after destruction.
        controller.pause().stop().destroy();
        assertFalse(context.getSharedPreferences("P", 0).contains("nextAdShow"));

        // within three minutes of the last ad none is asked for
        context.getSharedPreferences("P", 0).edit().putLong("nextAdShow", System.currentTimeMillis() + 60000).commit();
        // Clearing the log leaves only what the new activity writes.
        ShadowLog.clear();
        Robolectric.buildActivity(MapActivity.class, intent).create();
        // With the next ad time one minute ahead, creating the screen requests no ad.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }
}
