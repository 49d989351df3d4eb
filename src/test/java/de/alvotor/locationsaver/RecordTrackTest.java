/*
 * Drives track recording from the multiple button. openDialog grants fine location and opens the
 * dialog. start picks a mode and a track, presses Start and builds GPSFetcher from the intent the
 * app started. fix advances the main looper and feeds a GPS fix through the shadow LocationManager
 * until the service's request is gone. stop presses the button again, destroys the service and
 * rereads the saved work file. The tests check that mode positions 0, 1 and 2 give
 * DefaultGPXHandler, MinDistanceHandler and CenterPointGPXHandler.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import de.alvotor.gpx.CenterPointGPXHandler;
import de.alvotor.gpx.DefaultGPXHandler;
import de.alvotor.gpx.GPXThread;
import de.alvotor.gpx.MinDistanceHandler;
import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.gpx.Track;
import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.locationsaver.gpx.TrackNameSpinner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Button multiple opens the recording dialog, Start runs GPSFetcher with the chosen mode. */
public class RecordTrackTest extends AppTestBase {

    private MainActivity activity;
    private AlertDialog dialog;
    private ServiceController<GPSFetcher> service;
    private LocationManager locations;
    /**
     * Each fix adds 30 s to this time, so fixes are stamped 30 s apart, matching the 30 s interval
     * entered in start. The first fix falls one hour and 30 s after T0.
     */
    private long fixTime = T0 + 3600000;

    private void openDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = openMain();
        activity.findViewById(R.id.multiple).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling runs the dialog work queued on the main looper before a test touches its widgets.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the mode, names the track, presses Start and runs the service it starts. */
    private void start(int mode, String track) {
        ((Spinner) dialog.findViewById(R.id.modus)).setSelection(mode);
        ((EditText) dialog.findViewById(R.id.settings_timeInterval_min)).setText("0");
        ((EditText) dialog.findViewById(R.id.settings_timeInterval_sec)).setText("30");
        ((EditText) dialog.findViewById(R.id.name)).setText(track);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GPSFetcher.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds GPSFetcher from
        // the captured intent and calls create and startCommand.
        service = Robolectric.buildService(GPSFetcher.class, intent).create().startCommand(0, 1);
        // The service counts as running once it has posted a foreground notification.
        waitFor("the service in the foreground", () -> shadowOf(service.get()).getLastForegroundNotification() != null);
        locations = (LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE);
        Settings.getInstance(context).setMinSearchTimeMS(1);
    }

    /** Lets the service's next request come after the given wait and answers it with a fix. */
    private void fix(long waitMs, double lat, double lng) throws InterruptedException {
        // Moving the looper clock by waitMs makes any request the service scheduled for that time
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(fixTime += 30000);
        // A GPS request must already be open, or the fix would have nothing to answer.
        assertFalse(requests().isEmpty());
        // The fix is resent up to 100 times. Each pass restamps its elapsed realtime and advances
        // the looper and the wall clock by 2 ms, until the service drops its GPS request. The
        // assert below fails if it never does.
        for (int i = 0; i < 100 && !requests().isEmpty(); i++) {
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
            Thread.sleep(2);
        }
        assertTrue("the fix taken", requests().isEmpty());
    }

    private List<?> requests() {
        return shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER);
    }

    /** Presses the button again and lets the stopped service save; returns the work file as saved. */
    private SecureGPXParser stop() throws Exception {
        activity.findViewById(R.id.multiple).performClick();
        assertEquals(GPSFetcher.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The running state leaves the button right on the click, before the service is destroyed.
        assertFalse(isRunning());
        AtomicBoolean saved = new AtomicBoolean();
        // The listener is added before destroy so a save that happens during destroy is not
        // missed.
        SecureGPXParserAndroid.GPX_WORKFILE.addOnSaveListener(p -> saved.set(true));
        service.destroy();
        waitFor("the save", saved::get);
        // The static RUNNING flag must be false once the service has saved.
        assertFalse(GPSFetcher.RUNNING);
        return SecureGPXParserAndroid.fromFile(SecureGPXParserAndroid.getWorkfilePath(context));
    }

    private boolean isRunning() {
        // The button shows recording through the custom state_running drawable state.
        for (int state : activity.findViewById(R.id.multiple).getDrawableState()) {
            if (state == R.attr.state_running) return true;
        }
        return false;
    }

    @Test
    public void recordsIntoTheChosenTrackAsANewSegmentAndSavesOnStop() throws Exception {
        fillWorkfile();
        openDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Start with no track name leaves the dialog open.
        assertTrue("an empty name keeps the dialog open", dialog.isShowing());
        ((TrackNameSpinner) dialog.findViewById(R.id.tracknames)).select("Walk");
        start(0, "");
        assertFalse(dialog.isShowing());
        assertTrue(SecureGPXParserAndroid.GPX_WORKFILE.getHandler() instanceof DefaultGPXHandler);
        assertTrue(isRunning());

        fix(100, 48.2000, 11.7000);
        // 29 s after the first fix is still inside the 30 s interval, so no new request may be
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue("asks again only after the interval", requests().isEmpty());
        fix(1000, 48.2010, 11.7010);

        // The same checks run on the work file in memory and on the copy saved by stop. Walk grows
        // from two segments and four points to three segments and six points, and points 4 and 5
        // are the two new fixes.
        for (SecureGPXParser parser : new SecureGPXParser[] {SecureGPXParserAndroid.GPX_WORKFILE, stop()}) {
            Track walk = parser.getTracks().get("Walk");
            assertEquals(3, walk.getSegments().size());
            assertEquals(6, walk.getAllPoints().size());
            assertEquals(48.2000, walk.getSegments().get(2).getFirst().getLat(), 1e-9);
            assertEquals(48.2010, walk.getAllPoints().get(5).getLat(), 1e-9);
        }
    }

    @Test
    public void aFixForAServiceStoppedBeforeTheWorkFileLoadedIsDropped() throws Exception {
        // This task blocks GPXThread's handler until the latch counts down, so anything queued on
        // that thread behind it waits, including any work-file load.
        CountDownLatch loading = new CountDownLatch(1);
        GPXThread.getInstance().getHandler().post(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // The service is created, started and destroyed while GPXThread is still blocked.
        GPSFetcher stopped = Robolectric.buildService(GPSFetcher.class).create().startCommand(0, 1).destroy().get();
        Settings.getInstance(context).setMaxSearchTimeMS(-1);
        // The fix reaches the listener directly after destroy; m_gpx stays null, so the fix is
        // dropped. countDown then frees the thread for later tests.
        stopped.m_listener.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
        assertNull(stopped.m_gpx);
        loading.countDown();
    }

    @Test
    public void minDistanceDropsCloseFixesAndOffersItsSettings() throws Exception {
        openDialog();
        ((Spinner) dialog.findViewById(R.id.modus)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        View options = dialog.findViewById(R.id.options);
        // Choosing mode 1 shows the options view, which opens the min-distance settings screen.
        assertEquals(View.VISIBLE, options.getVisibility());
        options.performClick();
        assertEquals(SettingsActivityGPXProviderDistance.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        start(1, "Run");
        assertTrue(SecureGPXParserAndroid.GPX_WORKFILE.getHandler() instanceof MinDistanceHandler);

        fix(100, 48.2000, 11.7000);
        // about 3 m away, within factor 1 times the accuracy of 5 m
        fix(30000, 48.20003, 11.7000);
        // 0.001 degrees of latitude is about 111 m, well beyond 5 m, so this fix is kept and the
        // track holds two points.
        fix(30000, 48.2010, 11.7000);

        List<WayPoint> points = SecureGPXParserAndroid.GPX_WORKFILE.getLocationsFromTrack("Run");
        assertEquals(2, points.size());
        assertEquals(48.2010, points.get(1).getLat(), 1e-9);
    }

    @Test
    public void centreModeWritesOneCentrePointWhenTheStopSaves() throws Exception {
        openDialog();
        start(2, "Centre");
        assertTrue(SecureGPXParserAndroid.GPX_WORKFILE.getHandler() instanceof CenterPointGPXHandler);
        fix(100, 48.2000, 11.7000);
        fix(30000, 48.2010, 11.7010);
        // In centre mode nothing appears in the work file while recording.
        assertTrue(SecureGPXParserAndroid.GPX_WORKFILE.getTrackSegmentsAndSinglePlaces().isEmpty());

        List<WayPoint> saved = stop().getHandler().getLocations();
        assertEquals(1, saved.size());
        // The single saved point is the midpoint of the two fixes: (48.2000 + 48.2010) / 2 =
        // 48.2005, and the longitude works out the same way to 11.7005.
        assertEquals(48.2005, saved.get(0).getLat(), 1e-6);
        assertEquals(11.7005, saved.get(0).getLng(), 1e-6);
    }
}
