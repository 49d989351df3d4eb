/*
 * Shows a list of tracks as cards in a RecyclerView. Each bind fills a card with the track's name,
 * point count, distance, average speed, duration and a thumbnail. All thumbnails use one
 * projection built from the points of every track, so they share one scale. A tap on a card passes
 * its position to the listener set with setOnItemClickListener. The map button opens the track in
 * the map activity chosen by the map type, passing the track name and m_filePath.
 */
package de.alvotor.locationsaver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvotor.fonticonview.FontIconButton;
import com.alvotor.markerhandler.MercatorProjection;

import de.alvotor.gpx.Track;
import de.alvotor.locationsaver.gpx.SecureGPXParserAndroid;
import de.alvotor.locationsaver.map.A_MapActivity;
import de.alvotor.locationsaver.map.MapActivity;
import de.alvotor.locationsaver.map.MapActivityOSM;
import de.alvotor.locationsaver.map.PseudoMap;
import de.alvotor.ui.DataCell;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.ViewHolder> {

    /**
     * Must be set before any card is tapped, as the card click calls it with no null check.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        m_listener = listener;
    }

    public TrackListAdapter(Context context, String filePath, List<Track> tracks){
        m_tracks = tracks;
        m_filePath = filePath;
        // Always two decimals: 12.3456 formats as 12.35 and 0.5 as .50.
        m_format = new DecimalFormat("####.00");
        m_inflater = LayoutInflater.from(new ContextThemeWrapper(context,R.style.AppTheme));
        m_context = context;
    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too. The
     * cached projection is dropped, so the next bind fits it to the new tracks.
     */
    public void updateTracks(List<Track> tracks){
        m_tracks.clear();
        m_tracks.addAll(tracks);
        m_projection = null;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public DataCell name;
        public DataCell distance;
        public DataCell count;
        public DataCell duration;
        public DataCell speed;
        public PseudoMap icon;
        public CardView layout;
        public FontIconButton map_button;

        public ViewHolder(View view){
            super(view);
            this.name = view.findViewById(R.id.name);
            this.distance = view.findViewById(R.id.distance);
            this.count = view.findViewById(R.id.count);
            this.icon = view.findViewById(R.id.icon);
            this.duration = view.findViewById(R.id.duration);
            this.speed = view.findViewById(R.id.speed);
            this.map_button = view.findViewById(R.id.map);
            this.layout = view.findViewById(R.id.layout);
            this.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position comes from the tag set on each bind, so it matches the track
                    // shown now even after the holder is reused.
                    int position = (Integer)view.getTag();
                    // No AdapterView exists here, so the parent is null and the id is 0.
                    m_listener.onItemClick(null, view, position,0);

                }
            });

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= m_inflater.inflate(R.layout.track_list_row, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d("PseudoMap", "request " + position);
        // Only the mile labels are set in code; in km mode the labels from the row layout stay.
        if(!Settings.getInstance(m_context).isKm()){
            holder.distance.setLabel(m_context.getString(R.string.location_list_label_distance_mile));
            holder.speed.setLabel(m_context.getString(R.string.location_list_label_speed_mile));
        }
        holder.layout.setTag(position);
        holder.name.setValue(m_tracks.get(position).getName());
        holder.count.setValue(String.valueOf(m_tracks.get(position).getSize()));
        holder.icon.reset();
        // The 100 by 100 size matches the one getProjection builds for, so each thumbnail fits the
        // shared projection.
        holder.icon.setPoints((List)m_tracks.get(position).getAllPoints(), getProjection(), 100, 100);
        holder.distance.setValue(m_format.format(Settings.getInstance(m_context).getKmOrMileValue(m_tracks.get(position).getDistance())));
        // The km factor also fits speed, since km/h to mph uses the same ratio.
        holder.speed.setValue(m_format.format(Settings.getInstance(m_context).getKmOrMileValue(m_tracks.get(position).getAvgSpeedInKmH())));
        holder.duration.setValue(durationSecondsToString(m_tracks.get(position).getDuration()));

        holder.map_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Checked at tap time, so the map type in force at that moment is used.
                if(Settings.getInstance(m_context).getMapType() == Settings.MAPTYPE_GOOGLE){
                    intent = new Intent(m_context, MapActivity.class);
                }else{
                    intent = new Intent(m_context, MapActivityOSM.class);
                }

                intent.putExtra(A_MapActivity.FIELD_TRACKNAME, holder.name.getValue().toString());
                intent.putExtra(A_MapActivity.FIELD_FILENAME, m_filePath);
                // Needed because the activity is started from the application context rather than
                // from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                m_context.getApplicationContext().startActivity(intent);
            }
        });
    }

    private String durationSecondsToString(long duration){
        // Under an hour shows minutes and seconds, so 125 gives 2 and 5; otherwise it shows hours,
        // minutes and seconds, so 3725 gives 1, 2 and 5.
        if(duration < 60*60){
            long minutes = duration/60;
            long seconds = duration - minutes*60;
            return m_context.getString(R.string.location_list_duration_format_subhour,minutes,
                    seconds);
        }else{
            long hours = duration/3600;
            long minutes = (duration - hours*60*60)/60;
            long seconds = duration - (hours*60 +minutes)*60;
            return m_context.getString(R.string.location_list_duration_format_hour,hours,minutes,
                    seconds);
        }
    }

    @Override
    public int getItemCount() {
        return m_tracks.size();
    }

    /**
     * Built on first use from the points of all current tracks, then reused until updateTracks.
     */
    private MercatorProjection getProjection(){
        if(m_projection == null){
            List list = new ArrayList<>();
            for(Track t : m_tracks){
                list.addAll(t.getAllPoints());
            }
            // Built for 100 by 100, the same size each thumbnail is drawn at.
            m_projection = SecureGPXParserAndroid.getProjection(list, 100,100);
        }
        return m_projection;
    }

    /**
     * The caller's own list; updateTracks clears and refills it.
     */
    private List<Track> m_tracks;
    private String m_filePath;
    private DecimalFormat m_format;
    private LayoutInflater m_inflater = null;
    private AdapterView.OnItemClickListener m_listener;
    private MercatorProjection m_projection;
    private Context m_context;

}
