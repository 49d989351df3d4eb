/*
 * Renders a small map thumbnail of a parsed GPX track and stores it as a PNG under gpxThumbs in
 * the app's files directory. The name is the GPX name with ".gpx" replaced by ".png". save asks
 * SecureGPXParserAndroid for a 100x100 map in the primary color, with this object as listener.
 * handleChangedMap then writes the bitmap to the file, and getBitmap reads a stored thumbnail
 * back.
 */
package de.alvotor.locationsaver.gpx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvotor.markerhandler.A_Handler;

import de.alvotor.locationsaver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ParserBitmapSaver implements A_Handler.OnChangedMapListener{

    private String m_fileName;
    private Bitmap m_bm;
    private Context m_context;
    private SecureGPXParserAndroid m_parser;
    /**
     * Set when the parser has no name, leaving no distinct file to write; save then does nothing.
     */
    private boolean m_dontSave=false;

    public ParserBitmapSaver(Context context, SecureGPXParserAndroid parser)
    {
        m_fileName = context.getFilesDir()+"/gpxThumbs/";

        File file = new File(m_fileName);
        // Creates only the gpxThumbs directory itself, beneath the app's files directory.
        if(!file.exists())
            file.mkdir();


        String fn = parser.getName();
        if(fn==null)
        {
            m_dontSave=true;
            fn = "";
        }
        // For example, "trip.gpx" gives ".../gpxThumbs/trip.png". replace changes every ".gpx" in
        // the name, not only the ending.
        m_fileName += fn.replace(".gpx",".png");

        m_context = context;
        m_parser = parser;

    }

    /**
     * Sets only the path, which is enough for getBitmap.
     */
    public ParserBitmapSaver(Context context, String fileName)
    {
        m_fileName = context.getFilesDir()+"/gpxThumbs/";
        m_fileName += fileName.replace(".gpx",".png");
    }

    public void save()
    {
        if(m_dontSave)
            return;

        // handleChangedMap compresses m_bm, so it depends on this assignment having happened when
        // the listener fires.
        m_bm= SecureGPXParserAndroid.requestMap(m_context, m_parser, this, 100, 100, m_context.getColor(R.color.colorPrimary));
    }

    public Bitmap getBitmap() {
        File f = new File(m_fileName);
        // A thumbnail that was never written reads as null.
        if(!f.exists())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(m_fileName, options);
    }

    @Override
    public void handleChangedMap() {
        try (FileOutputStream out = new FileOutputStream(new File(m_fileName)))
        {
            // PNG is lossless, so compress ignores the quality value 85. IO errors are swallowed
            // silently.
            m_bm.compress(Bitmap.CompressFormat.PNG, 85, out);
        }
        catch(IOException ex)
        {

        }
    }
}
