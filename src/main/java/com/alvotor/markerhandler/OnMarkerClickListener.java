package com.alvotor.markerhandler;

/**
 * Called when a marker placed by an A_Handler is tapped.
 */
public interface OnMarkerClickListener {

    void onMarkerClick(A_MapMarker marker);
}
