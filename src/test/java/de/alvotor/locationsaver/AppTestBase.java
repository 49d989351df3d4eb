package de.alvotor.locationsaver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import de.alvotor.gpx.GPXHandler;
import de.alvotor.gpx.GPXThread;
import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.locationsaver.billing.BillingHandler;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps the app's statics between tests while each test gets a fresh files dir: the
 * singletons are dropped before each test, as at a fresh start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** 2023-11-14 22:13:20 UTC, the time of the first sample point */
    protected static final long T0 = 1700000000000L;

    protected Context context;

    @Before
    public void freshStart() {
        context = RuntimeEnvironment.getApplication();
        SecureGPXParserAndroid.GPX_WORKFILE = null;
        ReflectionHelpers.setStaticField(Settings.class, "m_instance", null);
        ReflectionHelpers.setStaticField(BillingHandler.class, "m_instance", null);
        GPSFetcher.RUNNING = false;
        // a fresh GPX thread: Robolectric may quit a looper that a former test left behind
        GPXThread old = ReflectionHelpers.getStaticField(GPXThread.class, "INSTANCE");
        if (old != null) old.quit();
        ReflectionHelpers.setStaticField(GPXThread.class, "INSTANCE", null);
        MainActivity.saveRequested = false;
        // the FileProvider caches the files dir of the test that shared first
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Puts two single points ("Home" and an unnamed one) and two tracks ("Walk" with two segments
     * of two points, "Bike" with three points) into the work file through the app's handler, saves
     * it and returns the work file parser.
     */
    protected SecureGPXParser fillWorkfile() {
        AtomicBoolean saved = new AtomicBoolean();
        SecureGPXParserAndroid.getWorkfile(context, parser -> {
            GPXHandler h = parser.getHandler();
            h.processWaypoint(new Date(T0), "Home", 48.1371, 11.5754, 4, 520.0);
            h.processTrackpoint(new Date(T0 + 60000), "Walk", 48.1380, 11.5760, 5, 521.0, true);
            h.processTrackpoint(new Date(T0 + 120000), "Walk", 48.1390, 11.5770, 5, null, false);
            h.processTrackpoint(new Date(T0 + 600000), "Walk", 48.1400, 11.5800, 6, null, true);
            h.processTrackpoint(new Date(T0 + 660000), "Walk", 48.1410, 11.5810, 6, null, false);
            h.processWaypoint(new Date(T0 + 700000), null, 48.1500, 11.5900, 8, null);
            h.processTrackpoint(new Date(T0 + 800000), "Bike", 48.1600, 11.6000, 3, null, true);
            h.processTrackpoint(new Date(T0 + 860000), "Bike", 48.1700, 11.6100, 3, null, false);
            h.processTrackpoint(new Date(T0 + 920000), "Bike", 48.1800, 11.6200, 3, null, false);
            parser.setOnSaveListener(p -> saved.set(true));
            h.save();
        });
        waitFor("the work file saved", saved::get);
        return SecureGPXParserAndroid.GPX_WORKFILE;
    }

    /** Opens MainActivity and waits until it shows the work file's list. */
    protected static MainActivity openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the list", () -> ((RecyclerView) activity.findViewById(R.id.locationlist)).getAdapter() != null);
        return activity;
    }

    /** Enters the name in the save dialog shown last, once its show listener has run, and saves. */
    protected static AlertDialog saveAs(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Taps the up arrow of the activity's action bar; fails when the bar shows none. */
    protected static void tapUp(Activity activity) {
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof ImageButton && child.getVisibility() == View.VISIBLE) {
                child.performClick();
                return;
            }
        }
        fail("the action bar shows no up arrow");
    }

    /** Runs the main looper until the condition holds; the GPX thread works on its own. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
