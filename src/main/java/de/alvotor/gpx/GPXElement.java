/*
 * Orders GPX elements by ascending sort date, with undated elements after dated ones. For equal or
 * missing dates, waypoints that have a parent name come before waypoints without one. Other
 * element types tie. fillHolder does nothing here, and subclasses can override it to fill a row.
 */
package de.alvotor.gpx;

import android.content.Context;

import java.util.Date;

public abstract class GPXElement implements Comparable<GPXElement>{

    private int compareBasedOnType(GPXElement other) {
        // WayPoints without a parent sort after those with one
        if (this instanceof WayPoint && other instanceof WayPoint) {

            final WayPoint myPoint = (WayPoint) this;
            final WayPoint otherPoint = (WayPoint) other;
            // Both having a parent, or neither, counts as equal.
            if (myPoint.get_parentName() == null && otherPoint.get_parentName() == null) return 0;
            if (myPoint.get_parentName() != null && otherPoint.get_parentName() != null) return 0;
            if (myPoint.get_parentName() == null) return 1;
            return -1;
        }

        return 0;
    }

    @Override
    public int compareTo(GPXElement o) {

        final Date date = o.getSortDate();
        final Date myDate = getSortDate();
        if(myDate == null && date == null)
            return compareBasedOnType(o);
        // An undated element sorts after any dated one.
        if(myDate == null)
            return 1;
        if(date == null)
            return -1;
        int result = myDate.compareTo(date);

        if (result == 0)
            result = compareBasedOnType(o);
        return result;

    }

    public void fillHolder(Context context, GPXElementViewHolder holder, int position) {
    }

    protected abstract Date getSortDate();
}
