/*
 * Tests of the GPX library through SecureGPXParser and its handler, without any screen: writing
 * and reading a file, the hash check on points, track edits with change notices, and track
 * statistics. The handler saves and validates asynchronously, so save and validate turn its
 * callbacks into blocking calls by waiting for a value the callback sets. workfileText and text
 * read files as UTF-8 and are also used by InfoTest; read parses a string into a new parser.
 */
package de.alvotor.locationsaver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.alvotor.gpx.GPXElement;
import de.alvotor.gpx.GPXHandler;
import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.gpx.Track;
import de.alvotor.gpx.TrackSegment;
import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The rules of the GPX library: files, the hash check, track edits and statistics. */
public class GpxFileTest extends AppTestBase {

    static String workfileText(Context context) {
        return text(Paths.get(SecureGPXParserAndroid.getWorkfilePath(context)));
    }

    static String text(Path file) {
        try {
            return new String(Files.readAllBytes(file), UTF_8);
        } catch (IOException e) {
            // Unchecked, so callers can read files inside waitFor lambdas.
            throw new UncheckedIOException(e);
        }
    }

    private static SecureGPXParser read(String text) {
        return SecureGPXParserAndroid.fromInputStream(new ByteArrayInputStream(text.getBytes(UTF_8)));
    }

    /**
     * Blocks until the save listener fires, so the caller can read the file right afterwards.
     */
    private static void save(SecureGPXParser parser) {
        AtomicBoolean saved = new AtomicBoolean();
        parser.setOnSaveListener(p -> saved.set(true));
        parser.getHandler().save();
        waitFor("the save", saved::get);
    }

    private static boolean validate(SecureGPXParser parser) {
        // A Boolean reference tells not yet answered, null, apart from a false result.
        AtomicReference<Boolean> valid = new AtomicReference<>();
        parser.getHandler().requestValidation(valid::set);
        waitFor("the hash check", () -> valid.get() != null);
        // The wait guarantees a non-null value here, so unboxing it does not fail.
        return valid.get();
    }

    @Test
    public void aSavedFileReadsBackEqualToItsParser() throws Exception {
        SecureGPXParser parser = fillWorkfile();
        parser.setName("trip.gpx");
        save(parser);
        String text = workfileText(context);
        // Whitespace between tags is collapsed so the pattern ignores indentation; it checks GPX
        // 1.1, the metadata name, the first waypoint with elevation, time, name, accuracy and a
        // hash extension, and the Walk track with its first segment.
        assertTrue(text, text.replaceAll(">\\s+<", "><").matches(".*<gpx [^>]*version=\"1.1\".*<metadata><name>trip.gpx</name>.*"
                + "<wpt lat=\"48.1371\" lon=\"11.5754\"><ele>520.0</ele><time>2023-11-14T22:13:20.000Z</time><name>Home</name>"
                + "<extensions><ls:accuracy>4.0</ls:accuracy><ls:hash>\\w+</ls:hash>.*<trk><name>Walk</name><trkseg><trkpt .*"));

        SecureGPXParser back = SecureGPXParserAndroid.fromFile(SecureGPXParserAndroid.getWorkfilePath(context));
        // A parser read back from the saved file equals the one that wrote it.
        assertEquals(parser, back);
        List<WayPoint> walk = back.getLocationsFromTrack("Walk");
        // Walk holds two segments of two points each, and only the first point of each segment is
        // a start.
        assertTrue(walk.get(0).isStart() && !walk.get(1).isStart() && walk.get(2).isStart() && !walk.get(3).isStart());
        // The first Walk point lies 60000 ms after T0, with accuracy 5 and altitude 521; the
        // second has no altitude and reads as NaN.
        assertEquals(new Date(T0 + 60000), walk.get(0).getDate());
        assertEquals(5, walk.get(0).getAccuracy(), 0);
        assertEquals(521, walk.get(0).getAltitude(), 0);
        assertTrue(Double.isNaN(walk.get(1).getAltitude()));

        List<String> order = new ArrayList<>();
        for (GPXElement e : back.getTrackSegmentsAndSinglePlaces()) {
            order.add(e instanceof WayPoint ? "wpt " + ((WayPoint) e).getName()
                    : ((TrackSegment) e).getFirst().get_parentName() + ((TrackSegment) e).getSegmentNumber());
        }
        // Single places and segments come back in file order: Home, Walk's two segments, an
        // unnamed waypoint, then Bike's only segment.
        assertEquals(Arrays.asList("wpt Home", "Walk1", "Walk2", "wpt null", "Bike1"), order);

        back.getHandler().getLocations().get(0).setName("Office");
        // Equality covers names, so one rename makes the parsers differ.
        assertNotEquals(parser, back);
    }

    @Test
    public void theHashCheckFailsOnlyWhenACoordinateIsChanged() throws Exception {
        SecureGPXParser parser = fillWorkfile();
        assertTrue(validate(parser));
        parser.getHandler().getLocations().get(0).setName("Office");
        parser.getHandler().changeTrackFromWaypoint(parser.getLocationsFromTrack("Bike").get(1), "Walk");
        save(parser);
        String text = workfileText(context);
        // A rename and a point moved to another track still validate after the save.
        assertTrue(validate(read(text)));

        // Moving one latitude by 0.001 keeps the hashes, so the file is still checkable but fails
        // the check.
        SecureGPXParser changed = read(text.replace("lat=\"48.18\"", "lat=\"48.181\""));
        assertTrue(changed.getHandler().isValidateable());
        assertFalse(validate(changed));

        // Stripping every hash leaves the content equal to the parser but no longer checkable.
        SecureGPXParser noHashes = read(text.replaceAll("<ls:hash>\\w+</ls:hash>", ""));
        assertEquals(parser, noHashes);
        assertFalse(noHashes.getHandler().isValidateable());
    }

    @Test
    public void trackEditsChangeThePointsAndNotifyTheListeners() throws Exception {
        fillWorkfile();
        SecureGPXParser parser = SecureGPXParserAndroid.fromFile(SecureGPXParserAndroid.getWorkfilePath(context));
        AtomicInteger changes = new AtomicInteger();
        parser.addChangeListener(p -> changes.incrementAndGet());
        GPXHandler h = parser.getHandler();
        // the second Bike point takes the third along into a new third segment of Walk
        h.changeTrackFromWaypoint(parser.getLocationsFromTrack("Bike").get(1), "Walk");
        assertEquals(1, parser.getTracks().get("Bike").getSize());
        assertEquals(6, parser.getTracks().get("Walk").getSize());
        TrackSegment moved = parser.getTracks().get("Walk").getSegments().get(2);
        // The moved points form Walk's segment number 3; its first point lies 860000 ms after T0.
        assertEquals(3, moved.getSegmentNumber());
        assertEquals(new Date(T0 + 860000), moved.getFirst().getDate());
        // Walk's first point takes its segment partner along, so Run gets 2 points.
        h.changeTrackFromWaypoint(parser.getLocationsFromTrack("Walk").get(0), "Run");
        assertEquals(2, parser.getTracks().get("Run").getSize());
        // Walk is now [3, 4] [Bike 2, Bike 3]; without Bike 2, Bike 3 starts the segment
        h.removeLocation(parser.getLocationsFromTrack("Walk").get(2));
        assertEquals(2, parser.getTracks().get("Walk").getSegments().size());
        h.removeSegment(parser.getTracks().get("Walk").getSegments().get(0));
        // Removing Walk's first segment, points 3 and 4, leaves only Bike 3.
        assertEquals(1, parser.getTracks().get("Walk").getSize());
        h.renameTrack(parser.getTracks().get("Bike"), "Ride");
        h.removeTrack(parser.getTracks().get("Run"));
        assertEquals(new HashSet<>(Arrays.asList("Ride", "Walk")), parser.getTracks().keySet());
        // Four points remain: Ride's one, Walk's one and the two single waypoints.
        assertEquals(4, h.getLocations().size());
        // Six edits were made, each sending one notice; the notices arrive asynchronously.
        waitFor("six change notices", () -> changes.get() == 6);
    }

    @Test
    public void distanceDurationAndSpeedOfATrack() {
        // An empty string gives a parser with no points.
        SecureGPXParser parser = read("");
        // Paris to London in two hours: 343.56 km great-circle
        parser.getHandler().processTrackpoint(new Date(T0), "Flight", 48.8566, 2.3522, 5, null, true);
        // false marks this point as no start, so both points share one segment.
        parser.getHandler().processTrackpoint(new Date(T0 + 7200000), "Flight", 51.5074, -0.1278, 5, null, false);
        Track flight = parser.getTracks().get("Flight");
        assertEquals(343.56, flight.getDistance(), 0.01);
        // The duration is in seconds: 7200000 ms gives 7200.
        assertEquals(7200, flight.getDuration());
        // 343.56 km in 2 h gives 171.78 km/h, for the one segment as for the whole track.
        assertEquals(171.78, flight.getAvgSpeedInKmH(), 0.01);
        assertEquals(171.78, flight.getSegments().get(0).getAvgSpeedInKmH(), 0.01);
    }
}
