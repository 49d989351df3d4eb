/*
 * Holds the app's settings in one lazily created instance and stores them as one JSON object in a
 * file in the app's files directory. getInstance either creates that file with the defaults below
 * on first run or reads it back through init. It then records the file's path with setFilename so
 * save can write there. Setters change only memory; save, through write, rewrites the whole file,
 * and write and init must use the same keys. needsAutoSave is true only when autosave is on and
 * m_saveManager reports that a save is due; recentlyAutoSaved tells it one has happened.
 */
package de.alvotor.locationsaver;

import android.content.Context;
import android.util.Log;

import de.alvotor.locationsaver.gpx.GPXProviderDefault;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    private boolean m_autosave = false;
    /**
     * Defaults stay until init or a setter replaces them; a field that init fails to reach keeps
     * its current value.
     */
    private double m_minAccuracy = 10;
    private long m_minSearchTimeMS = 1000;
    private long m_maxSearchTimeMS = 10000;
    private String m_selectedTrackname = null;
    /**
     * One of MAPTYPE_GOOGLE or MAPTYPE_MAPBOX; the track list opens its second map activity for
     * any value other than MAPTYPE_GOOGLE.
     */
    private int m_maptype = MAPTYPE_GOOGLE;
    private String m_km_or_mile = UNIT_KM;
    /**
     * Interval in seconds: the settings screen shows it as minutes and seconds, so 150 appears as
     * 2 and 30.
     */
    private long m_timeInterval = 10;
    private String m_trackMode = GPXProviderDefault.ID;
    private String m_pointName = "";
    /**
     * Extra numeric settings by name, such as those of the minimum distance settings screen; a
     * null value there means the setting is off.
     */
    private Map<String,Double> m_additional_double = new HashMap<>();
    private AutoSaveManager m_saveManager = new AutoSaveManager();

    public String getTrackMode() {
        return m_trackMode;
    }



    public boolean needsAutoSave(){
        if(!isAutoSave())return false;
        return m_saveManager.needsSave();
    }

    public void recentlyAutoSaved(){
        m_saveManager.currentlySaved();
    }



    public void setTrackMode(String trackMode) {
        this.m_trackMode = trackMode;
    }

    public void setKmOrMile(String km_or_mile){
        m_km_or_mile = km_or_mile;
    }

    /**
     * Any value other than UNIT_KM, not only UNIT_MILE, counts as miles.
     */
    public boolean isKm(){return m_km_or_mile.equals(UNIT_KM);}

    public boolean isAutoSave() {
        return m_autosave;
    }

    public void setAutoSave(boolean autoSave) {
        this.m_autosave = autoSave;
    }

    public void setFilename(String filename) {
        this.m_filename = filename;
    }

    public String getFilename() {
        return m_filename;
    }

    /**
     * Writes to the path set by setFilename, which getInstance sets after its first read or write,
     * and write closes the stream; if the file cannot be opened, that is only logged and the
     * changes stay in memory.
     */
    public void save(){
        try {
            write(new FileOutputStream(new File(getFilename())));
        } catch (IOException e) {
            Log.e("Settings", "Cannot write settings");
        }
    }


    private String m_filename;

    private static final String FIELD_MIN_ACCURACY = "minAccuracy";
    private static final String FIELD_MIN_SEARCHTIME_MS = "minSearchTimeMS";
    private static final String FIELD_MAX_SEARCHTIME_MS = "maxSearchTimeMS";
    private static final String FIELD_TIME_INTERVAL = "timeInterval";
    private static final String FIELD_POINT_NAME = "pointName";
    private static final String FIELD_ADDITIONAL_DOUBLE = "doublefields";
    private static final String FIELD_VIEW_TRACKNAME = "vtrackname";
    private static final String FIELD_MAP_TYPE = "maptype";
    private static final String FIELD_KM_OR_MILES = "kmormiles";
    private static final String FIELD_TRACKMODE = "trackmode";
    private static final String FIELD_AUTOSAVE = "autosave";

    public static final String UNIT_KM = "km";
    public static final String UNIT_MILE = "mile";


    public static final int MAPTYPE_GOOGLE = 0;
    public static final int MAPTYPE_MAPBOX = 1;



    public long getMinSearchTime(){return m_minSearchTimeMS;}

    public long getMaxSearchTime(){return m_maxSearchTimeMS;}

    public double getMinAccuracy(){return m_minAccuracy;}

    public long getTimeInterval(){
        return m_timeInterval;
    }

    public String getPointBaseName(){
        return m_pointName;
    }

    public void init(InputStream is){
        // Only the bytes read are kept, and they are decoded once, so no character is split.
        ByteArrayOutputStream str = new ByteArrayOutputStream();
        byte[] buffer = new byte[1048];
        try {
            int read;
            while((read = is.read(buffer)) != -1){
                str.write(buffer, 0, read);
            }
            is.close();
            JSONObject obj = new JSONObject(str.toString());
            // These four keys are read without a has check, so a file lacking one of them throws
            // JSONException: fields read before it keep their new values and all later ones keep
            // their current values.
            m_autosave = obj.getBoolean(FIELD_AUTOSAVE);
            m_minSearchTimeMS = obj.getLong(FIELD_MIN_SEARCHTIME_MS);
            m_maxSearchTimeMS = obj.getLong(FIELD_MAX_SEARCHTIME_MS);
            m_minAccuracy = obj.getDouble(FIELD_MIN_ACCURACY);
            // The keys from here on are optional, so files written without them still load and the
            // current value is kept.
            if(obj.has(FIELD_KM_OR_MILES))
                m_km_or_mile = obj.getString(FIELD_KM_OR_MILES);

            if(obj.has(FIELD_TIME_INTERVAL))
                m_timeInterval = obj.getLong(FIELD_TIME_INTERVAL);
            if(obj.has(FIELD_POINT_NAME))
                m_pointName = obj.getString(FIELD_POINT_NAME);

            if(obj.has(FIELD_MAP_TYPE))
                m_maptype = obj.getInt(FIELD_MAP_TYPE);
            if(obj.has(FIELD_VIEW_TRACKNAME))
                m_selectedTrackname = obj.getString(FIELD_VIEW_TRACKNAME);
            if(obj.has(FIELD_ADDITIONAL_DOUBLE)){
                JSONObject dbl = obj.getJSONObject(FIELD_ADDITIONAL_DOUBLE);
                // A new map replaces the old one, so a map obtained earlier from
                // getAdditionalDouble is no longer the one that write saves.
                m_additional_double = new HashMap<>();
                for(Iterator<String> iter = dbl.keys();
                    iter.hasNext();
                    ){
                    String key = iter.next();
                    // An unset value is written as JSON null and stays unset here.
                    if(!dbl.isNull(key))
                        m_additional_double.put(key, dbl.getDouble(key));
                }
            }

            if(obj.has(FIELD_TRACKMODE))
                m_trackMode = obj.getString(FIELD_TRACKMODE);
        } catch (IOException | JSONException e) {
            Log.e("Settings", "unable to read the settings", e);
        }
    }

    public void setMinAccuracy(double accuracy){m_minAccuracy = accuracy;}
    public void setMinSearchTimeMS(long time){ m_minSearchTimeMS = time; }

    public void setMaxSearchTimeMS(long time){m_maxSearchTimeMS = time;}

    public void setTimeInterval(long time){
        m_timeInterval = time;
    }

    public void setPointName(String p){
        m_pointName = p;
    }

    public void setMapType(int p){
        m_maptype = p;
    }

    public int getMapType(){ return m_maptype;}

    public void setViewTrackname(String trackname){
        m_selectedTrackname = trackname;
    }

    public String getViewTrackname(){return  m_selectedTrackname;}

    private final static double KM_MILE_FACTOR = 0.621371;
    private final static double METER_FEET_FACTOR = 3.28084;

    /**
     * Takes a value in km or km/h and returns it unchanged in km mode, else in miles: 10 becomes
     * 6.21371.
     */
    public double getKmOrMileValue(double kmvalue){
        return getTransformedValue(kmvalue, KM_MILE_FACTOR);
    }
    /**
     * Same choice with the meter-to-foot factor: 100 stays 100 in km mode, else it becomes
     * 328.084.
     */
    public double getMeterOrFeetValue(double kmvalue){
        return getTransformedValue(kmvalue, METER_FEET_FACTOR);
    }


    private double getTransformedValue(double value, double factor){
        if(isKm()){
            return value;
        }else{
            return factor*value;
        }
    }
    /**
     * Returns the live map, so callers edit it directly and then call save to store the change.
     */
    public Map<String,Double> getAdditionalDouble(){
        return m_additional_double;
    }

    /**
     * Writes all fields as one JSON object and closes the stream. The keys must match the ones
     * init reads. IO and JSON errors are logged. A null track name is left out of the object, so
     * init keeps its null default.
     */
    public void write(OutputStream stream){
        try {
            byte[] bytes = new JSONObject()
                    .put(FIELD_MIN_SEARCHTIME_MS, m_minSearchTimeMS)
                    .put(FIELD_MAX_SEARCHTIME_MS, m_maxSearchTimeMS)
                    .put(FIELD_MIN_ACCURACY, m_minAccuracy)
                    .put(FIELD_TIME_INTERVAL, m_timeInterval)
                    .put(FIELD_POINT_NAME, m_pointName)
                    .put(FIELD_MAP_TYPE, m_maptype)
                    .put(FIELD_VIEW_TRACKNAME, m_selectedTrackname)
                    .put(FIELD_KM_OR_MILES, m_km_or_mile)
                    .put(FIELD_ADDITIONAL_DOUBLE, new JSONObject(m_additional_double))
                    .put(FIELD_TRACKMODE, m_trackMode)
                    .put(FIELD_AUTOSAVE, m_autosave)
                    .toString().getBytes();
            stream.write(bytes);
            stream.close();
        } catch (IOException | JSONException e) {
            Log.e("Settings", "unable to write the settings", e);
        }
    }


    public static Settings getInstance(Context c){
        // m_instance is assigned before the file work, so if that work throws, later calls get the
        // same instance with no retry and no filename set.
        if(m_instance == null){
            try {
                m_instance = new Settings();
                String filepath = c.getFilesDir().getAbsolutePath()+"/"+SETTINGS_FILE;
                File f  = new File(filepath);
                if(!f.exists()){
                    // A new file is filled with the current defaults, so later reads find all the
                    // keys init requires.
                    f.createNewFile();
                    m_instance.write(new FileOutputStream(f));
                }else {
                    m_instance.init(new FileInputStream(f));
                }
                // Set only after the read or write succeeds, giving save the path it writes to.
                m_instance.setFilename(filepath);
            }catch (IOException ioe){
                Log.e(c.getPackageName(), "No settings file found");
            }

        }
        return m_instance;
    }

    private static Settings m_instance = null;

    private static final String SETTINGS_FILE = "settings.json";

    private Settings(){}

}
