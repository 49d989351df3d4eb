/*
 * Shows one bitmap stretched over the whole view: the sample drawable in the layout editor, a
 * saved thumbnail, or a map image from SecureGPXParserAndroid for a track or a list of way points.
 * The map requests pass this view as the listener, and handleChangedMap then redraws it. While
 * m_bitmap is set, setGpxParser and setPoints return at once, so reset must come first before
 * another map is requested.
 */
package de.alvotor.locationsaver.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alvotor.markerhandler.A_Handler;
import com.alvotor.markerhandler.MercatorProjection;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.locationsaver.R;
import de.alvotor.locationsaver.gpx.ParserBitmapSaver;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.locationsaver.gpx.WayPointAndroid;

import java.util.List;

public class PseudoMap extends View implements A_Handler.OnChangedMapListener {
    /**
     * The image onDraw paints; null means nothing is drawn.
     */
    private Bitmap m_bitmap;

    public PseudoMap(Context context) {
        super(context);
    }

    public PseudoMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the bundled sample drawable is shown so the preview has content.
        if(isInEditMode()) {
           m_bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.sample);
        }
    }


    @Override
    public void handleChangedMap() {
        // The redraw is posted to the main looper so that invalidate runs on the UI thread
        // whichever thread calls this listener.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("PseudoMap", "update Pseudo map");
                invalidate();
            }
        });

    }

    /**
     * Loads the thumbnail image for the respective file.
     * @param file The name of the file
     */
    public void loadThumb(String file) {
        // Replaces any current bitmap, including a requested map, and redraws at once.
        m_bitmap = new ParserBitmapSaver(getContext(), file).getBitmap();
        invalidate();
    }

    public void reset() {
        // Only clears the bitmap; no redraw is triggered here.
        m_bitmap = null;
    }

    public void setGpxParser(SecureGPXParser secureGPXParser, int bitmapWidth, int bitmapHeight) {
        setGpxParser(secureGPXParser, bitmapWidth, bitmapHeight, 1.0);
    }

    public void setGpxParser(SecureGPXParser secureGPXParser, int bitmapWidth, int bitmapHeight, double scaleFactor) {
        if (m_bitmap != null) {
            return;
        }
        // With no locations, m_bitmap stays null and no map request is made.
        if( secureGPXParser.getHandler().getLocations().isEmpty()) {
            //too bad, nothing to show
            return;
        }
        // The parser is cast, so anything other than a SecureGPXParserAndroid throws
        // ClassCastException here.
        m_bitmap = SecureGPXParserAndroid.requestMap(getContext(),(SecureGPXParserAndroid) secureGPXParser, this, bitmapWidth, bitmapHeight, getContext().getColor(R.color.colorPrimary), scaleFactor);
    }

    public void setPoints(List<? extends WayPointAndroid> locations, MercatorProjection mercatorProjection, int bitmapWidth, int bitmapHeight) {
        setPoints(locations, mercatorProjection, bitmapWidth, bitmapHeight, 1.0);
    }

    public void setPoints(List<? extends WayPointAndroid> locations, MercatorProjection mercatorProjection, int bitmapWidth, int bitmapHeight, double scaleFactor) {
        if(m_bitmap != null) {
            Log.d("PseudoMap","Bitmap available");
            return;
        }
        m_bitmap = SecureGPXParserAndroid.requestMap(getContext(),mercatorProjection,locations,  this, bitmapWidth, bitmapHeight, getContext().getColor(R.color.colorPrimary), scaleFactor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(m_bitmap != null){
            // A null source rectangle draws the whole bitmap stretched to the view's current size,
            // so its aspect ratio is not kept.
            Rect rectangle = new Rect(0,0,getWidth(),getHeight());
            Paint paint = new Paint();
            canvas.drawBitmap(m_bitmap, null, rectangle, paint);
        }
    }
}
