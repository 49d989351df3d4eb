/*
 * Tests the saveLocation button, which stores the first GPS fix that is accurate enough as a
 * single waypoint in the work file. start sets the minimum search time to 0, opens MainActivity
 * and waits for the list adapter. deliver sends a fix through the shadow LocationManager stamped
 * with the wall-clock time. The first test grants fine location beforehand. The second grants it
 * only after the button asks, under request code 11.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The saveLocation button stores the first fix accurate enough as a single waypoint. */
public class SaveLocationTest extends AppTestBase {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private MainActivity m_activity;
    private RecyclerView m_list;

    @Test
    public void savesTheFirstFixAccurateEnough() throws Exception {
        shadowOf((Application) context).grantPermissions(FINE);
        start();
        AtomicBoolean saved = new AtomicBoolean();
        // The listener is added before the click so the save cannot be missed.
        SecureGPXParserAndroid.GPX_WORKFILE.addOnSaveListener(p -> saved.set(true));

        m_activity.findViewById(R.id.saveLocation).performClick();
        // Accuracies of 50, 30 and 4 m are sent in order, and only the 4 m fix ends up stored.
        deliver(48.1, 11.5, 50);
        deliver(48.15, 11.55, 30);
        deliver(48.2, 11.6, 4);
        waitFor("the work file saved", saved::get);

        List<WayPoint> points = SecureGPXParserAndroid.fromFile(
                SecureGPXParserAndroid.getWorkfilePath(context)).getHandler().getLocations();
        // The saved file holds exactly one point, at the latitude of the 4 m fix, and the list
        // shows one item.
        assertEquals(1, points.size());
        assertEquals(48.2, points.get(0).getLat(), 0);
        assertEquals(1, m_list.getAdapter().getItemCount());
    }

    @Test
    public void asksForThePermissionAndTakesTheFixOnceGranted() throws Exception {
        start();
        m_activity.findViewById(R.id.saveLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(m_activity).getLastRequestedPermission();
        // The code 11 checked here is the one passed back to onRequestPermissionsResult below.
        assertEquals(11, request.requestCode);
        assertEquals(FINE, request.requestedPermissions[0]);

        shadowOf((Application) context).grantPermissions(FINE);
        // Robolectric does not call onRequestPermissionsResult itself, so the test calls it with a
        // granted result after granting the permission.
        m_activity.onRequestPermissionsResult(11, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        deliver(48.2, 11.6, 4);
        deliver(48.3, 11.7, 5);
        waitFor("the waypoint in the list", () -> m_list.getAdapter().getItemCount() == 1);
    }

    private void start() {
        Settings.getInstance(context).setMinSearchTimeMS(0);
        m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        m_list = m_activity.findViewById(R.id.locationlist);
        waitFor("the work file", () -> m_list.getAdapter() != null);
    }

    /** A GPS fix, delivered a few ms after the one before. */
    private void deliver(double lat, double lng, float accuracy) throws InterruptedException {
        // Waiting 5 ms gives each fix a later currentTimeMillis than the one before.
        Thread.sleep(5);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
        waitFor("the fix delivered", () -> true);
    }
}
