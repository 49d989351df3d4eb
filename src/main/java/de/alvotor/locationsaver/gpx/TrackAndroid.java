/*
 * Android track that differs from the base Track only in creating its new segments as
 * TrackSegmentAndroid, which can fill list rows.
 */
package de.alvotor.locationsaver.gpx;

import de.alvotor.gpx.Track;
import de.alvotor.gpx.TrackSegment;
import de.alvotor.gpx.WayPoint;

import java.util.List;

public class TrackAndroid extends Track {

    public TrackAndroid(String name) {
        super(name);
    }

    public TrackAndroid(String name, List<WayPoint> wayPointList) {
        super(name, wayPointList);
    }

    @Override
    protected TrackSegment getTrackSegmentInstance() {
        return new TrackSegmentAndroid();
    }
}
