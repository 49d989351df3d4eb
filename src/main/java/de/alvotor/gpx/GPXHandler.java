package de.alvotor.gpx;

import android.os.Message;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Decides which recorded points go into its parser (the subclasses) and makes every change to the
 * parser's points. A change is made at once on the calling thread; the parser's change listeners
 * then run on the GPXThread.
 */
public abstract class GPXHandler {

    private static final String LOG_TAG = "GPXHandler";

    protected SecureGPXParser m_parser;
    /**
     * Set to make the next track point start a new segment.
     */
    boolean m_newSegment;

    /**
     * Binds this handler to the parser whose points it changes.
     */
    protected void init(SecureGPXParser parser) {
        m_parser = parser;
    }

    public abstract void processWaypoint(Date timestamp, String sName, double dLat, double dLon,
                                         double dEleAccuracy, double dEleAltitude);

    public abstract void processTrackpoint(Date timestamp, String sName, String sParentName, double dLat,
                                           double dLon, double dEleAccuracy, double dEleAltitude, boolean isHidden);

    /**
     * Writes what the handler buffers into the parser; called at the start of every save.
     */
    protected abstract void writeTempData();

    /**
     * A waypoint taken now; altitude null when unknown.
     */
    public void processWaypoint(String sName, double dLat, double dLon, double dEleAccuracy, Double dEleAltitude) {
        processWaypoint(new Date(), sName, dLat, dLon, dEleAccuracy, dEleAltitude);
    }

    /**
     * Altitude null when unknown.
     */
    public void processWaypoint(Date timestamp, String sName, double dLat, double dLon, double dEleAccuracy,
                                Double dEleAltitude) {
        processWaypoint(timestamp, sName, dLat, dLon, dEleAccuracy, dEleAltitude == null ? Double.NaN : dEleAltitude);
    }

    /**
     * An unnamed point of the given track; first makes the next kept point start a new segment.
     * Altitude null when unknown.
     */
    public void processTrackpoint(Date timestamp, String trackName, double dLat, double dLon, double dEleAccuracy,
                                  Double dEleAltitude, boolean first) {
        if (first) {
            m_newSegment = true;
        }
        processTrackpoint(timestamp, null, trackName, dLat, dLon, dEleAccuracy,
                dEleAltitude == null ? Double.NaN : dEleAltitude, false);
    }

    /**
     * Adds a point with its hash to the parser: a single waypoint when parentName is null, else a
     * point of that track, which starts a segment when it is the track's first point or a new
     * segment was asked for. No caller passes isHidden true; it has no effect.
     */
    protected void addTrackPoint(Date timestamp, String sParentName, String sName, double dLat, double dLon,
                                 double dEleAccuracy, double dEleAltitude, boolean isHidden) {
        WayPoint point = m_parser.getWayPointInstance(sName, dLat, dLon, timestamp, dEleAccuracy).withAltitude(dEleAltitude);
        point.m_hash = point.computeHash();
        point.m_owner = m_parser;
        synchronized (m_parser) {
            if (sParentName != null) {
                point.m_parentName = sParentName;
                point.m_start = m_newSegment || m_parser.getLastPoint(sParentName) == null;
                m_newSegment = false;
            }
            m_parser.m_points.add(point);
        }
        m_parser.notifyChange();
    }

    /**
     * Adds a single waypoint.
     */
    protected void addTrackPoint(Date timestamp, String sName, double dLat, double dLon, double dEleAccuracy,
                                 double dEleAltitude) {
        addTrackPoint(timestamp, null, sName, dLat, dLon, dEleAccuracy, dEleAltitude, false);
    }

    /**
     * All points in the order recorded, as a copy.
     */
    public List<WayPoint> getLocations() {
        return m_parser.getPoints();
    }

    /**
     * The point and the rest of its segment become a new segment of the named track (a new track
     * when no point has that name yet). A point without a track moves alone.
     */
    public void changeTrackFromWaypoint(WayPoint point, String track) {
        synchronized (m_parser) {
            List<WayPoint> moved = Collections.singletonList(point);
            Track from = m_parser.getTracks().get(point.get_parentName());
            if (from != null) {
                for (TrackSegment segment : from.getSegments()) {
                    TrackSegment rest = segment.getRestFrom(point);
                    if (rest != null) {
                        moved = rest.m_points;
                    }
                }
            }
            for (WayPoint p : moved) {
                p.m_parentName = track;
                p.m_start = track != null && p == point;
            }
        }
        m_parser.notifyChange();
    }

    public void removeSegment(TrackSegment segment) {
        Set<WayPoint> remove = Collections.newSetFromMap(new IdentityHashMap<WayPoint, Boolean>());
        remove.addAll(segment.m_points);
        synchronized (m_parser) {
            for (Iterator<WayPoint> it = m_parser.m_points.iterator(); it.hasNext(); ) {
                if (remove.contains(it.next())) {
                    it.remove();
                }
            }
        }
        m_parser.notifyChange();
    }

    public void renameTrack(Track track, String name) {
        synchronized (m_parser) {
            for (WayPoint p : m_parser.m_points) {
                if (track.getName().equals(p.m_parentName)) {
                    p.m_parentName = name;
                }
            }
        }
        m_parser.notifyChange();
    }

    public void removeTrack(Track track) {
        synchronized (m_parser) {
            for (Iterator<WayPoint> it = m_parser.m_points.iterator(); it.hasNext(); ) {
                if (track.getName().equals(it.next().m_parentName)) {
                    it.remove();
                }
            }
        }
        m_parser.notifyChange();
    }

    /**
     * Removes the point; when it started a segment, the next point of that segment starts it.
     */
    public void removeLocation(WayPoint location) {
        synchronized (m_parser) {
            List<WayPoint> points = m_parser.m_points;
            int index = SecureGPXParser.indexOf(points, location);
            if (index < 0) {
                return;
            }
            points.remove(index);
            for (int i = index; location.m_start && i < points.size(); i++) {
                if (Objects.equals(points.get(i).m_parentName, location.m_parentName)) {
                    points.get(i).m_start = true;
                    break;
                }
            }
        }
        m_parser.notifyChange();
    }

    /**
     * Runs writeTempData, then on the GPXThread writes the parser to the filename it has now and
     * calls the save listeners there (also when writing failed, which is logged). The one-shot
     * listener set before this call belongs to this save.
     */
    public void save() {
        writeTempData();
        final SecureGPXParser parser = m_parser;
        final String filename = parser.getFilename();
        final SecureGPXParser.GPXSavedListener once = parser.takeOnSaveListener();
        Message m = GPXThread.getPreparedMessage(GPXThread.ACTION.SAVE, parser, () -> {
            try (OutputStream out = new FileOutputStream(filename)) {
                parser.write(out);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Unable to save " + filename, e);
            }
            parser.callSaveListeners(once);
        });
        GPXThread.getInstance().getHandler().sendMessage(m);
    }

    /**
     * True when at least one point carries a hash.
     */
    public boolean isValidateable() {
        for (WayPoint p : getLocations()) {
            if (p.m_hash != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks on the GPXThread that every point has a hash matching its data, and hands the result
     * to the listener there.
     */
    public void requestValidation(final SecureGPXParser.GPXValidationListener listener) {
        final SecureGPXParser parser = m_parser;
        Message m = GPXThread.getPreparedMessage(GPXThread.ACTION.VALIDATE, parser, () -> {
            List<WayPoint> points = parser.getPoints();
            boolean valid = !points.isEmpty();
            for (WayPoint p : points) {
                valid = valid && p.m_hash != null && p.m_hash.equals(p.computeHash());
            }
            listener.handleValidation(valid);
        });
        GPXThread.getInstance().getHandler().sendMessage(m);
    }
}
