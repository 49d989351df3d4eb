/*
 * Collects track points and replaces them with one track point at their center each time
 * writeTempData runs, while waypoints go straight to addTrackPoint. processTrackpoint only adds to
 * m_points. The center is the averaged unit-sphere vector turned back into latitude and longitude,
 * with altitude averaged and accuracies combined into one deviation. m_points is cleared after
 * each flush, so each center covers only the points since the previous flush.
 */
package de.alvotor.gpx;

import android.util.Log;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CenterPointGPXHandler extends GPXHandler {

	private static final String LOG_TAG = "CenterPointGPXHandler"; 
	private final Set<WayPoint> m_points = new HashSet<WayPoint>();

	@Override
	protected void writeTempData() {
		// Nothing is written for an empty buffer, which also keeps getCenter from dividing by a
		// size of zero.
		if ( m_points.isEmpty() )
			return;

		Coor coor = getCenter( m_points );
	     Log.i( LOG_TAG, "Center from " + m_points.size() + " points: Lat:" + coor.lat + ", Lng: " + coor.lng + ", std: " + coor.std + ", Alt: " + coor.alt );

		// The center point carries no timestamp or name.
		addTrackPoint( null, null, coor.lat, coor.lng, coor.std, coor.alt );
        // Clearing here means the next flush averages only newly added points.
        m_points.clear();
	}

	@Override
	public void processWaypoint( final Date timestamp, final String sName, final double dLat, final double dLon,
				final double dEleAccuracy, final double dEleAltitude )
	{
		addTrackPoint( timestamp, null, sName, dLat, dLon, dEleAccuracy, dEleAltitude, false );
	}

	@Override
	public void processTrackpoint( final Date timestamp, final String sName, final String sParentName, 
				                   final double dLat, final double dLon, final double dEleAccuracy,
				                   final double dEleAltitude, boolean isHidden )
	{
		 Log.i( LOG_TAG, "Added new point with " + dLat + " " + dLon + " " + dEleAccuracy + " " + dEleAltitude );
		 // Only position, accuracy and altitude are kept; timestamp, names and the hidden flag are
		 // dropped.
		 m_points.add( m_parser.getWayPointInstance(dLat, dLon, null, dEleAccuracy).withAltitude(dEleAltitude) );
	}

	/**
	 * Holds one position both as latitude/longitude and as a unit vector (x, y, z), so positions
	 * can be averaged without wrap-around at ±180° longitude.
	 */
	static class Coor {
		double x, y, z;
		double lat, lng, std;
		double alt;
		// default constructor
		Coor() {}
		// constructor
		Coor(double lat, double lng, double std, double alt) {
			// save provided lat/lng data
			this.lat = lat;
			this.lng = lng;
			this.std = std;
			this.alt = alt;
			// convert to cartesian coordinates
			double phi = Math.toRadians(90 - lat);
			double theta = Math.toRadians(lng);
			x = Math.sin(phi) * Math.cos(theta);
			y = Math.sin(phi) * Math.sin(theta);
			z = Math.cos(phi);
		}
		// converts cartesian coordinates into lat/lng coordinates
		void updateLatLng() {

			// Dividing by the vector length is needed because an averaged vector is usually
			// shorter than 1.
			this.lat = 90 - Math.toDegrees(Math.acos(z / Math.sqrt(x*x + y*y + z*z)));
			this.lng = Math.toDegrees(Math.atan2(y, x));
		}
	}

	private static Coor getCenter(Set<WayPoint> gpsPoints) {
		Coor centroid = new Coor();
		double variance = 0;
		// tally total x, y and z values for all coordinates
		for (WayPoint gpsPoint : gpsPoints) {
			Coor coor = new Coor(gpsPoint.getLat(), gpsPoint.getLng(), gpsPoint.getAccuracy(), gpsPoint.getAltitude());
			centroid.x += coor.x;
			centroid.y += coor.y;
			centroid.z += coor.z;
			centroid.alt += coor.alt;
			// Each term is (std/n)², so the sum is the variance of a mean of n independent errors,
			// e.g. two points with std 4 give 2² + 2² = 8 and a std of about 2.83.
			variance += coor.std/gpsPoints.size()*(coor.std/gpsPoints.size());
		}
		// calculate average x, y and z values
		centroid.x /= gpsPoints.size();
		centroid.y /= gpsPoints.size();
		centroid.z /= gpsPoints.size();
		centroid.alt /= gpsPoints.size();
		// calculate average lat and lng values
		centroid.updateLatLng();
		centroid.std = Math.sqrt(variance);
		return centroid;
	}
}
