/*
 * Android waypoint that supplies the base WayPoint with map coordinates, a hash locale and key,
 * and list-row rendering. GET_VIEWHOLDER inflates a row, and fillHolder fills it with the date,
 * the name and the accuracy. fillHolder also picks a single-point or track icon depending on
 * whether the point has a parent track.
 */
package de.alvotor.locationsaver.gpx;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alvotor.markerhandler.I_SortableMapElement;
import com.alvotor.markerhandler.LatLng;

import de.alvotor.gpx.GPXElementViewHolder;
import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WayPointAndroid extends WayPoint {

    /**
     * Key handed to the base class through getHashSecretKey.
     */
    private static final String EXTRA_HASH_INPUT = "YOUR_HASH_SECRET_KEY";

    private static DateFormat DATE_FORMAT;

    public static GPXElementViewHolder GET_VIEWHOLDER(LayoutInflater inflater, ViewGroup parent, AdapterView.OnItemClickListener listener){
        View v = inflater.inflate(R.layout.location_list_row, parent, false);

        return new WaypointViewHolder(v, listener);
    }

    public WayPointAndroid(String name, double lat, double lng, Date date, double acc){
        super(name, lat, lng, date, acc);
    }

    public WayPointAndroid(double lat, double lng, Date date, double acc) {
        super(lat, lng, date, acc);
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(m_lat, m_lng);
    }

    @Override
    protected Locale getHashLocale() {
        // Uses a fixed locale for hashing, independent of the device locale.
        return Locale.GERMAN;
    }

    @Override
    protected String getHashSecretKey() {
        return EXTRA_HASH_INPUT;
    }

    @Override
    public void fillHolder(Context context, GPXElementViewHolder holder, int position) {

        Log.d("GpxElement", "fill position " +position);

        WaypointViewHolder vh = (WaypointViewHolder) holder;

        vh.layout.setTag(position);

        if (DATE_FORMAT == null) {
            DATE_FORMAT = new SimpleDateFormat(context.getResources().getString(R.string.dateformat));
        }

        if (getDate() != null) {
            vh.date.setText(DATE_FORMAT.format(getDate()));
        } else {
            vh.date.setText(context.getResources().getString(R.string.location_list_no_date));
        }


        String name = getName();
        // Null and empty names both fall back to the no-name text.
        if (name == null || name.isEmpty()) {
            name = context.getResources().getString(R.string.location_list_no_name);
        }

        // A point with no parent track gets the single-measure icon and a hidden track name. A
        // track point shows its track name and is tinted with the accent colour when it is the
        // start point.
        if (get_parentName() == null || get_parentName().isEmpty()) {
            vh.icon.setText(R.string.font_icon_single_measure);
            vh.trackName.setVisibility(View.GONE);
            vh.icon.setTextColor(context.getColor(R.color.icongrey));
        } else {
            vh.icon.setText(R.string.font_icon_multi_measure);
            vh.icon.setTextColor(context.getColor(isStart() ? R.color.colorAccent : R.color.icongrey));
            vh.trackName.setText(get_parentName());
            vh.trackName.setVisibility(View.VISIBLE);

        }

        vh.name.setText(name);

        DecimalFormat decimalFormat = new DecimalFormat("##.00");
        // Accuracy is shown with two decimals, for example 4.0 becomes "4.00".
        vh.acc.setText(decimalFormat.format(getAccuracy()));
    }

    @Override
    public String getId() {
        // The id is built from the coordinates alone, so two points at the same position share an
        // id.
        return new LatLng(m_lat, m_lng).toString();
    }
}
