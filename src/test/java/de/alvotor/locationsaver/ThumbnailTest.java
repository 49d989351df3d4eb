/*
 * Asks requestMap for a 500 x 500 bitmap and checks it first before drawing, then after the
 * callback signals that drawing is done. The test samples pixels where points of the work file
 * land under getProjection: a line segment of track "Bike", the first point, and the top-left
 * corner. Finally ParserBitmapSaver writes the map as a PNG named after the parser, which is
 * decoded and sampled at 100 px.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.alvotor.markerhandler.LatLng;

import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.gpx.ParserBitmapSaver;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The thumbnail map of the main screen and of saved lists: the tracks drawn into a bitmap after requestMap returned it, and its PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTest extends AppTestBase {

    @Test
    public void drawsTheTracksAfterReturningTheBitmapAndSavesItAsPng() throws Exception {
        SecureGPXParserAndroid parser = (SecureGPXParserAndroid) fillWorkfile();
        List<WayPoint> points = parser.getHandler().getLocations();
        // A lambda can change only a final holder; being atomic, it also makes the write seen if
        // the callback runs on another thread.
        AtomicBoolean changed = new AtomicBoolean();
        Bitmap bitmap = SecureGPXParserAndroid.requestMap(context, parser, () -> changed.set(true), 500, 500,
                context.getColor(R.color.colorPrimary), 0.7);
        PointF start = pixel(points, points.get(0), 500);
        // Zero is fully transparent ARGB, so the bitmap comes back before anything is drawn at the
        // first point.
        assertEquals(0, bitmap.getPixel((int) start.x, (int) start.y));

        waitFor("the map drawn", changed::get);
        List<WayPoint> bike = new ArrayList<>();
        for (WayPoint p : points) if ("Bike".equals(p.get_parentName())) bike.add(p);
        PointF a = pixel(points, bike.get(1), 500);
        PointF b = pixel(points, bike.get(2), 500);
        // Sampling the midpoint of two consecutive Bike points checks the line between them, not
        // just its ends. For example, a at (100, 200) and b at (140, 260) sample (120, 230).
        assertEquals(context.getColor(R.color.colorPrimary), bitmap.getPixel((int) (a.x + b.x) / 2, (int) (a.y + b.y) / 2));
        assertEquals(context.getColor(R.color.colorAccent), bitmap.getPixel((int) start.x, (int) start.y));
        // The top-left corner stays transparent background.
        assertEquals(0, bitmap.getPixel(0, 0));

        parser.setName("trip.gpx");
        new ParserBitmapSaver(context, parser).save();
        // The name "trip.gpx" gives the thumbnail file gpxThumbs/trip.png.
        File png = new File(context.getFilesDir(), "gpxThumbs/trip.png");
        waitFor("the thumbnail written", png::exists);
        Bitmap thumb;
        try (FileInputStream in = new FileInputStream(png)) {
            thumb = BitmapFactory.decodeStream(in);
        }
        // The start point is projected again at size 100, not scaled down from the 500 px pixel.
        PointF thumbStart = pixel(points, points.get(0), 100);
        assertEquals(context.getColor(R.color.colorAccent), thumb.getPixel((int) thumbStart.x, (int) thumbStart.y));
    }

    /**
     * Projects one point with the projection getProjection builds from the whole list for a square
     * of size x size pixels.
     */
    private static PointF pixel(List<WayPoint> points, WayPoint point, int size) {
        return SecureGPXParserAndroid.getProjection(points, size, size)
                .toScreenLocation(new LatLng(point.getLat(), point.getLng()));
    }
}
