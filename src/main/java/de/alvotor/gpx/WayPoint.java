package de.alvotor.gpx;

import com.alvotor.markerhandler.I_SortableMapElement;
import com.alvotor.markerhandler.LatLng;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * One recorded point: a single waypoint (no parent name) or a point of a track segment (parent
 * name = track name). Equality is by value, so two points with the same data are equal.
 */
public class WayPoint extends GPXElement implements I_SortableMapElement<GPXElement> {

    private static final double EARTH_RADIUS_METERS = 6371000.0;

    protected final double m_lat;
    protected final double m_lng;
    private final Date m_date;
    private final double m_accuracy;
    /**
     * NaN when the fix had no altitude; such a point is written without ele.
     */
    private double m_altitude = Double.NaN;
    private String m_name;

    /**
     * The track this point belongs to, null for a single waypoint. Set by the parser and handlers.
     */
    String m_parentName;
    /**
     * True for the first point of a track segment.
     */
    boolean m_start;
    /**
     * The hash written with this point: made when a handler records it, or read from the file
     * (null when the file had none).
     */
    String m_hash;
    /**
     * The parser holding this point; a rename is reported to its change listeners.
     */
    SecureGPXParser m_owner;

    public WayPoint(String name, double lat, double lng, Date date, double accuracy) {
        m_name = name;
        m_lat = lat;
        m_lng = lng;
        m_date = date;
        m_accuracy = accuracy;
    }

    public WayPoint(double lat, double lng, Date date, double accuracy) {
        this(null, lat, lng, date, accuracy);
    }

    public double getLat() {
        return m_lat;
    }

    public double getLng() {
        return m_lng;
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(m_lat, m_lng);
    }

    public Date getDate() {
        return m_date;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Renames the point and tells the change listeners of the parser holding it.
     */
    public void setName(String name) {
        m_name = name;
        if (m_owner != null) {
            m_owner.notifyChange();
        }
    }

    public String get_parentName() {
        return m_parentName;
    }

    /**
     * True for the first point of a track segment.
     */
    public boolean isStart() {
        return m_start;
    }

    public double getAccuracy() {
        return m_accuracy;
    }

    /**
     * The altitude in metres, NaN when unknown.
     */
    public double getAltitude() {
        return m_altitude;
    }

    public WayPoint withAltitude(double altitude) {
        m_altitude = altitude;
        return this;
    }

    /**
     * Position and time, so two points differ in id unless recorded at the same place and time.
     */
    @Override
    public String getId() {
        return m_lat + ";" + m_lng + ";" + (m_date == null ? "" : m_date.getTime());
    }

    @Override
    public Date getSortDate() {
        return m_date;
    }

    /**
     * The locale the hash input is formatted in.
     */
    protected Locale getHashLocale() {
        return Locale.US;
    }

    /**
     * The key appended to the hash input, so a hash cannot be made without it.
     */
    protected String getHashSecretKey() {
        return "";
    }

    /**
     * SHA-256 (hex) over position, time and accuracy, formatted in getHashLocale, plus
     * getHashSecretKey. Name, altitude and track are left out, so renaming or moving the point
     * keeps its hash valid.
     */
    String computeHash() {
        String input = String.format(getHashLocale(), "%.8f;%.8f;%d;%.3f;%s", m_lat, m_lng,
                m_date == null ? 0L : m_date.getTime(), m_accuracy, getHashSecretKey());
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Great-circle (haversine) distance in metres.
     */
    static double distanceInMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    double distanceInMeters(WayPoint other) {
        return distanceInMeters(m_lat, m_lng, other.m_lat, other.m_lng);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WayPoint)) {
            return false;
        }
        WayPoint other = (WayPoint) o;
        return Double.compare(m_lat, other.m_lat) == 0 && Double.compare(m_lng, other.m_lng) == 0
                && Double.compare(m_accuracy, other.m_accuracy) == 0
                && Double.compare(m_altitude, other.m_altitude) == 0 && Objects.equals(m_date, other.m_date)
                && Objects.equals(m_name, other.m_name) && Objects.equals(m_parentName, other.m_parentName)
                && m_start == other.m_start;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_lat, m_lng, m_accuracy, m_altitude, m_date, m_name, m_parentName, m_start);
    }
}
