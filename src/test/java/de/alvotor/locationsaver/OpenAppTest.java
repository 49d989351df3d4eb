/*
 * Starts MainActivity with a filled work file and with none. With data the list shows five items
 * and the map layout is visible. Without data the app creates the work file, shows the empty view,
 * hides the map and puts an AdView as the last child of the list holder.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Opening the app loads the work file and shows its segments and single points. */
public class OpenAppTest extends AppTestBase {

    @Test
    public void showsSegmentsSinglePointsAndTheMap() {
        fillWorkfile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.locationlist);
        waitFor("the list", () -> list.getAdapter() != null);
        // three segments and two single points
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pmap_layout).getVisibility());
    }

    @Test
    public void createsAnEmptyWorkFileAndShowsTheEmptyViewAndTheBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits for both the empty view and the adapter before it checks the file on
        // disk.
        waitFor("the work file", () -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE
                && ((RecyclerView) activity.findViewById(R.id.locationlist)).getAdapter() != null);
        assertTrue(new File(SecureGPXParserAndroid.getWorkfilePath(context)).exists());
        assertEquals(View.GONE, activity.findViewById(R.id.pmap_layout).getVisibility());
        ViewGroup holder = activity.findViewById(R.id.listholder);
        // The banner must be the last child of the list holder.
        assertTrue(holder.getChildAt(holder.getChildCount() - 1) instanceof AdView);
    }
}
