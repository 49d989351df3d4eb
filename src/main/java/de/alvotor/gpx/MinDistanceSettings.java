package de.alvotor.gpx;

/**
 * Settings of the MinDistanceHandler.
 */
public class MinDistanceSettings {

    /**
     * A fix closer than factor times its accuracy (metres) to the last kept point is dropped.
     */
    double m_factor = 1.0;
    /**
     * Seconds after the last kept point from which a fix starts a new segment; null means never.
     */
    Double m_timeToNewSegment;

    public MinDistanceSettings withFactor(double factor) {
        m_factor = factor;
        return this;
    }

    public MinDistanceSettings withTimeToNewSegment(Double seconds) {
        m_timeToNewSegment = seconds;
        return this;
    }
}
