package com.alvotor.markerhandler;

/**
 * An element that can be placed on a map and sorted within a marker. T is the type it compares
 * with, so a class that is already Comparable (WayPoint through GPXElement) can implement it.
 */
public interface I_SortableMapElement<T> extends Comparable<T> {

    LatLng getLatLng();

    String getId();
}
