package de.alvotor.gpx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The points of one track name, split into segments at each start point. The parser builds
 * tracks from its points on demand.
 */
public class Track {

    private final String m_name;
    private final List<TrackSegment> m_segments = new ArrayList<>();

    public Track(String name) {
        m_name = name;
    }

    public Track(String name, List<WayPoint> wayPointList) {
        this(name);
        for (WayPoint point : wayPointList) {
            add(point);
        }
    }

    /**
     * An empty segment of the type this track uses.
     */
    protected TrackSegment getTrackSegmentInstance() {
        return new TrackSegment();
    }

    /**
     * Appends a point; a start point (or the first one) opens a new segment.
     */
    void add(WayPoint point) {
        if (m_segments.isEmpty() || point.isStart()) {
            TrackSegment segment = getTrackSegmentInstance();
            segment.m_number = m_segments.size() + 1;
            m_segments.add(segment);
        }
        m_segments.get(m_segments.size() - 1).m_points.add(point);
    }

    public String getName() {
        return m_name;
    }

    public List<TrackSegment> getSegments() {
        return m_segments;
    }

    public List<WayPoint> getAllPoints() {
        List<WayPoint> points = new ArrayList<>();
        for (TrackSegment segment : m_segments) {
            points.addAll(segment.m_points);
        }
        return points;
    }

    /**
     * Number of points.
     */
    public int getSize() {
        return getAllPoints().size();
    }

    /**
     * Sum of the segment distances in km; the gaps between segments are not counted.
     */
    public double getDistance() {
        double distance = 0;
        for (TrackSegment segment : m_segments) {
            distance += segment.getDistanceInKilometer();
        }
        return distance;
    }

    /**
     * Seconds from the earliest to the latest dated point; 0 with fewer than two dates.
     */
    public long getDuration() {
        Long min = null, max = null;
        for (WayPoint point : getAllPoints()) {
            Date date = point.getDate();
            if (date != null) {
                min = min == null ? date.getTime() : Math.min(min, date.getTime());
                max = max == null ? date.getTime() : Math.max(max, date.getTime());
            }
        }
        return min == null ? 0 : (max - min) / 1000;
    }

    /**
     * Distance over duration; 0 for a duration of 0.
     */
    public double getAvgSpeedInKmH() {
        long duration = getDuration();
        return duration == 0 ? 0 : getDistance() / (duration / 3600.0);
    }
}
