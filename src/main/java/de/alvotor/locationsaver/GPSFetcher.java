/*
 * Runs as a foreground service that repeatedly asks for GPS fixes and writes each chosen location
 * into the working GPX file. onCreate loads settings, builds the notification, wires a
 * BestLocationListener to the handleLocation callback, creates a wake lock and loads the workfile
 * asynchronously. onStartCommand acquires the lock and starts a self-rescheduling runnable that
 * requests GPS updates every configured interval. The listener picks a fix and removes its own
 * updates. onDestroy saves the file, cancels the runnable, drops pending updates and releases the
 * lock.
 */
package de.alvotor.locationsaver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;

import java.util.Date;

public class GPSFetcher extends Service {

    /**
     * Set true in onStartCommand and false in onDestroy; InfoActivity reads it to block track
     * editing while fetching.
     */
    public static boolean RUNNING = false;

    private static final int ONGOING_NOTIFICATION = 1;
    private static final String CHANNEL_ID = "gpsfetcher";

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription("description");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private final String TAG_LOG = "GPXFetcher";
    /**
     * Once set, late callbacks save the file instead of adding points.
     */
    private boolean m_isStopped = false;
    Notification notification;
    LocationManager m_lmanager;
    BestLocationListener m_listener;
    Settings m_settings;
    SecureGPXParser m_gpx;
    PowerManager.WakeLock m_wakeLock;
    /**
     * True until the first trackpoint of this service instance has been passed to
     * processTrackpoint.
     */
    boolean m_firstPoint = true;
    Handler m_handler = new Handler();
    Runnable m_runnable;
    int m_delay = 10000;

    @Override
    public void onDestroy() {
        // Set first so a location delivered during teardown takes the save branch in
        // handleLocation rather than adding a point.
        m_isStopped = true;
        if (m_gpx != null) {
            // m_gpx is still null if the workfile has not finished loading.
            m_gpx.getHandler().save();
        }
        if (m_handler != null) {
            // Without this the pending runnable would request GPS again after the service is gone.
            m_handler.removeCallbacks(m_runnable);
        }
        // a search still running must not keep GPS on for the stopped service
        m_lmanager.removeUpdates(m_listener);
        // The lock is acquired only in onStartCommand, so a created but never started service
        // holds none.
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            try {
                // release the lock if possible
                m_wakeLock.release();
            } catch (RuntimeException e) {
                Log.e(TAG_LOG, "Unable to release wakelock");
            }
        }

        RUNNING = false;
    }

    private Notification getNotificationWithContentText(String content) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.service_fetcher_title))
                    .setContentText(content)
                    .setSmallIcon(R.drawable.logo_mini)
                    .setContentIntent(pendingIntent)
                    .build();
    }

    private String getNotificationContent() {
        return getApplicationContext().getResources()
                .getString(R.string.service_fetcher_text_new, m_settings.getTimeInterval());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_isStopped = false;
        m_settings = Settings.getInstance(getApplicationContext());

        createNotificationChannel();

        // Built now but shown only once the workfile is ready, in onInitReady.
        notification = getNotificationWithContentText(getNotificationContent());
        m_lmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
        m_listener = new BestLocationListener(getApplicationContext(), m_lmanager, new BestLocationListener.LocationListenerAction() {
            @Override
            public void handleLocation(Location loc) {
                Log.d("GPX fetcher", "reveived location");
                // handle location if possible
                if (!m_isStopped && m_gpx != null && loc != null && m_settings != null) {
                    // An empty base name stores a nameless waypoint; otherwise a trackpoint named
                    // with the base name is added.
                    if (m_settings.getPointBaseName().isEmpty()) {
                        m_gpx.getHandler().processWaypoint(new Date(loc.getTime()),
                                null, // no name is set for automatically stored waypoints
                                loc.getLatitude(),
                                loc.getLongitude(),
                                loc.getAccuracy(),
                                loc.hasAltitude()?loc.getAltitude():null);
                    } else {
                        m_gpx.getHandler().processTrackpoint(new Date(loc.getTime()),
                                m_settings.getPointBaseName(),
                                loc.getLatitude(),
                                loc.getLongitude(),
                                loc.getAccuracy(),
                                loc.hasAltitude()?loc.getAltitude():null,
                                m_firstPoint);
                        // Later trackpoints of this service instance pass false.
                        m_firstPoint = false;
                    }

                } else if (m_isStopped && m_gpx != null) {
                    m_gpx.getHandler().save();
                }
            }
        }, m_settings);

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running so the handler keeps firing with the screen
        // off.
        m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CHANNEL_ID+":wakelock");

        // Loads asynchronously; m_gpx stays null until the callback assigns it.
        SecureGPXParserAndroid.getWorkfile(getApplicationContext(), new SecureGPXParser.GPXOnInitListener() {
            @Override
            public void onInitReady(SecureGPXParser gpxParser) {
                m_gpx = gpxParser;

                // The service enters the foreground only after the parser is available.
                startForeground(ONGOING_NOTIFICATION, notification);
            }
        });

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // m_runnable is set only on the first start, so repeated start commands neither create a
        // second loop nor acquire the lock again.
        if (m_runnable == null) {
            m_wakeLock.acquire();
            // First run after 100 ms, then every interval: with 60 seconds the next request
            // follows 60000 ms later.
            m_handler.postDelayed(m_runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A minimum time of 1 ms and distance of 0 deliver every fix until the
                        // listener removes itself; a SecurityException is ignored and the next run
                        // is still scheduled.
                        m_lmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0, m_listener);
                    } catch (SecurityException e) {
                    }
                    // schedule next run
                    m_handler.postDelayed(m_runnable, m_settings.getTimeInterval()*1000);
                }
            }, 100);
        }

        RUNNING = true;

        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only start and stop the service.
        return null;
    }
}
