/*
 * Checks autosave. After MainActivity handles a new point, the work file is saved and copied to
 * Trip.gpx, with a thumbnail under gpxThumbs. While recording, a new copy waits until
 * AutoSaveManager.DURATION has passed since the last one. A list without a name turns autosave
 * off. Each test names the filled work file, turns autosave on and opens MainActivity. Only then
 * does it count work file saves through a listener.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** With autosave on, work file saves are copied to the list's own file with its thumbnail. */
public class AutosaveTest extends AppTestBase {

    private SecureGPXParser parser;
    private RecyclerView list;
    private final AtomicInteger saves = new AtomicInteger();
    private File copy;

    /** Starts MainActivity on the filled work file, named as given, with autosave on. */
    private void start(String name) {
        // The list copy that autosave should write for a work file named Trip.gpx.
        copy = new File(context.getFilesDir(), "Trip.gpx");
        parser = fillWorkfile();
        parser.setName(name);
        Settings.getInstance(context).setAutoSave(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.locationlist);
        waitFor("the list", () -> list.getAdapter() != null);
        // Added after the list shows, so earlier saves, such as the one in fillWorkfile, are left
        // out of the count.
        parser.addOnSaveListener(p -> saves.incrementAndGet());
    }

    /** Adds a single point as a fix would and lets MainActivity handle the change. */
    private void addPoint() {
        int items = list.getAdapter().getItemCount();
        // A point with no date and no name, as a fix would add it.
        parser.getHandler().processWaypoint(null, 48.2, 11.7, 5, null);
        waitFor("the list", () -> list.getAdapter().getItemCount() == items + 1);
        AtomicInteger done = new AtomicInteger();
        // Callers read the save count right after this returns, so it also waits for a getWorkfile
        // callback before going on.
        SecureGPXParserAndroid.getWorkfile(context, p -> done.set(1));
        waitFor("the GPX thread", () -> done.get() == 1);
    }

    private int copiedPoints() throws Exception {
        return SecureGPXParserAndroid.fromFile(copy.getPath()).getHandler().getLocations().size();
    }

    @Test
    public void copiesTheWorkFileAndItsThumbnailAfterASave() throws Exception {
        start("Trip.gpx");
        addPoint();
        File thumb = new File(context.getFilesDir(), "gpxThumbs/Trip.png");
        waitFor("the copy and its thumbnail", () -> saves.get() == 1 && thumb.length() > 0);
        assertArrayEquals(Files.readAllBytes(new File(SecureGPXParserAndroid.getWorkfilePath(context)).toPath()),
                Files.readAllBytes(copy.toPath()));
        // The 9 points from fillWorkfile plus the one added.
        assertEquals(10, copiedPoints());
    }

    @Test
    public void whileRecordingCopiesAtMostEveryFiveMinutes() throws Exception {
        GPSFetcher.RUNNING = true;
        start("Trip.gpx");
        addPoint();
        assertEquals(1, saves.get());
        assertEquals(10, copiedPoints());

        addPoint();
        // The second point comes within DURATION of the first copy, so no save is counted and the
        // copy keeps 10 points.
        assertEquals(1, saves.get());
        assertEquals(10, copiedPoints());

        // five minutes pass
        Object manager = ReflectionHelpers.getField(Settings.getInstance(context), "m_saveManager");
        // Moves the last save back by more than DURATION, so the next point counts as five minutes
        // later.
        ReflectionHelpers.setField(manager, "lastSave", System.currentTimeMillis() - AutoSaveManager.DURATION - 1);
        addPoint();
        assertEquals(2, saves.get());
        // The copy catches up on all three added points: 9 + 3 = 12.
        assertEquals(12, copiedPoints());
    }

    @Test
    public void isSwitchedOffWhenTheListHasNoName() {
        start(null);
        addPoint();
        waitFor("the save", () -> saves.get() == 1);
        // Dropping the singleton makes getInstance build a fresh Settings, so the check sees the
        // stored setting.
        ReflectionHelpers.setStaticField(Settings.class, "m_instance", null);
        assertFalse(Settings.getInstance(context).isAutoSave());
        // Only the work file is there, so no list copy was written.
        assertEquals(1, context.getFilesDir().list((dir, n) -> n.endsWith(".gpx")).length);
    }
}
