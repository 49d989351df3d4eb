/*
 * Sends every waypoint and track point unchanged to addTrackPoint and buffers nothing, so
 * writeTempData has no work.
 */
package de.alvotor.gpx;

import java.util.Date;

public class DefaultGPXHandler extends GPXHandler {

    public DefaultGPXHandler(SecureGPXParser parser) {
        init(parser);
    }

    @Override
	public void processWaypoint( final Date timestamp, final String sName, final double dLat, final double dLon,
				                 final double dEleAccuracy, final double dEleAltitude )
	{
		// Waypoints get no parent name and are never hidden.
		addTrackPoint( timestamp, null, sName, dLat, dLon, dEleAccuracy, dEleAltitude, false );
	}

	@Override
	public void processTrackpoint( final Date timestamp, final String sName, final String sParentName, 
				                   final double dLat, final double dLon, final double dEleAccuracy,
				                   final double dEleAltitude, boolean isHidden )
	{
		addTrackPoint( timestamp, sParentName, sName, dLat, dLon, dEleAccuracy, dEleAltitude, isHidden );
	}

	@Override
	protected void writeTempData(){}

}
