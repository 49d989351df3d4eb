/*
 * Holds the views of one segment row and forwards clicks on the card to an AdapterView listener,
 * using the position fillHolder stored in the card's tag.
 */
package de.alvotor.locationsaver.gpx;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alvotor.fonticonview.FontIconButton;

import de.alvotor.gpx.GPXElementViewHolder;
import de.alvotor.locationsaver.R;
import de.alvotor.ui.DataCell;

public class TrackSegmentViewHolder extends GPXElementViewHolder {

    public DataCell date;
    public DataCell name;
    public DataCell distance;
    public TextView trackName;
    public FontIconButton icon;
    public DataCell speed;
    public CardView layout;

    public TrackSegmentViewHolder(View view, final AdapterView.OnItemClickListener listener) {
        super(view);

        this.date = view.findViewById(R.id.date);
        this.name = view.findViewById(R.id.name);
        this.distance = view.findViewById(R.id.distance);
        this.trackName = view.findViewById(R.id.trackname);
        this.icon = view.findViewById(R.id.icon);
        this.speed = view.findViewById(R.id.speed);
        this.layout = view.findViewById(R.id.layout);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag must have been set by fillHolder before a click; otherwise unboxing null
                // throws.
                int position = (Integer) view.getTag();
                // Passes a null parent and id 0, because no AdapterView is involved.
                listener.onItemClick(null, view, position, 0);
            }
        });
    }
}
