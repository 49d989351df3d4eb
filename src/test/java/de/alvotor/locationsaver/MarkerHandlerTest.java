/*
 * Tests the marker library's projection and marker grouping with the app's waypoints. The first
 * test builds a MercatorProjection over a 20 by 20 degree box on a 200 by 100 screen and checks
 * fit, centring and equal degree lengths at the equator. It then checks that
 * SecureGPXParserAndroid.getProjection keeps its points inside a 100 px square and centres an
 * empty list on 0,0. The second test feeds three waypoints to a HandlerCanvas at two screen sizes
 * and reads its private marker list to see which points share a marker.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;

import com.alvotor.markerhandler.A_MapMarker;
import com.alvotor.markerhandler.HandlerCanvas;
import com.alvotor.markerhandler.I_SortableMapElement;
import com.alvotor.markerhandler.LatLng;
import com.alvotor.markerhandler.MercatorProjection;

import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.locationsaver.gpx.WayPointAndroid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The rules of the marker library: the projection of the thumbnails and the grouping of markers. */
public class MarkerHandlerTest extends AppTestBase {

    @Test
    public void projectionFitsAndCentresTheBoxKeepingItsAspect() {
        // The box is square in degrees but the screen is twice as wide as tall, so the height sets
        // the scale: north-west lands on y 0, south-east on y 100, and x keeps a margin on both
        // sides.
        MercatorProjection projection = new MercatorProjection(200, 100).withNorthWestBorder(new LatLng(10, -10))
                .withEastSouthBorder(new LatLng(-10, 10)).center();
        PointF northWest = projection.toScreenLocation(new LatLng(10, -10));
        PointF southEast = projection.toScreenLocation(new LatLng(-10, 10));
        PointF centre = projection.toScreenLocation(new LatLng(0, 0));
        assertEquals(0, northWest.y, 0.01);
        assertEquals(100, southEast.y, 0.01);
        assertTrue(northWest.x > 0 && southEast.x < 200);
        // The box centre lands on (100, 50), the middle of the 200 by 100 screen, which shows that
        // center() shifted the box.
        assertEquals(100, centre.x, 0.01);
        assertEquals(50, centre.y, 0.01);
        // at the equator a degree east is as long as a degree north
        float east = projection.toScreenLocation(new LatLng(0, 1)).x - centre.x;
        // The tolerance is 1 percent of the eastward length because Mercator already stretches
        // latitude slightly one degree from the equator.
        assertEquals(east, centre.y - projection.toScreenLocation(new LatLng(1, 0)).y, east * 0.01);

        // the app's projection pads the box around the points; with none it shows the world
        List<WayPointAndroid> points = Arrays.asList(point("a", 48.1, 11.5), point("b", 48.2, 11.7));
        for (WayPointAndroid p : points) {
            // Each pixel must lie more than 1 px inside every edge, which holds only if the
            // projection pads the box around the points.
            PointF pixel = SecureGPXParserAndroid.getProjection(points, 100, 100).toScreenLocation(p.getLatLng());
            assertTrue(pixel.x > 1 && pixel.x < 99 && pixel.y > 1 && pixel.y < 99);
        }
        // With an empty list the origin lands within half a pixel of the screen middle.
        PointF origin = SecureGPXParserAndroid.getProjection(Collections.<WayPointAndroid>emptyList(), 100, 100)
                .toScreenLocation(new LatLng(0, 0));
        assertEquals(50, origin.x, 0.5);
        assertEquals(50, origin.y, 0.5);
    }

    @Test
    public void pointsCloserThanTheSpacingShareAMarkerUntilTheZoomSeparatesThem() {
        List<WayPointAndroid> points = Arrays.asList(point("a", 48.10, 11.50), point("b", 48.11, 11.51),
                point("c", 48.20, 11.70));
        HandlerCanvas handler = new HandlerCanvas(points, context.getResources().getDisplayMetrics());
        // init gets a canvas backed by a 1000 by 1000 bitmap to draw on.
        handler.init(context, new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
        // With a 20 px spacing, a and b (about 6 px apart at 100 px) share a marker. At 1000 px
        // they lie about 60 px apart and split.
        handler.setMarkerSpacing(20);
        // a and b lie about 6 px apart at 100 px, c some 70 px away
        handler.updateMarkerOnMap(SecureGPXParserAndroid.getProjection(points, 100, 100), 1);
        // Idling the main looper runs any work the update queued there before the markers are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[[a, b], [c]]", groups(handler));
        handler.updateMarkerOnMap(SecureGPXParserAndroid.getProjection(points, 1000, 1000), 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[[a], [b], [c]]", groups(handler));
    }

    private static WayPointAndroid point(String name, double lat, double lng) {
        // Only name and position matter here; time T0 and accuracy 5 are the same for every point.
        return new WayPointAndroid(name, lat, lng, new Date(T0), 5);
    }

    private static String groups(HandlerCanvas handler) {
        List<List<String>> groups = new ArrayList<>();
        // m_markers is private and is read by reflection, so the string must match the field name
        // in HandlerCanvas. Each marker's elements are cast back to WayPointAndroid to get their
        // names.
        for (A_MapMarker marker : ReflectionHelpers.<List<A_MapMarker>>getField(handler, "m_markers")) {
            List<String> names = new ArrayList<>();
            for (I_SortableMapElement element : marker.getElements()) names.add(((WayPointAndroid) element).getName());
            groups.add(names);
        }
        // The nested lists print as, for example, "[[a, b], [c]]".
        return groups.toString();
    }
}
