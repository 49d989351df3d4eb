package de.alvotor.gpx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A run of track points recorded without a break. Tracks build their segments on demand from the
 * parser's points, so a segment is a snapshot that shares the point objects.
 */
public class TrackSegment extends GPXElement {

    final List<WayPoint> m_points;
    /**
     * 1-based position within its track, set when the track builds it.
     */
    int m_number = 1;

    public TrackSegment() {
        this(new ArrayList<WayPoint>());
    }

    public TrackSegment(List<WayPoint> wayPointList) {
        m_points = new ArrayList<>(wayPointList);
    }

    /**
     * A new segment of the same type holding the given points.
     */
    protected TrackSegment getInstance(List<WayPoint> wayPointList) {
        return new TrackSegment(wayPointList);
    }

    /**
     * The given point and the points after it in this segment, as a new segment (null when the
     * point is not in it).
     */
    TrackSegment getRestFrom(WayPoint point) {
        int index = SecureGPXParser.indexOf(m_points, point);
        return index < 0 ? null : getInstance(m_points.subList(index, m_points.size()));
    }

    public WayPoint getFirst() {
        return m_points.isEmpty() ? null : m_points.get(0);
    }

    public int getSegmentNumber() {
        return m_number;
    }

    /**
     * Sum of the great-circle distances between consecutive points.
     */
    public double getDistanceInKilometer() {
        double meters = 0;
        for (int i = 1; i < m_points.size(); i++) {
            meters += m_points.get(i - 1).distanceInMeters(m_points.get(i));
        }
        return meters / 1000.0;
    }

    /**
     * Distance over the time from the first to the last point; 0 without a positive time span.
     */
    public double getAvgSpeedInKmH() {
        if (m_points.isEmpty()) {
            return 0;
        }
        Date first = getFirst().getDate();
        Date last = m_points.get(m_points.size() - 1).getDate();
        if (first == null || last == null || last.getTime() <= first.getTime()) {
            return 0;
        }
        return getDistanceInKilometer() / ((last.getTime() - first.getTime()) / 3600000.0);
    }

    /**
     * The date of the first point.
     */
    @Override
    public Date getSortDate() {
        return m_points.isEmpty() ? null : getFirst().getDate();
    }
}
