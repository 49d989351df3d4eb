package de.alvotor.locationsaver;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import de.alvotor.gpx.GPXElement;
import de.alvotor.gpx.GPXElementViewHolder;
import de.alvotor.locationsaver.gpx.TrackSegmentAndroid;
import de.alvotor.locationsaver.gpx.WayPointAndroid;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display a list of {@link GPXElement} in a recyclerView
 */
public class GPXElementAdapter extends RecyclerView.Adapter<GPXElementViewHolder> {

    // constants
    private static final int VIEWTYPE_TRACK_SEGMENT = 1;
    private static final int VIEWTYPE_WAYPOINT = 2;

    // attributes
    private Context m_context;
    private static LayoutInflater m_inflater;
    private List<GPXElement> m_gpxElements = new ArrayList<>();
    private Handler m_handler;
    private DateFormat m_dateFormatter;
    private AdapterView.OnItemClickListener m_listener;

    public GPXElementAdapter(Context context,
                             List<? extends GPXElement> elements,
                             Handler handler) {

        // The elements are copied into this adapter's own list. Later changes to the caller's list
        // show only after setGPXElements.
        m_gpxElements.addAll(elements);
        m_context = context;
        m_handler = handler;
        m_inflater = LayoutInflater.from(new ContextThemeWrapper(m_context, R.style.AppTheme));
    }

    /**
     * Set {@link GPXElement} to this adapter.
     * @param gpxElements
     */
    public void setGPXElements(List<? extends GPXElement> gpxElements) {
        m_gpxElements.clear();
        m_gpxElements.addAll(gpxElements);
        notifyDataSetChanged();
    }


    /**
     * Only TrackSegmentAndroid and WayPointAndroid get a view type. These values must match the
     * ones checked in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // depends on the content of position (for waypoins and tracks
        GPXElement element = m_gpxElements.get(position);
        if (element instanceof TrackSegmentAndroid) {
            return VIEWTYPE_TRACK_SEGMENT;
        } else if (element instanceof WayPointAndroid) {
            return VIEWTYPE_WAYPOINT;
        } else {
            // TODO: handle errors
            Log.w("GpxElement", "Unexcpected GpxElement " + element.getClass().toString());
            return 0;
        }
    }

    @Override
    public GPXElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEWTYPE_TRACK_SEGMENT) {
            // The click listener is handed over when a holder is created, so setting it later does
            // not reach holders that already exist.
            return TrackSegmentAndroid.GET_VIEWHOLDER(m_inflater, parent, m_listener);
        } else if (viewType == VIEWTYPE_WAYPOINT) {
            return WayPointAndroid.GET_VIEWHOLDER(m_inflater, parent, m_listener);
        } else {
            // TODO: handle errors
            return null;
        }
    }

    @Override
    public void onBindViewHolder(GPXElementViewHolder holder, int position) {
        // Binding passes the holder's absolute adapter position rather than the position argument.
        m_gpxElements.get(position).fillHolder(m_context, holder, holder.getAbsoluteAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return m_gpxElements.size();
    }

    /**
     * This listener is used to perform click actions on single items in the recyclerview.
     * @param listener this listener is called whenever an item is clicked.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        m_listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when elements are inserted or removed.
        return position;
    }
}
