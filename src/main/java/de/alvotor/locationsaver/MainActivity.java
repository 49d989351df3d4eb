/*
 * Shows the current GPX work file as a list of single places and track segments, plus a small
 * pseudo map, and lets the user record single GPS fixes, start or stop background track recording,
 * edit or delete items, and save, load, export, reset or buy ad removal. onCreate asks for the
 * work file asynchronously. When the parser arrives, requestWorkfile registers this activity as
 * change and save listener and builds the list adapter. Parser changes flow through
 * handleChangedData, which refreshes the views on the UI thread and saves when the static
 * saveRequested flag or auto save calls for it; each finished save reaches onSaved, which copies
 * the work file through checkAutoSave. Most instance methods dereference m_gpxParser, so they need
 * the work file to have been delivered first.
 */
package de.alvotor.locationsaver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvotor.fonticonview.FontIconButton;
import com.alvotor.fonticonview.TextDrawable;
import com.alvotor.markerhandler.MercatorProjection;

import de.alvotor.gpx.GPXElement;
import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.gpx.Track;
import de.alvotor.gpx.TrackSegment;
import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.billing.BillingHandler;
import de.alvotor.locationsaver.gpx.GPXHandlerProvider;
import de.alvotor.locationsaver.gpx.GPXProviderCenter;
import de.alvotor.locationsaver.gpx.GPXProviderDefault;
import de.alvotor.locationsaver.gpx.GPXProviderMinDistance;
import de.alvotor.locationsaver.gpx.ParserBitmapSaver;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.locationsaver.gpx.TrackNameSpinner;
import de.alvotor.locationsaver.map.MapActivity;
import de.alvotor.locationsaver.map.MapActivityOSM;
import de.alvotor.locationsaver.map.PseudoMap;
import de.alvotor.ui.RecyclerViewEmptySupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The parser reports data changes through handleChangedData and finished saves through onSaved.
 * Both listeners are registered in requestWorkfile and removed in onDestroy.
 */
public class MainActivity extends AppCompatActivity implements SecureGPXParser.GPXChangeListener, SecureGPXParser.GPXSavedListener {


    /**
     * System location service. fetchLocation requests single GPS fixes from it, and onPause
     * unregisters the listener.
     */
    LocationManager mLocationManager;
    /**
     * Receives the GPS updates requested in fetchLocation and hands locations to addLocation
     * through the action built in onCreate.
     */
    private BestLocationListener m_locationListener;
    /**
     * Starts LoadListActivity. The callback registered in onCreate requests the work file again on
     * RESULT_OK, so the loaded file replaces the shown one.
     */
    ActivityResultLauncher m_loadListLauncher;

    /**
     * Rows of the list: the parser's track segments and single places. It is created in
     * requestWorkfile and later refilled in place, so adapter positions used by handleItemClick
     * index into this same list.
     */
    private List<GPXElement> m_gpxElements;

    private Settings m_settings;
    private RecyclerViewEmptySupport m_locationList;
    /**
     * Null until the work file callback in requestWorkfile assigns it on the UI thread.
     */
    private SecureGPXParser m_gpxParser;
    private GPXElementAdapter m_adapter;

    /**
     * Inflater themed with AppTheme over the application context. It inflates the recording
     * dialog, the pseudo map settings dialog and the billing layout.
     */
    LayoutInflater m_inflater;

    /**
     * Static, so the static edit dialogs can set it too. A set flag makes the next
     * handleChangedData run save the work file, and that run then clears it.
     */
    public static boolean saveRequested;
    public static final String LOG_TAG = "SecureGPXApp";

    /**
     * Used only to log the save_file and export_file events with waypoint and track counts.
     */
    private FirebaseAnalytics m_analytics;
    /**
     * Created lazily by showAd the first time ads are to be shown.
     */
    private AdView m_adView;
    /**
     * Kept from onCreateOptionsMenu so enableBuyOption can toggle the buy item later. Null until
     * the menu has been created.
     */
    private Menu m_menu;
    /**
     * The same view as R.id.multiple. Its running state mirrors whether GPSFetcher is running.
     */
    private FontIconButton m_trackStartButton;

    private BillingHandler m_billingHandler;
    /**
     * Container the ad banner is added to and removed from.
     */
    private LinearLayout m_contentHolder;

    /**
     * Shows an edit dialog for a {@link TrackSegment}. A reference parser is needed to
     * retrieve existing tracknames. The given {@link Runnable} is called after the segment
     * was deleted.
     *
     * @param context  Needed to construct dialog
     * @param parser   Needed to show saved tracknames
     * @param segment  Target {@link TrackSegment} that should be manipulated
     * @param callback {@link Runnable} executed after the segment was deleted
     */
    public static void showSegmentEditDialog(Context context, SecureGPXParser parser, TrackSegment segment, Runnable callback) {

        // The segment must hold at least one waypoint. The first waypoint's parent name is the
        // segment's current track, used both to preselect the spinner and to detect a change on
        // save.
        final String oldTrackName = segment.getFirst().get_parentName();
        // Inflating with AppTheme keeps the dialog styled the same whatever context the caller
        // passes.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(context, R.style.AppTheme));

        View dialogView = inflater.inflate(R.layout.dialog_edit_location, null);
        // The location edit layout is reused here. Its name row is hidden because only the track
        // assignment is editable for a segment.
        dialogView.findViewById(R.id.layout_location_name).setVisibility(View.GONE);
        final TrackNameSpinner tracknameSelection = dialogView.findViewById(R.id.tracknames);
        final EditText trackname = dialogView.findViewById(R.id.trackname);
        final LinearLayout tracklayout = dialogView.findViewById(R.id.tracklayout);

        tracknameSelection.init(parser, trackname);
        tracklayout.setVisibility(View.VISIBLE);
        // ArrayAdapter.getPosition looks up the current track name among the spinner entries and
        // preselects it.
        tracknameSelection.setSelection(((ArrayAdapter) tracknameSelection.getAdapter()).getPosition(oldTrackName));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.edit_segment_title);

        // Nothing happens when the track is unchanged. A change moves the track starting from the
        // segment's first waypoint and sets saveRequested instead of running the callback, leaving
        // the save to the change listener.
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.save), (dialog, which) -> {
            String selectedTrackName = tracknameSelection.getSelectedTrackName();
            if (!oldTrackName.equals(selectedTrackName)) {
                parser.getHandler().changeTrackFromWaypoint(segment.getFirst(), selectedTrackName);
                saveRequested = true;
            }

        });

        // Deleting needs a second confirmation dialog. Only its yes button removes the segment and
        // runs the callback.
        dialogBuilder.setNeutralButton(context.getResources().getString(R.string.delete_segment), (dialog, which) -> {

            AlertDialog.Builder confirmation = new AlertDialog.Builder(context);
            confirmation.setMessage(context.getResources().getString(R.string.confirm_delete));
            confirmation.setPositiveButton(context.getResources().getString(R.string.yes), (dialog1, which1) -> {
                parser.getHandler().removeSegment(segment);
                callback.run();
            });
            // An empty listener, so choosing no just closes the confirmation and keeps the
            // segment.
            confirmation.setNegativeButton(context.getResources().getString(R.string.no), (dialog12, which12) -> {
            });
            confirmation.create().show();
        });

        dialogBuilder.setView(dialogView);
        dialogBuilder.create().show();
    }

    /**
     * Shows an edit dialog for a {@link Track}. The given {@link Runnable} is called after the
     * track was renamed or deleted.
     *
     * @param context  Needed to construct dialog
     * @param parser   Needed to check existing tracknames
     * @param track    Target {@link Track} that should be manipulated
     * @param callback {@link Runnable} executed after the track was renamed or deleted
     */
    public static void showTrackEditDialog(Context context, SecureGPXParser parser, Track track, Runnable callback) {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(context, R.style.AppTheme));
        View dialogView = inflater.inflate(R.layout.dialog_edit_track, null);

        final EditText name = dialogView.findViewById(R.id.name);
        // The field starts with the current name, so saving it unedited passes the same name to
        // renameTrack.
        name.setText(track.getName());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.edit_track_title);

        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty name is ignored. The dialog closes without renaming and without running
                // the callback.
                if (!name.getText().toString().isEmpty()) {
                    String newName = name.getText().toString();
                    // A new name renames the track. A name that already exists merges the whole
                    // track, its segment starts kept, into that track.
                    parser.getHandler().renameTrack(track, newName);
                    callback.run();

                }
            }
        });
        // As in the segment dialog, removal and the callback happen only after the yes button of a
        // confirmation.
        dialogBuilder.setNeutralButton(context.getResources().getString(R.string.delete_track), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AlertDialog.Builder confirmation = new AlertDialog.Builder(context);
                confirmation.setMessage(context.getResources().getString(R.string.confirm_delete));
                confirmation.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        parser.getHandler().removeTrack(track);
                        callback.run();
                    }
                });
                confirmation.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancelled
                    }
                });
                confirmation.create().show();
            }
        });

        dialogBuilder.setView(dialogView);
        dialogBuilder.create().show();
    }

    /**
     * Shows an edit dialog for a {@link WayPoint}. A reference parser is needed to
     * retrieve existing tracknames. After saving or deleting it will call the given
     * {@link Runnable} unless a track/segment is reassigned. Then {@link SecureGPXParser.GPXChangeListener}
     * will trigger the save.
     *
     * @param context  Needed to construct dialog
     * @param parser   Needed to show saved tracknames
     * @param location Target {@link WayPoint} that should be manipulated
     * @param callback {@link Runnable} executed after saving or deleting
     */
    @SuppressLint("NonConstantResourceId")
    public static void showLocationEditDialog(Context context, final SecureGPXParser parser, final WayPoint location, final Runnable callback) {
        // Captured before any edit, so the save handler can tell whether the track assignment
        // changed.
        String oldTrackName = location.get_parentName();

        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(context, R.style.AppTheme));
        View dialogView = inflater.inflate(R.layout.dialog_edit_location, null);
        final TrackNameSpinner tracknameSelection = dialogView.findViewById(R.id.tracknames);
        final EditText trackname = dialogView.findViewById(R.id.trackname);
        final EditText name = dialogView.findViewById(R.id.name);
        final LinearLayout tracklayout = dialogView.findViewById(R.id.tracklayout);

        tracknameSelection.init(parser, trackname);
        // Single places have no parent track. For them the track controls stay hidden, and the
        // save handler then never reassigns.
        if (location.get_parentName() != null) {
            tracklayout.setVisibility(View.VISIBLE);
        } else {
            tracklayout.setVisibility(View.GONE);
        }

        if (location.get_parentName() != null) {
            // Preselects the waypoint's current track in the spinner, found by its position in the
            // adapter.
            tracknameSelection.setSelection(((ArrayAdapter) tracknameSelection.getAdapter()).getPosition(location.get_parentName()));
        }

        if (location.getName() != null) {
            name.setText(location.getName());
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.edit_location_title);

        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A non-empty field sets the name. An empty field clears an existing name.
                // Example: "Home" edited to "" becomes null, while an unnamed point left empty
                // stays unnamed.
                if (!name.getText().toString().isEmpty()) {
                    location.setName(name.getText().toString());
                } else if (location.getName() != null) {
                    location.setName(null);
                }

                // A reassignment happens only when the track row is visible and the selection
                // differs from the old track. Example: moving a point from "Walk" to "Bike" calls
                // changeTrackFromWaypoint and sets saveRequested, and the callback is skipped; a
                // name-only edit runs the callback instead.
                String selectedTrackName = tracknameSelection.getSelectedTrackName();
                if ((tracklayout.getVisibility() == View.VISIBLE) && !oldTrackName.equals(selectedTrackName)) {
                    parser.getHandler().changeTrackFromWaypoint(location, selectedTrackName);
                    saveRequested = true;
                } else {
                    callback.run();
                }
            }
        });
        // Unlike segments and tracks, a location is removed at once without a confirmation dialog.
        dialogBuilder.setNeutralButton(context.getResources().getString(R.string.delete_location), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                parser.getHandler().removeLocation(location);
                callback.run();
            }
        });

        dialogBuilder.setView(dialogView);
        dialogBuilder.create().show();
    }


    public void addLocation(Location location) {
        // Passes a null first argument with latitude, longitude and accuracy. Altitude is boxed or
        // null when the fix carries none.
        m_gpxParser.getHandler().processWaypoint(null, location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.hasAltitude() ? location.getAltitude() : null);
        // The handler's resulting change reaches handleChangedData, which saves because of this
        // flag.
        MainActivity.saveRequested = true;
    }

    public void getCurrentLocation(View v) {
        // Code 11 is matched in onRequestPermissionsResult. Without the permission, the fix is
        // started from there once the user grants it.
        if (requestLocation(11)) {
            fetchLocation();
        }
    }

    @Override
    public void handleChangedData(SecureGPXParser gpxParser) {
        Log.d(LOG_TAG, "Handle changed gpx data");
        // The new rows are read on the calling thread. The shared list itself is only touched in
        // the UI runnable below.
        List<GPXElement> newElements = gpxParser.getTrackSegmentsAndSinglePlaces();
        // Once set, the flag stays set until a save clears it. Otherwise a save is due when auto
        // save is on and no recording runs, or when the settings report auto save as due. Example:
        // auto save on, GPSFetcher running and nothing due gives false.
        MainActivity.saveRequested = MainActivity.saveRequested || (m_settings.isAutoSave() && !GPSFetcher.RUNNING) || m_settings.needsAutoSave();
        // This can be called from a non-UI thread, so the list the rows are taken from and all
        // adapter, view and save work are changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and refilling keeps the same list object that the adapter and
                // handleItemClick use.
                m_gpxElements.clear();
                m_gpxElements.addAll(newElements);
                m_adapter.setGPXElements(m_gpxElements);
                m_locationList.invalidate();
                updatePseudoMap();
                // The flag is cleared only after saveGPX, so a request set in the meantime is
                // cleared too.
                if (MainActivity.saveRequested) {
                    saveGPX();
                    MainActivity.saveRequested = false;
                }
            }
        });

    }

    public void handleMultiple(View v) throws FileNotFoundException {
        // Code 12 is matched in onRequestPermissionsResult, which calls startService after a
        // grant. startService toggles recording on or off.
        if (requestLocation(12)) {
            startService();
        }
    }

    @Override
    public void onSaved(SecureGPXParser gpxParser) {
        Log.d(LOG_TAG, "gpx was saved");
        // Every parser save ends here, so each save may also copy the work file over the named
        // file.
        this.checkAutoSave();
    }

    private void updatePseudoMap() {
        RelativeLayout layout = findViewById(R.id.pmap_layout);
        PseudoMap pmap = findViewById(R.id.pseudomap);

        // A view track that no longer exists, for example after a delete or rename, is dropped and
        // persisted, which falls back to whole-file mode.
        if (!m_gpxParser.getTracks().keySet().contains(m_settings.getViewTrackname())) {
            m_settings.setViewTrackname(null);
            m_settings.save();
        }

        // In whole-file mode the map is rebuilt and shown only with more than two locations. With
        // two or fewer the layout is hidden and the old map is left untouched.
        if (m_settings.getViewTrackname() == null) {
            if (m_gpxParser.getHandler().getLocations().size() > 2) {
                pmap.reset();
                pmap.setGpxParser(m_gpxParser, 500, 500, 0.7);
            }
            layout.setVisibility(m_gpxParser.getHandler().getLocations().size() > 2 ? View.VISIBLE : View.GONE);
        } else {
            // In single-track mode all points of that track are projected into a 500 by 500 area
            // with the same 0.7 value as above. Example: a track with two points hides the map.
            List allPoints = m_gpxParser.getTracks().get(m_settings.getViewTrackname()).getAllPoints();
            MercatorProjection projection = SecureGPXParserAndroid.getProjection(allPoints, 500, 500);
            pmap.reset();
            pmap.setPoints(allPoints, projection, 500, 500, 0.7);
            layout.setVisibility(allPoints.size() > 2 ? View.VISIBLE : View.GONE);

        }

    }

    /**
     * This gets executed when a SecureGPXParser was received and main view can thereupon be initialized.
     */
    public void initWorkFile() {
        // Called on the UI thread from requestWorkfile after m_gpxParser and m_adapter are set.
        Log.d(LOG_TAG, "Init workfile");
        this.updatePseudoMap();
        m_locationList.setAdapter(m_adapter);
        m_locationList.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Each menu icon is a font glyph drawn by TextDrawable at size 20.
        menu.findItem(R.id.info).setIcon(new TextDrawable(getResources().getString(R.string.font_icon_info), 20, getApplicationContext(), getResources().getDisplayMetrics()));
        menu.findItem(R.id.settings).setIcon(new TextDrawable(getResources().getString(R.string.font_icon_setting), 20, getApplicationContext(), getResources().getDisplayMetrics()));
        menu.findItem(R.id.save).setIcon(new TextDrawable(getResources().getString(R.string.font_icon_save), 20, getApplicationContext(), getResources().getDisplayMetrics()));
        menu.findItem(R.id.empty).setIcon(new TextDrawable(getResources().getString(R.string.font_icon_new), 20, getApplicationContext(), getResources().getDisplayMetrics()));
        menu.findItem(R.id.export).setIcon(new TextDrawable(getResources().getString(R.string.font_icon_export), 20, getApplicationContext(), getResources().getDisplayMetrics()));

        // The buy item is visible only while ad removal has not been purchased. enableBuyOption
        // updates it later as billing state changes.
        menu.findItem(R.id.buy).setVisible(!this.m_billingHandler.isAddFreePurchased());
        this.m_menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        if (item.getItemId() == R.id.load) {
            // The result is handled by the callback registered in onCreate.
            this.m_loadListLauncher.launch(new Intent(this, LoadListActivity.class));
        }
        if (item.getItemId() == R.id.map) {
            // The map needs at least one location. The map type setting chooses between the two
            // map activities.
            if (m_gpxParser.getHandler().getLocations().isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.map_disabled_no_locations), Toast.LENGTH_LONG).show();
            } else if (m_settings.getMapType() == Settings.MAPTYPE_GOOGLE) {
                startActivity(new Intent(this, MapActivity.class));
            } else {
                startActivity(new Intent(this, MapActivityOSM.class));
            }
        }
        if (item.getItemId() == R.id.export) {
            // Export needs at least one location. exportFileWithOldFileCheck then offers a save
            // first when the data differs from the saved file.
            if (m_gpxParser.getHandler().getLocations().isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.export_disable_no_locations), Toast.LENGTH_LONG).show();
            } else {
                this.exportFileWithOldFileCheck();
            }

        }
        if (item.getItemId() == R.id.empty) {
            this.reset();
        }
        if (item.getItemId() == R.id.info) {
            startActivity(new Intent(this, InfoActivity.class));
        }
        if (item.getItemId() == R.id.save) {
            // After the save dialog's save, the parser's bitmap is written and the counts of
            // waypoints and tracks are logged.
            SecureGPXParserAndroid.saveListDialog(this, m_gpxParser, new Runnable() {
                @Override
                public void run() {
                    new ParserBitmapSaver(MainActivity.this, (SecureGPXParserAndroid) m_gpxParser).save();
                    Bundle bundle = new Bundle();
                    bundle.putInt("waypoints", m_gpxParser.getHandler().getLocations().size());
                    bundle.putInt("tracks", m_gpxParser.getTracks().keySet().size());
                    m_analytics.logEvent("save_file", bundle);

                }
            }, false);
        }
        if (item.getItemId() == R.id.buy) {
            // getSku returns null when product details are not available. The dialog then only
            // shows the billing-not-available message and a cancel button.
            SkuDetails sku = this.m_billingHandler.getSku("de.alvotor.locationsaver.production.removeads");
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.in_app_purchase);
            if (sku != null) {
                View dialogView = m_inflater.inflate(R.layout.layout_billing, null);
                ((TextView) dialogView.findViewById(R.id.sku_price)).setText(sku.getPrice());
                alertBuilder.setTitle(sku.getTitle());
                ((TextView) dialogView.findViewById(R.id.sku_description)).setText(sku.getDescription());
                alertBuilder.setView(dialogView);

                alertBuilder.setPositiveButton(R.string.billing_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The product is looked up again at click time. After the purchase flow,
                        // the buy item stays visible only when the product is neither purchased
                        // nor pending, and the banner shows only when it is not purchased.
                        m_billingHandler.buySku(m_billingHandler.getSku("de.alvotor.locationsaver.production.removeads"), new Runnable() {
                            @Override
                            public void run() {
                                enableBuyOption(!m_billingHandler.isAddFreePurchased() && !m_billingHandler.isPending("de.alvotor.locationsaver.production.removeads"));
                                showAd(!m_billingHandler.isAddFreePurchased());
                            }
                        });
                    }
                });
            } else {
                alertBuilder.setMessage(R.string.billing_not_available);
            }
            // An empty listener, so cancel just closes the dialog.
            alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertBuilder.create().show();

        }


        return true;
    }

    public void reset() {

        // Builds the saved file's path in the files directory, appending ".gpx" when missing.
        // Example: name "trip" gives ".../files/trip.gpx". It only counts as existing if that file
        // is on disk.
        boolean doesPreviouslyExist = m_gpxParser.getName() != null;
        String oldFilename = null;
        if (doesPreviouslyExist) {
            oldFilename = getFilesDir().getAbsolutePath() + "/" + m_gpxParser.getName();
            if (!oldFilename.endsWith(".gpx")) {
                oldFilename += ".gpx";
            }
            File file = new File(oldFilename);
            doesPreviouslyExist = file.exists();
        }
        try {
            if (doesPreviouslyExist) {
                // The saved file is parsed asynchronously. Equal content resets at once, and
                // different content first offers the save dialog.
                SecureGPXParserAndroid.fromFile(oldFilename, new SecureGPXParser.GPXOnInitListener() {
                    @Override
                    public void onInitReady(SecureGPXParser oldFileParser) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!m_gpxParser.equals(oldFileParser)) {
                                    SecureGPXParserAndroid.saveListDialog(MainActivity.this, m_gpxParser, new Runnable() {
                                        @Override
                                        public void run() {
                                            // resetApp changes views, so it is posted to the UI
                                            // thread from the save dialog callback.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    resetApp();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    resetApp();
                                }
                            }
                        });
                    }
                });

            } else {
                // With no saved file on disk, the save dialog is always offered before the reset.
                SecureGPXParserAndroid.saveListDialog(this, m_gpxParser, new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetApp();
                            }
                        });
                    }
                });


            }
        } catch (IOException e) {
            // An IOException from fromFile is only printed, and no reset happens.
            e.printStackTrace();
        }


    }


    void checkAutoSave() {
        // Without auto save enabled this method does nothing.
        if (!m_settings.isAutoSave()) {
            return;
        }

        Log.d(LOG_TAG, "perform autosave");

        // An unnamed file has no target to copy to, so auto save is switched off and persisted.
        if ((m_gpxParser.getName() == null) || m_gpxParser.getName().isEmpty()) {
            this.m_settings.setAutoSave(false);
            this.m_settings.save();
            return;
        }

        // While recording runs, the copy is made only when the settings report auto save as due.
        if (!m_settings.needsAutoSave() && GPSFetcher.RUNNING) {
            return;
        }

        // Target is the named file in the files directory, with ".gpx" appended when missing.
        String filename = this.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + m_gpxParser.getName();
        if (!filename.endsWith(".gpx")) {
            filename += ".gpx";
        }
        try {
            // The work file is copied byte by byte over the named file. read() returns -1 at end
            // of stream, which ends the loop. Both streams are closed also when the copy fails.
            try (FileInputStream fin = new FileInputStream(new File(SecureGPXParserAndroid.getWorkfilePath(this)));
                 FileOutputStream fos = new FileOutputStream(new File(filename))) {
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = fin.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }
            }
            // The bitmap and the recentlyAutoSaved mark follow only a successful copy. An
            // IOException skips both and is logged.
            new ParserBitmapSaver(this, (SecureGPXParserAndroid) m_gpxParser).save();
            this.m_settings.recentlyAutoSaved();
        } catch (IOException e) {
            Log.e(LOG_TAG, "unable to autosave", e);
        }


    }

    public void startService() {
        Intent i = new Intent(this, GPSFetcher.class);
        // Acts as a toggle: a running recording is stopped at once, otherwise the start dialog is
        // built.
        if (GPSFetcher.RUNNING) {
            stopService(i);
            m_trackStartButton.setIsRunning(false);
        } else {
            final Settings settings = Settings.getInstance(getApplicationContext());

            View dialogView = m_inflater.inflate(R.layout.settings_trackrecord, null);
            final TrackNameSpinner tracknameSelection = dialogView.findViewById(R.id.tracknames);

            final EditText name = dialogView.findViewById(R.id.name);
            FontIconButton options = dialogView.findViewById(R.id.options);
            Spinner modus = dialogView.findViewById(R.id.modus);
            // Three recording modes in fixed order. The spinner shows each through its toString.
            ArrayAdapter<GPXHandlerProvider> myadapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
            List<GPXHandlerProvider> providers = new ArrayList<>();
            providers.add(new GPXProviderDefault(this));
            providers.add(new GPXProviderMinDistance(this));
            providers.add(new GPXProviderCenter(this));
            myadapter.addAll(providers);
            modus.setAdapter(myadapter);

            GPXHandlerProvider saved = null;
            // The saved mode is matched by ID. With no match the spinner keeps its first entry and
            // the options button keeps its layout state.
            for (GPXHandlerProvider provider : providers) {
                if (provider.getID().equals(m_settings.getTrackMode())) {
                    saved = provider;
                    break;
                }
            }
            if (saved != null) {
                int position = providers.indexOf(saved);
                modus.setSelection(position);
                Class<?> optionActivity = ((GPXHandlerProvider) modus.getItemAtPosition(position)).getSettingsActivity();
                // INVISIBLE keeps the button's space in the layout when the mode has no settings
                // activity.
                options.setVisibility(optionActivity == null ? View.INVISIBLE: View.VISIBLE);

            }
            // Keeps the options button in step with the mode the user picks.
            modus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Class<?> optionActivity = ((GPXHandlerProvider) modus.getItemAtPosition(position)).getSettingsActivity();
                    options.setVisibility(optionActivity == null ? View.INVISIBLE: View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the settings activity of the currently selected mode.
                    Intent startOptions = new Intent(MainActivity.this, ((GPXHandlerProvider)modus.getSelectedItem()).getSettingsActivity());
                    startActivity(startOptions);
                }
            });

            tracknameSelection.init(m_gpxParser, name);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.multiple_title);
            // The name field starts with the stored point base name.
            name.setText(settings.getPointBaseName());


            final EditText interval_min = dialogView.findViewById(R.id.settings_timeInterval_min);
            final EditText interval_sec = dialogView.findViewById(R.id.settings_timeInterval_sec);
            // Splits the stored interval in seconds into minutes and seconds. Example: 150 gives 2
            // and 30.
            int currentInterval_min = (int) (m_settings.getTimeInterval() / 60);
            int currentInterval_sec = (int) (m_settings.getTimeInterval() - currentInterval_min * 60);
            interval_min.setText(String.valueOf(currentInterval_min));
            interval_sec.setText(String.valueOf(currentInterval_sec));

            // No listener here, because a builder button closes the dialog on click. The real
            // listener is attached in onShow, so invalid input keeps the dialog open.
            dialogBuilder.setPositiveButton(getResources().getString(R.string.start), null);


            dialogBuilder.setView(dialogView);
            AlertDialog dialog = dialogBuilder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String selectedTrackName = tracknameSelection.getSelectedTrackName();
                            // Without a track name the dialog stays open and focus moves to the
                            // name field.
                            if ((selectedTrackName == null) || selectedTrackName.isEmpty()) {
                                name.requestFocus();
                                return;
                            }

                            try {
                                // Only when both fields are filled is the interval replaced, as
                                // minutes * 60 + seconds; 2 and 30 give 150. Non-numeric input is
                                // caught and leaves the interval as it was.
                                if (!interval_min.getText().toString().isEmpty() && !interval_sec.getText().toString().isEmpty()) {
                                    settings.setTimeInterval(Long.valueOf(interval_min.getText().toString()) * 60 + Long.valueOf(interval_sec.getText().toString()));
                                }

                            } catch (NumberFormatException e) {
                                // @Todo Handle error
                            }
                            settings.setPointName(selectedTrackName);

                            GPXHandlerProvider provider = (GPXHandlerProvider) modus.getSelectedItem();
                            settings.setTrackMode(provider.getID());

                            // Settings are persisted before the handler is built from them and
                            // before the service starts.
                            settings.save();
                            // The parser gets the selected mode's handler before recording starts.
                            m_gpxParser.setHandler(provider.getHandler(settings));
                            // From API level 26 (Android O) the service is started as a foreground
                            // service, otherwise with the plain call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                MainActivity.this.startForegroundService(i);
                            } else {
                                MainActivity.this.startService(i);
                            }
                            m_trackStartButton.setIsRunning(true);
                            dialog.dismiss();
                            name.requestFocus();
                        }
                    });
                }
            });

            dialog.show();

        }
    }

    @SuppressLint("NonConstantResourceId")
    public void handleSettingsClick(View view) {
        final Settings settings = Settings.getInstance(getApplicationContext());
        View dialogView = m_inflater.inflate(R.layout.settings_pmap, null);
        // init gets no text field here, unlike the edit dialogs.
        final TrackNameSpinner tracknameSelection = dialogView.findViewById(R.id.tracknames);
        tracknameSelection.init(m_gpxParser, null);

        final RadioGroup options = dialogView.findViewById(R.id.pmap_options);
        RadioButton onlyTrack = dialogView.findViewById(R.id.option_only_track);
        RadioButton wholeFile = dialogView.findViewById(R.id.option_whole_file);

        // A stored view track that no longer exists is cleared and persisted before the controls
        // are set from it.
        if (settings.getViewTrackname() != null) {
            if (m_gpxParser.getTracks().keySet().contains(settings.getViewTrackname())) {
                tracknameSelection.select(settings.getViewTrackname());
            } else {
                settings.setViewTrackname(null);
                settings.save();
            }
        }

        // A stored track name means single-track mode. The spinner is usable only in that mode.
        onlyTrack.setChecked(settings.getViewTrackname() != null);
        tracknameSelection.setEnabled(settings.getViewTrackname() != null);
        wholeFile.setChecked(settings.getViewTrackname() == null);

        options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tracks the radio choice so a track can only be chosen in single-track mode.
                tracknameSelection.setEnabled(checkedId == R.id.option_only_track);
            }
        });


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.track_map_settings_title));

        dialogBuilder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Whole-file mode stores null as the view track, which updatePseudoMap reads as
                // the whole-file case.
                String trackname = options.getCheckedRadioButtonId() == R.id.option_only_track ? tracknameSelection.getSelectedTrackName() : null;
                settings.setViewTrackname(trackname);
                settings.save();
                updatePseudoMap();
            }
        });

        dialogBuilder.setView(dialogView);
        dialogBuilder.create().show();

    }

    protected void handleItemClick(int position) {

        // The position indexes the same list the adapter shows. Waypoints open the location
        // dialog, which saves through the callback unless a track reassignment defers the save to
        // the change listener.
        if (this.m_gpxElements.get(position) instanceof WayPoint) {
            MainActivity.showLocationEditDialog(this, m_gpxParser, (WayPoint) m_gpxElements.get(position), new Runnable() {
                @Override
                public void run() {
                    saveGPX();
                }
            });
        }

        if (this.m_gpxElements.get(position) instanceof TrackSegment) {
            // Segments cannot be edited while recording runs.
            if (GPSFetcher.RUNNING) {
                Toast.makeText(this, getResources().getString(R.string.edittracks_not_available_onrun), Toast.LENGTH_SHORT).show();
            } else {
                MainActivity.showSegmentEditDialog(this, m_gpxParser, (TrackSegment) this.m_gpxElements.get(position), new Runnable() {
                    @Override
                    public void run() {
                        saveGPX();
                    }
                });
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate called");
        this.m_analytics = FirebaseAnalytics.getInstance(this);
        m_settings = Settings.getInstance(getApplicationContext());
        // Same themed inflater as the static dialogs use, but over the application context.
        m_inflater = LayoutInflater.from(new ContextThemeWrapper(getApplicationContext(), R.style.AppTheme));
        setContentView(R.layout.activity_main);
        this.findViewById(R.id.multiple).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // handleMultiple declares FileNotFoundException, so the click listener catches
                    // it and only prints it.
                    MainActivity.this.handleMultiple(v);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });


        this.findViewById(R.id.pmap_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.handleSettingsClick(v);
            }
        });
        this.findViewById(R.id.saveLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.getCurrentLocation(v);
            }
        });
        m_locationList = findViewById(R.id.locationlist);
        // The empty view shows while the list has no rows.
        m_locationList.setEmptyView(this.findViewById(R.id.empty));
        m_trackStartButton = findViewById(R.id.multiple);
        m_contentHolder = findViewById(R.id.listholder);


        mLocationManager = (LocationManager) new ContextThemeWrapper(getApplicationContext(), R.style.AppTheme).getSystemService(Context.LOCATION_SERVICE);
        m_locationList.setClickable(true);

        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);

        m_locationList.setLayoutManager(layoutmanager);

        // Every location the listener delivers is stored as a new waypoint through addLocation.
        m_locationListener = new BestLocationListener(getApplicationContext(), mLocationManager, new BestLocationListener.LocationListenerAction() {
            @Override
            public void handleLocation(Location location) {
                addLocation(location);
            }
        }, m_settings);


        // Restores the button state when the activity is recreated while the recording service is
        // running.
        if (GPSFetcher.RUNNING) {
            m_trackStartButton.setIsRunning(true);
        }


        // The ready callback queries product details and then updates the buy item and the banner.
        // The null check skips this when the field is not assigned yet.
        this.m_billingHandler = BillingHandler.get(this, new Runnable() {
            @Override
            public void run() {
                if (m_billingHandler == null) return;
                m_billingHandler.querySkuDetails(new Runnable() {
                    @Override
                    public void run() {
                        enableBuyOption(!m_billingHandler.isAddFreePurchased() && !m_billingHandler.isPending("de.alvotor.locationsaver.production.removeads"));
                        showAd(!m_billingHandler.isAddFreePurchased());
                    }
                });
            }
        });
        // First banner decision from the purchase state known at start.
        this.showAd(!this.m_billingHandler.isAddFreePurchased());

        Log.d(LOG_TAG, "require gpx init");
        requestWorkfile();

        // The Activity Result API requires registering here, before the activity is started.
        m_loadListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.d(LOG_TAG, "Activity Result: " + result.toString() + " " + result.getResultCode());
                if (result.getResultCode() == Activity.RESULT_OK) {
                    requestWorkfile();
                }
            }
        });

    }

    /**
     * The list is filled in the loader callback. The parser, its listeners and a new adapter are
     * then set on the UI thread before initWorkFile. A reload after LoadListActivity takes this
     * path again.
     */
    private void requestWorkfile() {
        SecureGPXParserAndroid.getWorkfile(this, new SecureGPXParser.GPXOnInitListener() {
            @Override
            public void onInitReady(SecureGPXParser gpxParser) {
                m_gpxElements = new ArrayList<GPXElement>();
                m_gpxElements.addAll(gpxParser.getTrackSegmentsAndSinglePlaces());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_gpxParser = gpxParser;
                        m_gpxParser.addChangeListener(MainActivity.this);
                        m_gpxParser.addOnSaveListener(MainActivity.this);
                        m_adapter = new GPXElementAdapter(getApplicationContext(), m_gpxElements, null);
                        m_adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                handleItemClick(position);
                            }
                        });
                        initWorkFile();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Listeners are removed first, then the handler saves the work file a last time.
        m_gpxParser.removeChangeListener(this);
        m_gpxParser.removeSaveListener(this);
        m_gpxParser.getHandler().save();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after the work file arrived, so the refresh is skipped before
        // that.
        if (this.m_adapter != null && m_locationList != null) {
            this.m_adapter.notifyDataSetChanged();
            this.m_locationList.invalidate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the GPS updates started by fetchLocation once the activity leaves the foreground.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(m_locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is ever requested, so only the first result is checked. Codes 11 and
        // 12 resume the action that asked for it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 11) {
                fetchLocation();
            }
            if (requestCode == 12) {
                startService();
            }
        }
    }

    protected void resetApp() {
        // The filename is read before reset, and that file is deleted after the rows have been
        // refilled.
        String oldFilename = m_gpxParser.getFilename();
        m_gpxParser.reset();
        m_gpxElements.clear();
        m_gpxElements.addAll(this.m_gpxParser.getTrackSegmentsAndSinglePlaces());
        m_adapter.setGPXElements(this.m_gpxElements);
        // Setting the adapter again makes the list rebind to the reset rows.
        m_locationList.setAdapter(m_adapter);
        new File(oldFilename).delete();
        updatePseudoMap();
    }

    /**
     * Used as the dialog callback and from handleChangedData. It saves through the current handler
     * and refreshes the list.
     */
    protected void saveGPX() {
        Log.d(LOG_TAG, "Save workfile");
        m_gpxParser.getHandler().save();
        m_adapter.notifyDataSetChanged();
        m_locationList.invalidate();
    }

    void enableBuyOption(boolean enable) {
        // Before onCreateOptionsMenu has run there is no menu, and the call does nothing.
        if (this.m_menu == null) return;
        this.m_menu.findItem(R.id.buy).setVisible(enable);
    }

    private void exportAfterSave(SecureGPXParser old) {
        // No saved parser, or content that differs from it, first shows the save dialog with the
        // export notice and exports after saving. Equal content exports directly.
        if (old == null || !old.equals(m_gpxParser)) {
            SecureGPXParserAndroid.saveListDialog(MainActivity.this, m_gpxParser, new Runnable() {
                @Override
                public void run() {
                    exportFile();
                }
            }, getResources().getString(R.string.export_save_before), false);
        } else {
            exportFile();
        }

    }

    private void exportFile() {

        try {
            // Uses the same ".gpx" naming as saving. If that file does not exist, nothing happens.
            String name = m_gpxParser.getName();
            if (!name.endsWith(".gpx")) {
                name = name + ".gpx";
            }
            File gpxFile = new File(getFilesDir() + "/" + name);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (gpxFile.exists()) {
                // Shares a content URI from the app's FileProvider authority instead of a file
                // path.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "de.alvotor.locationsaver.fileprovider", gpxFile);
                intent.setDataAndType(uri, "application/gpx+xml");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, name);
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.export_file_text));

                Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.export_file_title, name));
                // Grants read and write access on the URI to each package that resolves the
                // chooser intent.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(chooser);
                Bundle bundle = new Bundle();
                bundle.putInt("waypoints", m_gpxParser.getHandler().getLocations().size());
                bundle.putInt("tracks", m_gpxParser.getTracks().keySet().size());
                m_analytics.logEvent("export_file", bundle);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exportFileWithOldFileCheck() {
        // A named file is parsed from disk and compared in exportAfterSave. An unnamed file goes
        // there with null.
        if (this.m_gpxParser.getName() != null) {
            try {
                // The saved file carries ".gpx" even when the stored name lacks it, as in exportFile.
                String name = m_gpxParser.getName();
                SecureGPXParserAndroid.fromFile(getFilesDir() + "/" + (name.endsWith(".gpx") ? name : name + ".gpx"), new SecureGPXParser.GPXOnInitListener() {
                    @Override
                    public void onInitReady(SecureGPXParser oldParser) {
                        exportAfterSave(oldParser);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            exportAfterSave(null);
        }
    }

    private void fetchLocation() {
        try {
            // GPS updates with zero minimum time and distance run until onPause removes the
            // listener. A SecurityException is only printed.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, m_locationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it asks the user and
     * returns false, and the answer arrives in onRequestPermissionsResult with the same code.
     */
    private boolean requestLocation(int requestCode) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission yet.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        }
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void showAd(boolean visible) {
        // Hiding removes the banner from the holder but keeps the m_adView reference.
        if (!visible) {
            if (this.m_adView != null) {
                this.m_contentHolder.removeView(this.m_adView);
            }
            return;
        }

        if (visible) {
            // The banner is built, loaded and added only once, on the first request to show it.
            if (this.m_adView == null) {
                this.m_adView = new AdView(this);
                this.m_adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                this.m_adView.setAdSize(AdSize.BANNER);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                this.m_adView.loadAd(adRequest);
                this.m_contentHolder.addView(this.m_adView);
            }
        }
    }

}
