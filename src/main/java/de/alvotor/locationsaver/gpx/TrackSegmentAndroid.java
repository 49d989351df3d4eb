/*
 * Android track segment that builds its own list row. GET_VIEWHOLDER inflates the segment row, and
 * fillHolder writes the date, segment number, parent track name, distance and average speed into
 * it. getInstance makes the base class create Android segments whenever it builds new ones.
 */
package de.alvotor.locationsaver.gpx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.alvotor.gpx.GPXElementViewHolder;
import de.alvotor.gpx.TrackSegment;
import de.alvotor.gpx.WayPoint;
import de.alvotor.locationsaver.R;
import de.alvotor.locationsaver.Settings;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class TrackSegmentAndroid extends TrackSegment {

    /**
     * Built once from the first context passed to fillHolder and then shared by all segments.
     */
    private static DateFormat DATE_FORMAT;

    public TrackSegmentAndroid(List<WayPoint> wayPointList) {
        super(wayPointList);
    }

    public TrackSegmentAndroid() {
        super();
    }

    public static GPXElementViewHolder GET_VIEWHOLDER(LayoutInflater inflater, ViewGroup parent, AdapterView.OnItemClickListener listener){
        View v = inflater.inflate(R.layout.location_list_row_segment, parent, false);

        return new TrackSegmentViewHolder(v, listener);
    }

    @Override
    protected TrackSegment getInstance(List<WayPoint> wayPointList) {
        return new TrackSegmentAndroid(wayPointList);
    }

    @Override
    public void fillHolder(Context context, GPXElementViewHolder holder, int position) {
        TrackSegmentViewHolder vh = (TrackSegmentViewHolder) holder;

        // Stores the row position for TrackSegmentViewHolder's click listener to read back.
        vh.layout.setTag(position);

        if (DATE_FORMAT == null) {
            DATE_FORMAT = new SimpleDateFormat(context.getResources().getString(R.string.dateformat));
        }

        if (getSortDate() != null) {
            vh.date.setValue(DATE_FORMAT.format(getSortDate()));
        } else {
            vh.date.setValue(context.getResources().getString(R.string.location_list_no_date));
        }

        String name = context.getResources().getString(R.string.segment) + " " + getSegmentNumber();

        // get track name from waypoints
        vh.icon.setText(R.string.font_icon_multi_measure);
        vh.icon.setTextColor(context.getColor(R.color.icongrey));
        // Takes the track name from the first waypoint's parent name, so the segment must contain
        // at least one point.
        String trackname = getFirst().get_parentName();
        vh.trackName.setText(trackname);
        vh.trackName.setVisibility(View.VISIBLE);

        vh.name.setValue(name);

        // The pattern always prints two decimals and optional integer digits. For example, 3.456
        // becomes "3.46" and 0.5 becomes ".50".
        DecimalFormat decimalFormat = new DecimalFormat("##.00");
        // Distance and speed both pass through the same km-or-mile conversion from Settings before
        // formatting.
        vh.distance.setValue(decimalFormat.format(Settings.getInstance(context).getKmOrMileValue(getDistanceInKilometer())));
        vh.speed.setValue(decimalFormat.format(Settings.getInstance(context).getKmOrMileValue(getAvgSpeedInKmH())));
    }
}
