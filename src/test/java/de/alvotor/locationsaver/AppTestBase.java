package de.alvotor.locationsaver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import de.alvotor.locationsaver.billing.BillingHandler;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps the app's statics between tests while each test gets a fresh files dir: the
 * singletons are dropped before each test, as at a fresh start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void freshStart() {
        context = RuntimeEnvironment.getApplication();
        SecureGPXParserAndroid.GPX_WORKFILE = null;
        ReflectionHelpers.setStaticField(Settings.class, "m_instance", null);
        ReflectionHelpers.setStaticField(BillingHandler.class, "m_instance", null);
        GPSFetcher.RUNNING = false;
        MainActivity.saveRequested = false;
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
