/*
 * Holds the views of one waypoint row and turns a tap on its card into a call to the given item
 * click listener, passing the row position read from the card's tag.
 */
package de.alvotor.locationsaver.gpx;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alvotor.fonticonview.FontIconButton;

import de.alvotor.gpx.GPXElementViewHolder;
import de.alvotor.locationsaver.R;

public class WaypointViewHolder extends GPXElementViewHolder {

    public TextView date;
    public TextView name;
    public TextView trackName;
    public TextView acc;
    public FontIconButton icon;
    public CardView layout;

    public WaypointViewHolder(View itemView, final AdapterView.OnItemClickListener listener) {
        super(itemView);

        this.date = itemView.findViewById(R.id.date);
        this.name = itemView.findViewById(R.id.name);
        this.acc = itemView.findViewById(R.id.accuracy);
        this.icon = itemView.findViewById(R.id.icon);
        this.trackName = itemView.findViewById(R.id.trackname);

        layout = itemView.findViewById(R.id.layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the card's tag, so the card must carry an Integer tag
                // before it is tapped; a missing tag fails when it is unboxed.
                int pos = (Integer) view.getTag();

                // There is no AdapterView here, so null and an id of 0 are passed, and listeners
                // can rely only on the position.
                listener.onItemClick(null, view, pos, 0);
            }
        });

    }
}
