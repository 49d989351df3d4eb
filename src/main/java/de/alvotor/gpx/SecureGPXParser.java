package de.alvotor.gpx;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One GPX list: its name, the file it is saved to, and all its points in the order recorded. A
 * point with a parent name belongs to that track; tracks and segments are built from the points
 * on demand. The handler (getHandler) adds and changes points; reading returns copies, so the UI
 * may read while the GPXThread writes.
 * <p>
 * File format: GPX 1.1 with metadata/name, wpt for single waypoints and trk/name/trkseg/trkpt for
 * tracks; each point has ele (when known), time (ISO 8601 UTC with milliseconds), name (when set)
 * and accuracy and hash in extensions of EXTENSION_NAMESPACE.
 */
public class SecureGPXParser {

    public interface GPXOnInitListener {
        void onInitReady(SecureGPXParser parser);
    }

    public interface GPXChangeListener {
        void handleChangedData(SecureGPXParser parser);
    }

    public interface GPXSavedListener {
        void onSaved(SecureGPXParser parser);
    }

    public interface GPXValidationListener {
        void handleValidation(boolean valid);
    }

    private static final String LOG_TAG = "SecureGPXParser";
    private static final String GPX_NAMESPACE = "http://www.topografix.com/GPX/1/1";
    private static final String EXTENSION_NAMESPACE = "urn:de.alvotor.gpx:extensions:1";
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String TIME_FORMAT_SECONDS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * All points in the order recorded. Guarded by this parser's lock.
     */
    final List<WayPoint> m_points = new ArrayList<>();
    private volatile String m_name;
    private volatile String m_filename;
    private volatile GPXHandler m_handler;
    private final Set<GPXChangeListener> m_changeListeners = new CopyOnWriteArraySet<>();
    private final Set<GPXSavedListener> m_saveListeners = new CopyOnWriteArraySet<>();
    private GPXSavedListener m_onSaveListener;

    public SecureGPXParser() {
        m_handler = new DefaultGPXHandler(this);
    }

    /**
     * Reads a GPX file into this parser, replacing its name and points, and closes the stream. An
     * empty stream gives an empty list. An unreadable part is logged, and the points read before
     * it are kept. The points come in the order recorded: waypoints and segments are merged by
     * time, each keeping its own order.
     */
    public void init(InputStream inputStream) {
        String name = null;
        List<List<WayPoint>> runs = new ArrayList<>();
        List<WayPoint> waypoints = new ArrayList<>();
        runs.add(waypoints);
        try (BufferedInputStream in = new BufferedInputStream(inputStream)) {
            in.mark(1);
            if (in.read() >= 0) {
                in.reset();
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xml = factory.newPullParser();
                xml.setInput(in, null);

                String trackName = null, pointName = null, hash = null;
                double lat = 0, lon = 0, ele = Double.NaN, accuracy = 0;
                Date time = null;
                List<List<WayPoint>> segments = null;
                List<WayPoint> segment = null;
                // open elements; the leaf elements read with nextText are not pushed
                Deque<String> open = new ArrayDeque<>();
                for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                    String tag = xml.getName();
                    if (event == XmlPullParser.START_TAG) {
                        String parent = open.peek();
                        boolean inPoint = "wpt".equals(parent) || "trkpt".equals(parent);
                        boolean inExtension = "extensions".equals(parent) && EXTENSION_NAMESPACE.equals(xml.getNamespace());
                        if ("name".equals(tag) && "metadata".equals(parent)) {
                            name = xml.nextText();
                        } else if ("name".equals(tag) && "trk".equals(parent)) {
                            trackName = xml.nextText();
                        } else if ("name".equals(tag) && inPoint) {
                            pointName = xml.nextText();
                        } else if ("time".equals(tag) && inPoint) {
                            time = parseTime(xml.nextText());
                        } else if ("ele".equals(tag) && inPoint) {
                            ele = Double.parseDouble(xml.nextText().trim());
                        } else if ("accuracy".equals(tag) && inExtension) {
                            accuracy = Double.parseDouble(xml.nextText().trim());
                        } else if ("hash".equals(tag) && inExtension) {
                            hash = xml.nextText().trim();
                        } else {
                            open.push(tag);
                            if ("trk".equals(tag)) {
                                trackName = null;
                                segments = new ArrayList<>();
                            } else if ("trkseg".equals(tag) && segments != null) {
                                segment = new ArrayList<>();
                                segments.add(segment);
                            } else if ("wpt".equals(tag) || "trkpt".equals(tag)) {
                                lat = Double.parseDouble(xml.getAttributeValue(null, "lat"));
                                lon = Double.parseDouble(xml.getAttributeValue(null, "lon"));
                                pointName = null;
                                hash = null;
                                time = null;
                                ele = Double.NaN;
                                accuracy = 0;
                            }
                        }
                    } else if (event == XmlPullParser.END_TAG) {
                        open.pop();
                        if ("wpt".equals(tag) || "trkpt".equals(tag)) {
                            WayPoint point = getWayPointInstance(pointName, lat, lon, time, accuracy).withAltitude(ele);
                            point.m_hash = hash;
                            if ("wpt".equals(tag)) {
                                waypoints.add(point);
                            } else if (segment != null) {
                                segment.add(point);
                            }
                        } else if ("trk".equals(tag) && segments != null) {
                            for (List<WayPoint> s : segments) {
                                for (WayPoint point : s) {
                                    point.m_parentName = trackName;
                                    point.m_start = point == s.get(0);
                                }
                            }
                            runs.addAll(segments);
                            segments = null;
                            segment = null;
                        }
                    }
                }
            }
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            Log.e(LOG_TAG, "Unable to read GPX data", e);
        }
        List<WayPoint> points = mergeByDate(runs);
        for (WayPoint point : points) {
            point.m_owner = this;
        }
        synchronized (this) {
            m_name = name;
            m_points.clear();
            m_points.addAll(points);
        }
    }

    /**
     * Merges runs of points that are each in order into one list: the next point is always the
     * earliest head among the runs; a head without a date waits until the dated ones are taken.
     */
    private static List<WayPoint> mergeByDate(List<List<WayPoint>> runs) {
        List<WayPoint> merged = new ArrayList<>();
        int[] next = new int[runs.size()];
        while (true) {
            int best = -1;
            Date bestDate = null;
            for (int i = 0; i < runs.size(); i++) {
                if (next[i] < runs.get(i).size()) {
                    Date date = runs.get(i).get(next[i]).getDate();
                    if (best < 0 || (date != null && (bestDate == null || date.before(bestDate)))) {
                        best = i;
                        bestDate = date;
                    }
                }
            }
            if (best < 0) {
                return merged;
            }
            merged.add(runs.get(best).get(next[best]++));
        }
    }

    /**
     * Writes the list as GPX 1.1 (see the class comment).
     */
    void write(OutputStream out) throws IOException {
        String name = m_name;
        Map<String, List<WayPoint>> byTrack = groupByTrack(getPoints());
        XmlSerializer xml;
        try {
            xml = XmlPullParserFactory.newInstance().newSerializer();
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        xml.setOutput(out, "UTF-8");
        xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        xml.startDocument("UTF-8", null);
        xml.setPrefix("", GPX_NAMESPACE);
        xml.setPrefix("ls", EXTENSION_NAMESPACE);
        xml.startTag(GPX_NAMESPACE, "gpx");
        xml.attribute(null, "version", "1.1");
        xml.attribute(null, "creator", "de.alvotor.gpx");
        if (name != null) {
            xml.startTag(GPX_NAMESPACE, "metadata");
            writeText(xml, GPX_NAMESPACE, "name", name);
            xml.endTag(GPX_NAMESPACE, "metadata");
        }
        if (byTrack.containsKey(null)) {
            for (WayPoint point : byTrack.get(null)) {
                writePoint(xml, "wpt", point);
            }
        }
        for (Track track : toTracks(byTrack).values()) {
            xml.startTag(GPX_NAMESPACE, "trk");
            writeText(xml, GPX_NAMESPACE, "name", track.getName());
            for (TrackSegment segment : track.getSegments()) {
                xml.startTag(GPX_NAMESPACE, "trkseg");
                for (WayPoint point : segment.m_points) {
                    writePoint(xml, "trkpt", point);
                }
                xml.endTag(GPX_NAMESPACE, "trkseg");
            }
            xml.endTag(GPX_NAMESPACE, "trk");
        }
        xml.endTag(GPX_NAMESPACE, "gpx");
        xml.endDocument();
    }

    private static void writePoint(XmlSerializer xml, String tag, WayPoint point) throws IOException {
        xml.startTag(GPX_NAMESPACE, tag);
        xml.attribute(null, "lat", decimal(point.getLat()));
        xml.attribute(null, "lon", decimal(point.getLng()));
        if (!Double.isNaN(point.getAltitude())) {
            writeText(xml, GPX_NAMESPACE, "ele", decimal(point.getAltitude()));
        }
        if (point.getDate() != null) {
            writeText(xml, GPX_NAMESPACE, "time", timeFormat(TIME_FORMAT).format(point.getDate()));
        }
        if (point.getName() != null) {
            writeText(xml, GPX_NAMESPACE, "name", point.getName());
        }
        xml.startTag(GPX_NAMESPACE, "extensions");
        writeText(xml, EXTENSION_NAMESPACE, "accuracy", decimal(point.getAccuracy()));
        if (point.m_hash != null) {
            writeText(xml, EXTENSION_NAMESPACE, "hash", point.m_hash);
        }
        xml.endTag(GPX_NAMESPACE, "extensions");
        xml.endTag(GPX_NAMESPACE, tag);
    }

    private static void writeText(XmlSerializer xml, String namespace, String tag, String text) throws IOException {
        xml.startTag(namespace, tag);
        xml.text(text);
        xml.endTag(namespace, tag);
    }

    /**
     * Plain decimal notation (xsd:decimal has no exponent) that reads back to the same double.
     */
    private static String decimal(double value) {
        return BigDecimal.valueOf(value).toPlainString();
    }

    private static SimpleDateFormat timeFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Reads UTC times with or without milliseconds; an unreadable time gives null.
     */
    private static Date parseTime(String text) {
        String time = text.trim();
        try {
            return timeFormat(time.indexOf('.') >= 0 ? TIME_FORMAT : TIME_FORMAT_SECONDS).parse(time);
        } catch (ParseException e) {
            Log.w(LOG_TAG, "Unreadable time " + time);
            return null;
        }
    }

    /**
     * The list's name, which is stored in the file (for saved lists the file name, with .gpx).
     */
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    /**
     * The path save writes to.
     */
    public String getFilename() {
        return m_filename;
    }

    public void setFilename(String filename) {
        m_filename = filename;
    }

    public GPXHandler getHandler() {
        return m_handler;
    }

    /**
     * Makes the handler change this parser's points; null installs a DefaultGPXHandler.
     */
    public void setHandler(GPXHandler handler) {
        if (handler == null) {
            handler = new DefaultGPXHandler(this);
        } else {
            handler.init(this);
        }
        m_handler = handler;
    }

    /**
     * A copy of all points in the order recorded.
     */
    synchronized List<WayPoint> getPoints() {
        return new ArrayList<>(m_points);
    }

    /**
     * The last point of the track, or the last single waypoint for null; null when there is none.
     */
    synchronized WayPoint getLastPoint(String track) {
        for (int i = m_points.size() - 1; i >= 0; i--) {
            if (Objects.equals(m_points.get(i).m_parentName, track)) {
                return m_points.get(i);
            }
        }
        return null;
    }

    /**
     * Index of that very point object (not an equal one), or -1.
     */
    static int indexOf(List<WayPoint> points, WayPoint point) {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) == point) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The points by track name in order of first appearance; the key null holds the single
     * waypoints.
     */
    private static Map<String, List<WayPoint>> groupByTrack(List<WayPoint> points) {
        Map<String, List<WayPoint>> byTrack = new LinkedHashMap<>();
        for (WayPoint point : points) {
            List<WayPoint> list = byTrack.get(point.m_parentName);
            if (list == null) {
                list = new ArrayList<>();
                byTrack.put(point.m_parentName, list);
            }
            list.add(point);
        }
        return byTrack;
    }

    private Map<String, Track> toTracks(Map<String, List<WayPoint>> byTrack) {
        Map<String, Track> tracks = new LinkedHashMap<>();
        for (Map.Entry<String, List<WayPoint>> entry : byTrack.entrySet()) {
            if (entry.getKey() != null) {
                Track track = getTrackInstance(entry.getKey());
                for (WayPoint point : entry.getValue()) {
                    track.add(point);
                }
                tracks.put(entry.getKey(), track);
            }
        }
        return tracks;
    }

    /**
     * The tracks by name, built from the current points.
     */
    public Map<String, Track> getTracks() {
        return toTracks(groupByTrack(getPoints()));
    }

    /**
     * The tracks sorted by name.
     */
    public List<Track> getSortedTracks() {
        List<Track> tracks = new ArrayList<>(getTracks().values());
        Collections.sort(tracks, (a, b) -> a.getName().compareTo(b.getName()));
        return tracks;
    }

    /**
     * The points of the named track in order; empty when there is no such track.
     */
    public List<WayPoint> getLocationsFromTrack(String name) {
        List<WayPoint> points = groupByTrack(getPoints()).get(name);
        return points == null ? new ArrayList<WayPoint>() : points;
    }

    /**
     * Every segment of every track and every single waypoint, sorted by GPXElement.compareTo.
     */
    public List<GPXElement> getTrackSegmentsAndSinglePlaces() {
        Map<String, List<WayPoint>> byTrack = groupByTrack(getPoints());
        List<GPXElement> elements = new ArrayList<>();
        for (Track track : toTracks(byTrack).values()) {
            elements.addAll(track.getSegments());
        }
        if (byTrack.containsKey(null)) {
            elements.addAll(byTrack.get(null));
        }
        Collections.sort(elements);
        return elements;
    }

    public void addChangeListener(GPXChangeListener listener) {
        m_changeListeners.add(listener);
    }

    public void removeChangeListener(GPXChangeListener listener) {
        m_changeListeners.remove(listener);
    }

    /**
     * Calls the change listeners on the GPXThread. A change made on the UI thread is handed on only
     * after the UI task that made it has ended, since callers set flags such as
     * MainActivity.saveRequested right after the call.
     */
    void notifyChange() {
        Message m = GPXThread.getPreparedMessage(GPXThread.ACTION.CHANGE, this, () -> {
            for (GPXChangeListener listener : m_changeListeners) {
                listener.handleChangedData(this);
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> GPXThread.getInstance().getHandler().sendMessage(m));
        } else {
            GPXThread.getInstance().getHandler().sendMessage(m);
        }
    }

    /**
     * A listener called after every save.
     */
    public void addOnSaveListener(GPXSavedListener listener) {
        m_saveListeners.add(listener);
    }

    public void removeSaveListener(GPXSavedListener listener) {
        m_saveListeners.remove(listener);
    }

    /**
     * A listener called once, after the next save.
     */
    public synchronized void setOnSaveListener(GPXSavedListener listener) {
        m_onSaveListener = listener;
    }

    synchronized GPXSavedListener takeOnSaveListener() {
        GPXSavedListener listener = m_onSaveListener;
        m_onSaveListener = null;
        return listener;
    }

    void callSaveListeners(GPXSavedListener once) {
        if (once != null) {
            once.onSaved(this);
        }
        for (GPXSavedListener listener : m_saveListeners) {
            listener.onSaved(this);
        }
    }

    /**
     * No points, no tracks, no name. The filename, handler and listeners stay.
     */
    public void reset() {
        synchronized (this) {
            m_points.clear();
        }
        m_name = null;
    }

    /**
     * True when both hold the same name and the same points: the same single waypoints in the same
     * order and, per track, the same points with the same segment starts.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SecureGPXParser)) {
            return false;
        }
        SecureGPXParser other = (SecureGPXParser) o;
        return Objects.equals(m_name, other.m_name)
                && groupByTrack(getPoints()).equals(groupByTrack(other.getPoints()));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_name);
    }

    protected WayPoint getWayPointInstance(String name, double lat, double lng, Date date, double accuracy) {
        return new WayPoint(name, lat, lng, date, accuracy);
    }

    protected WayPoint getWayPointInstance(double lat, double lng, Date date, double accuracy) {
        return new WayPoint(lat, lng, date, accuracy);
    }

    protected Track getTrackInstance(String name) {
        return new Track(name);
    }
}
