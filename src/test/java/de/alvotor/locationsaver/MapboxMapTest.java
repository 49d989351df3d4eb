/*
 * Robolectric test of the Mapbox screen, MapActivityOSM, mirroring GoogleMapTest: the symbols show
 * the expected colors, a click on a green symbol opens the legend, and a renamed point is saved.
 * State is read by reflection: the activity's m_handlerStartPoints, its m_symbolManager, and that
 * manager's m_symbols and m_clickListeners. The waits check each link of that chain for null
 * before reading the symbols.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;

import de.alvotor.locationsaver.map.MapActivityOSM;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The Mapbox map screen, opened from MainActivity's menu. */
public class MapboxMapTest extends AppTestBase {

    @Test
    public void showsGroupedSymbolsListsATappedOneAndEditsItsPoint() {
        fillWorkfile();
        Intent intent = GoogleMapTest.openMapFromMenu(this, Settings.MAPTYPE_MAPBOX);
        assertEquals(MapActivityOSM.class.getName(), intent.getComponent().getClassName());
        MapActivityOSM activity = Robolectric.buildActivity(MapActivityOSM.class, intent).setup().get();
        // the symbols are placed at the start camera, then regrouped once the camera fitting the points is idle
        waitFor("the symbols", () -> ReflectionHelpers.getField(activity, "m_handlerStartPoints") != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "m_handlerStartPoints"),
                "m_symbolManager") != null
                && symbols(activity).size() > 3);
        List<String> colors = new ArrayList<>();
        Symbol green = null;
        for (Symbol symbol : symbols(activity)) {
            // The greedy pattern drops everything up to the icon name's last underscore, leaving
            // the color.
            String color = symbol.getIconImage().replaceAll(".*_", "");
            colors.add(color);
            if (green == null && color.equals("green")) green = symbol;
        }
        // Sorting makes the check independent of symbol order; the colors match the Google map's
        // markers.
        colors.sort(null);
        assertEquals("[blue, blue, blue, blue, green, green, yellow, yellow]", colors.toString());

        boolean clicked = false;
        // Each registered listener gets the click until one returns true, meaning it handled it.
        for (OnSymbolClickListener listener : ReflectionHelpers.<List<OnSymbolClickListener>>getField(
                manager(activity), "m_clickListeners")) {
            if (!clicked) clicked = listener.onAnnotationClick(green);
        }
        assertTrue(clicked);
        // The tapped green symbol must list two points in the legend.
        GoogleMapTest.tapRowAndRename(activity.findViewById(R.id.legend), 2);
    }

    private static SymbolManager manager(MapActivityOSM activity) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "m_handlerStartPoints"), "m_symbolManager");
    }

    private static List<Symbol> symbols(MapActivityOSM activity) {
        // A copy, so later symbol updates do not change a list being iterated.
        return new ArrayList<>(ReflectionHelpers.<List<Symbol>>getField(manager(activity), "m_symbols"));
    }
}
