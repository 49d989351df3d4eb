/*
 * Wraps one row view for a RecyclerView, filled per position by GPXElement.fillHolder.
 */
package de.alvotor.gpx;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GPXElementViewHolder extends RecyclerView.ViewHolder {

    public GPXElementViewHolder(View itemView)
    {
        super(itemView);
    }
}
