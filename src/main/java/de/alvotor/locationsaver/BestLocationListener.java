package de.alvotor.locationsaver;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Date;

/**
 * Collects fixes until one is accurate enough after the minimum search time, or the maximum search
 * time runs out. It then stops updates and hands over the best fix.
 */
public class BestLocationListener implements LocationListener {

    public interface LocationListenerAction {
        void handleLocation(Location loc);
    }

    private Settings m_settings;
    private LocationListenerAction m_action;
    private Context m_context;
    private LocationManager m_locationManager;

    private long timestamp = 0;
    private Location m_bestLocation = null;


    public BestLocationListener(Context context, LocationManager locationManager, LocationListenerAction action, Settings settings) {
        super();
        m_context = context;
        m_locationManager = locationManager;
        m_settings = settings;
        m_action = action;
    }

    @Override
    public void onLocationChanged(Location location) {
        // start searching for a good location and find all positions within time interval
        if (timestamp == 0) {
            // The first fix of a search starts its clock.
            timestamp = new Date().getTime();
        }
        if (m_bestLocation == null ||
                location.getAccuracy() < m_bestLocation.getAccuracy()) {
            m_bestLocation = location;
        }
        // This is checked before accuracy, so once the maximum time has passed the best fix so far
        // is used whatever its accuracy.
        if (new Date().getTime() - timestamp > m_settings.getMaxSearchTime()) {
            // time is over -> this must be the best location
            m_locationManager.removeUpdates(this);
            Toast.makeText(m_context, "No location found", Toast.LENGTH_LONG).show();

            // if we found a position (means an inaccurate one) we will save it
            if (m_bestLocation != null) {
                m_action.handleLocation(m_bestLocation);
            }

            // reinitialize search process
            timestamp = 0;
            // Resetting lets the next requestLocationUpdates call start a fresh search.
            m_bestLocation = null;
        } else if (m_bestLocation.getAccuracy() < m_settings.getMinAccuracy()
                && new Date().getTime() - timestamp > m_settings.getMinSearchTime()) {
            // accurate enough and searched long enough -> use this location
            m_locationManager.removeUpdates(this);
            m_action.handleLocation(m_bestLocation);
            // reinitialize search process
            timestamp = 0;
            m_bestLocation = null;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
