package de.alvotor.gpx;

import java.util.Date;

/**
 * Keeps a track fix only when it is far enough from the track's last kept point, and starts a new
 * segment after a long pause. Waypoints pass through unchanged.
 */
public class MinDistanceHandler extends GPXHandler {

    private final MinDistanceSettings m_settings;

    public MinDistanceHandler(MinDistanceSettings settings) {
        m_settings = settings;
    }

    @Override
    public void processWaypoint(final Date timestamp, final String sName, final double dLat, final double dLon,
                                final double dEleAccuracy, final double dEleAltitude) {
        addTrackPoint(timestamp, null, sName, dLat, dLon, dEleAccuracy, dEleAltitude, false);
    }

    /**
     * Drops the fix when it lies within factor * accuracy metres of the track's last kept point.
     * A kept fix that comes more than the time to a new segment after that point starts a new
     * segment.
     */
    @Override
    public void processTrackpoint(final Date timestamp, final String sName, final String sParentName,
                                  final double dLat, final double dLon, final double dEleAccuracy,
                                  final double dEleAltitude, boolean isHidden) {
        WayPoint last = m_parser.getLastPoint(sParentName);
        if (last != null) {
            if (WayPoint.distanceInMeters(last.getLat(), last.getLng(), dLat, dLon) < m_settings.m_factor * dEleAccuracy) {
                return;
            }
            if (m_settings.m_timeToNewSegment != null && timestamp != null && last.getDate() != null
                    && timestamp.getTime() - last.getDate().getTime() > m_settings.m_timeToNewSegment * 1000) {
                m_newSegment = true;
            }
        }
        addTrackPoint(timestamp, sParentName, sName, dLat, dLon, dEleAccuracy, dEleAltitude, isHidden);
    }

    @Override
    protected void writeTempData() {
    }
}
