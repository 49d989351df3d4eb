/*
 * Connects the shared GPX parser to Android. It renders waypoint lists into bitmaps, loads parsers
 * from files or streams, keeps one shared work-file parser and shows a dialog for saving a parser
 * under a new name. The loaders that take a GPXOnInitListener wrap their work in a Runnable and
 * post it as an INIT message to the GPXThread handler, so parsing and the listener call happen on
 * that thread. GPX_WORKFILE is static state: getWorkfile creates it once and refreshWorkfile
 * re-reads it from the filename stored on it. The overrides at the end make the base parser build
 * WayPointAndroid and TrackAndroid objects.
 */
package de.alvotor.locationsaver.gpx;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alvotor.markerhandler.A_Handler;
import com.alvotor.markerhandler.A_MapMarker;
import com.alvotor.markerhandler.HandlerCanvas;
import com.alvotor.markerhandler.LatLng;
import com.alvotor.markerhandler.LatLngBounds;
import com.alvotor.markerhandler.MercatorProjection;

import de.alvotor.gpx.GPXThread;
import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.gpx.Track;
import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class SecureGPXParserAndroid extends SecureGPXParser {

    /**
     * File name that getWorkfilePath appends to the app's files directory.
     */
    public static final String WORK_FILE = "workfile.gpx";

    /**
     * Lazily created parser shared by getWorkfile and refreshWorkfile. It stays null until
     * getWorkfile's runnable succeeds, and it also stays null if creating it throws IOException.
     */
    public static SecureGPXParserAndroid GPX_WORKFILE;

    /*
        create bitmaps of covered coordinates and return them
     */
    public static Bitmap requestMap(final Context context, final MercatorProjection projection, final List<? extends WayPointAndroid> points, final A_Handler.OnChangedMapListener changeHandler, final int width, final int height, Integer lineColor) {
        // Delegates with a stroke multiplier of 1.
        return requestMap(context, projection, points, changeHandler, width, height, lineColor, 1);
    }

    /**
     * Returns the freshly created bitmap right away. The start and end markers are added inside
     * the change listener registered below, and changeHandler is notified only after both markers
     * are placed, so callers should redraw from that callback.
     */
    public static Bitmap requestMap(final Context context, final MercatorProjection projection, final List<? extends WayPointAndroid> points, final A_Handler.OnChangedMapListener changeHandler, final int width, final int height, Integer lineColor, double strokeWidthMultiplicator) {

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        final HandlerCanvas handler = new HandlerCanvas(points, context.getResources().getDisplayMetrics());

        handler.init(context, canvas);

        // BLUE is made the active colour and mapped to the caller's lineColor. GREEN and RED are
        // mapped to app colours and used below for the first and last point.
        handler.setActiveColor(A_MapMarker.COLOR.BLUE);
        handler.addColor(A_MapMarker.COLOR.BLUE, lineColor);
        handler.addColor(A_MapMarker.COLOR.GREEN, context.getColor(R.color.colorAccent));
        handler.addColor(A_MapMarker.COLOR.RED, context.getColor(R.color.colorPressed));
        // Spacing and point radius scale with the bitmap width. For example, width 500 and
        // multiplier 1 give 500 / 50 = 10 px. The int cast truncates, so a width under 50 at
        // multiplier 1 gives 0.
        int spacing = (int) (strokeWidthMultiplicator*width / 50.0);
        handler.setMarkerSpacing(spacing);
        handler.setPointRadius(spacing);

        handler.addOnMapChangedListener(new A_Handler.OnChangedMapListener() {
            @Override
            public void handleChangedMap() {
                Log.d("PseudoMap", "start setting points");
                // For an empty list no markers are added and changeHandler is never notified.
                if (points.size() == 0) {
                    return;
                }

                // The radius is set before each addElementWithId so each marker takes its own
                // size. At width 500 the start marker gets 25 px and the end marker 20 px. With a
                // single point, both markers land on the same coordinate.
                handler.setPointRadius((int) (strokeWidthMultiplicator * width / 20.0));
                handler.addElementWithId(points.get(0), null, A_MapMarker.COLOR.GREEN);
                handler.setPointRadius((int) (strokeWidthMultiplicator * width / 25.0));
                handler.addElementWithId(points.get(points.size() -1), null, A_MapMarker.COLOR.RED);

                changeHandler.handleChangedMap();
            }
        });

        handler.updateMarkerOnMap(projection, 2);

        return bitmap;
    }

    public static Bitmap requestMap(Context context, MercatorProjection projection, List<? extends WayPointAndroid> points, A_Handler.OnChangedMapListener changeHandler, int width, int height) {
        // Uses Color.BLUE as the default line colour.
        return requestMap(context, projection, points, changeHandler, width, height, Color.BLUE);
    }

    public static Bitmap requestMap(Context context, SecureGPXParserAndroid parser, A_Handler.OnChangedMapListener changeHandler, int width, int height, Integer lineColor) {
        return requestMap(context, parser, changeHandler, width, height, lineColor, 1);
    }

    /**
     * Fits the projection to all of the parser's locations at the given size. The raw List cast
     * lets those locations pass where WayPointAndroid elements are expected. That holds when the
     * points were created through getWayPointInstance below.
     */
    public static Bitmap requestMap(Context context, SecureGPXParserAndroid parser, A_Handler.OnChangedMapListener changeHandler, int width, int height, Integer lineColor, double strokeWidthMultiplicator) {
        MercatorProjection projection = getProjection(parser.getHandler().getLocations(), width, height);
        return requestMap(context, projection, (List) parser.getHandler().getLocations(), changeHandler, width, height, lineColor, strokeWidthMultiplicator);
    }

    /**
     * Grows the bounds to enclose every waypoint, then pads them unless defaults were used.
     */
    public static MercatorProjection getProjection(List<? extends WayPoint> points, int width, int height) {
        LatLngBounds bounds = new LatLngBounds();
        for (WayPoint wayPoint : points) {
            bounds.include(new LatLng(wayPoint.getLat(), wayPoint.getLng()));
        }

        if (!bounds.setDefaultLatLng()) { // don't add padding when using default latlng (if there are no coordinates in the gpx file)
            bounds.addPadding();
        }

        // Sizes the projection to the bitmap, pins its borders to the north-west and south-east
        // corners of the bounds, then centres it.
        return new MercatorProjection(width, height).withNorthWestBorder(bounds.getNorthWest()).withEastSouthBorder(bounds.getSouthEast()).center();
    }

    /**
     * Private, so instances come only from the static factories in this class.
     */
    private SecureGPXParserAndroid() {
    }

    /**
     * Parses synchronously on the caller's thread and throws FileNotFoundException if the file is
     * missing. The filename is not recorded on the returned parser.
     */
    public static SecureGPXParserAndroid fromFile(String filename) throws FileNotFoundException, IOException {

        SecureGPXParserAndroid parser = new SecureGPXParserAndroid();
        InputStream inputStream = new FileInputStream(new File(filename));
        parser.init(inputStream);

        return parser;
    }



    /**
     * A missing file is first created empty. The stream is opened on the calling thread, so open
     * errors are thrown to the caller. Parsing, setFilename and onInitReady then run on GPXThread.
     */
    public static void fromFile(final String filename, final GPXOnInitListener onInitListener) throws IOException {

        File file = new File(filename);

        if (!file.exists()) {
            file.createNewFile();
        }

        InputStream inputStream = new FileInputStream(file);

        Runnable init = new Runnable() {
            @Override
            public void run() {
                SecureGPXParser parser = new SecureGPXParserAndroid();
                parser.init(inputStream);
                parser.setFilename(filename);
                onInitListener.onInitReady(parser);
            }
        };

        // Packs the runnable into an INIT message that the GPXThread handler executes.
        Message m = GPXThread.getPreparedMessage(GPXThread.ACTION.INIT, null, init);

        GPXThread.getInstance().getHandler().sendMessage(m);

    }

    /**
     * Parses the given stream synchronously. No filename is set.
     */
    public static SecureGPXParserAndroid fromInputStream(InputStream inputStream) {
        SecureGPXParserAndroid parser = new SecureGPXParserAndroid();
        parser.init(inputStream);
        return parser;
    }

    /**
     * Returns the Android subclass, so parsers created through this method produce Android
     * waypoints and tracks.
     */
    protected static SecureGPXParser getNewInstance() {
        return new SecureGPXParserAndroid();
    }


    /**
     * Runs on GPXThread. Only the first successful call creates and parses the work file. Later
     * calls hand back the cached parser without re-reading the file, and refreshWorkfile is the
     * way to re-read it.
     */
    public static void getWorkfile(final Context context, final GPXOnInitListener onInit) {
        final Runnable init = new Runnable() {
            @Override
            public void run() {
                if (GPX_WORKFILE == null) {

                    try {
                        String path = getWorkfilePath(context);
                        if (!(new File(path).exists())) {
                            (new File(path)).createNewFile();
                        }
                        // fromFile leaves the filename unset, so it is set here; refreshWorkfile
                        // reads it back.
                        GPX_WORKFILE = SecureGPXParserAndroid.fromFile(path);
                        GPX_WORKFILE.setFilename(path);
                    } catch (IOException e) {
                        Log.e("GPXCreateWorkfile", e.getLocalizedMessage());
                    }
                }

                // Called even when creation failed, in which case the listener receives null.
                onInit.onInitReady(GPX_WORKFILE);

            }

        };

        Message m = GPXThread.getPreparedMessage(GPXThread.ACTION.INIT, null, init);

        GPXThread.getInstance().getHandler().sendMessage(m);
    }

    /**
     * Returns a path inside the app's internal files directory, for example
     * <filesDir>/workfile.gpx.
     */
    public static String getWorkfilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/"+WORK_FILE;
    }

    /**
     * If getWorkfile has not yet produced a parser, the listener is called at once with null.
     * Otherwise the same parser object is re-initialised from its stored filename on GPXThread. If
     * that file is missing, only a stack trace is printed and the listener is never called.
     */
    public static void refreshWorkfile(final GPXOnInitListener onInitListener) {
        if (GPX_WORKFILE == null) {
            onInitListener.onInitReady(null);
            return;
        }
        final String filename = GPX_WORKFILE.getFilename();
        Runnable init = new Runnable() {
            @Override
            public void run() {
                try {
                    GPX_WORKFILE.init(new FileInputStream(new File(GPX_WORKFILE.getFilename())));
                    onInitListener.onInitReady(GPX_WORKFILE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };

        Message m = GPXThread.getPreparedMessage(GPXThread.ACTION.INIT, null, init);

        GPXThread.getInstance().getHandler().sendMessage(m);
    }

    /**
     * Shows the "Don't save" button with no additional info; cancelling does nothing.
     */
    public static void saveListDialog(final Context context, final SecureGPXParser parser, final Runnable runnable) {
        saveListDialog(context, parser, runnable, null, true);
    }

    /**
     * dontSave decides whether the "Don't save" button is shown.
     */
    public static void saveListDialog(final Context context, final SecureGPXParser parser, final Runnable runnable, boolean dontSave) {
        saveListDialog(context, parser, runnable, null, dontSave);
    }

    public static void saveListDialog(Context context, SecureGPXParser parser, Runnable exec, String additionalInfo, boolean dontSave) {
        // Passes a no-op cancel action so the Cancel button can call run without a null check.
        saveListDialog(context,parser, exec, new Runnable() {
            @Override
            public void run() {
            }
        }, additionalInfo, dontSave);
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside taps, with the current name
     * prefilled. Save writes the parser under the entered name in the files directory. After the
     * save listener fires, it restores the previous filename, runs exec and closes the dialog.
     * "Don't save" runs exec without saving, and Cancel runs cancel.
     */
    public static void saveListDialog(Context context, SecureGPXParser parser, Runnable exec, final Runnable cancel, String additionalInfo, boolean dontSave) {
        String name = parser.getName();
        if (name == null) {
            name = context.getString(R.string.defaultFilename);
        }

        // The .gpx suffix is stripped for editing, for example "trip.gpx" becomes "trip". Names
        // without the suffix are kept as they are.
        final String initName = name.endsWith(".gpx") ? name.substring(0, name.length() - 4) : name;

        LayoutInflater inflater = LayoutInflater.from(context);

        View layout = inflater.inflate(R.layout.dialog_save_list, null);

        final EditText nameText = layout.findViewById(R.id.name);
        nameText.setText(initName);

        if (additionalInfo != null) {
            TextView additionalInfoView = layout.findViewById(R.id.additional_info);
            additionalInfoView.setVisibility(View.VISIBLE);
            additionalInfoView.setText(additionalInfo);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.save));
        // The listener is left null here and attached in onShow instead. A listener set through
        // the builder closes the dialog on every click, which would prevent keeping the dialog
        // open after the name-conflict error.
        builder.setPositiveButton(context.getResources().getString(R.string.save), null);
        if (dontSave) {
            builder.setNegativeButton(context.getResources().getString(R.string.dont_save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exec.run();
                }
            });
        }
        builder.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel.run();
            }
        });

        builder.setView(layout);



        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button pos = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                pos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String newName = nameText.getText().toString();

                        // The check is case-sensitive, so "trip" becomes "trip.gpx" but "trip.GPX"
                        // becomes "trip.GPX.gpx".
                        if (!newName.endsWith(".gpx")) {
                            newName += ".gpx";
                        }

                        // Only a changed name is checked for conflicts. Saving under the parser's
                        // current name writes over its existing file.
                        if (!newName.equals(parser.getName())) { // new file, check if it can be created
                            String newPath = context.getFilesDir().getAbsolutePath() + "/" + newName;
                            File file = new File(newPath);

                            if (file.exists()) { // show already exists error
                                Toast.makeText(context, context.getResources().getString(R.string.error_overwrite_file, newName), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        // set new name and save under it
                        final String initFilename = parser.getFilename();
                        // The new name remains on the parser after saving; only the filename is
                        // put back in onSaved.
                        parser.setName(newName);
                        parser.setFilename(context.getFilesDir().getAbsolutePath() + "/" + newName);
                        // This replaces any save listener previously set on the parser.
                        parser.setOnSaveListener(new SecureGPXParser.GPXSavedListener() {
                            @Override
                            public void onSaved(SecureGPXParser parser) {
                                // Restores the filename captured before the save, so the parser
                                // keeps its original file path while carrying the new name.
                                parser.setFilename(initFilename);
                                exec.run();
                                dialog.dismiss();
                            }
                        });

                        // exec and dismiss run only once onSaved is called, so if the save never
                        // reports completion the dialog stays open.
                        parser.getHandler().save();
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Makes every parsed point a WayPointAndroid, which requestMap's list type relies on.
     */
    @Override
    protected WayPoint getWayPointInstance(String n, double lat, double lng, Date date, double accuracy) {
        return new WayPointAndroid(n, lat, lng, date, accuracy);
    }

    @Override
    protected WayPoint getWayPointInstance(double lat, double lng, Date date, double accuracy) {
        return new WayPointAndroid(lat, lng, date, accuracy);
    }

    /**
     * Parsed tracks become TrackAndroid, whose segments in turn are TrackSegmentAndroid.
     */
    @Override
    protected Track getTrackInstance(String name) {
        return new TrackAndroid(name);
    }
}
