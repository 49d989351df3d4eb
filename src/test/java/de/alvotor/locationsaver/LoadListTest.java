/*
 * Robolectric test of saving two lists, emptying the main list and loading one back through
 * LoadListActivity. SaveListTest.saveAs saves under a name, and each save is followed by a wait
 * for its thumbnail in gpxThumbs. LoadListActivity is built from the intent MainActivity started,
 * and its result is handed back to MainActivity by hand through receiveResult.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Menu load lists the saved files; choosing one makes it the work file shown in MainActivity. */
public class LoadListTest extends AppTestBase {

    @Test
    public void loadsASavedListIntoMainActivity() {
        fillWorkfile();
        MainActivity main = openMain();
        for (String name : new String[] {"first", "second"}) {
            SaveListTest.saveAs(main, name);
            // Each thumbnail is written asynchronously after its save, and the load list shows it
            // as the row icon.
            waitFor("the thumbnail of " + name, () -> new File(context.getFilesDir(), "gpxThumbs/" + name + ".png").exists());
        }
        // Empties the main list; its adapter is polled until no rows remain.
        shadowOf(main).clickMenuItem(R.id.empty);
        RecyclerView mainList = main.findViewById(R.id.locationlist);
        waitFor("the empty list", () -> mainList.getAdapter().getItemCount() == 0);
        // resetApp deletes the work file; the app's next save writes it again
        main.saveGPX();
        waitFor("the empty work file", () -> new File(SecureGPXParserAndroid.getWorkfilePath(context)).exists());

        shadowOf(main).clickMenuItem(R.id.load);
        Intent started = shadowOf(main).getNextStartedActivity();
        LoadListActivity load = Robolectric.buildActivity(LoadListActivity.class, started).setup().get();
        RecyclerView lists = load.findViewById(R.id.lists);
        lists.measure(0, 0);
        lists.layout(0, 0, 1000, 2000);
        // The forced layout makes the rows exist: one per saved list, in the order first, second.
        assertEquals(2, lists.getChildCount());
        View row = lists.getChildAt(0);
        assertEquals("first", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("second", ((TextView) lists.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // The row's icon holds a bitmap read from that list's thumbnail.
        assertNotNull(ReflectionHelpers.getField(row.findViewById(R.id.icon), "m_bitmap"));

        row.findViewById(R.id.info).performClick();
        Intent info = shadowOf(load).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // The info button opens InfoActivity with the file name first.gpx.
        assertEquals("first.gpx", info.getStringExtra(InfoActivity.FIELD_GPX_PATH));

        row.findViewById(R.id.layout).performClick();
        waitFor("the list chosen", load::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(load).getResultCode());
        // Choosing a row finishes with RESULT_OK and makes first.gpx the work file.
        assertEquals("first.gpx", SecureGPXParserAndroid.GPX_WORKFILE.getName());
        // Hands the result to MainActivity, which then shows the loaded list.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        waitFor("the loaded list", () -> mainList.getAdapter().getItemCount() == 5);
    }
}
