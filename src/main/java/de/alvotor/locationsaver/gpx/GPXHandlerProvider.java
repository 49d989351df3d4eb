/*
 * Base class for selectable GPX handler choices. Subclasses supply a handler built from Settings,
 * an optional settings activity, a string ID and a name resource. toString shows the localized
 * name, and equals compares only IDs.
 */
package de.alvotor.locationsaver.gpx;

import android.content.Context;

import de.alvotor.gpx.GPXHandler;
import de.alvotor.locationsaver.Settings;

public abstract class GPXHandlerProvider {

    private Context m_context;

    public GPXHandlerProvider(Context context)
    {
        this.m_context = context;
    }

    public abstract GPXHandler getHandler(Settings settings);
    public abstract Class<?> getSettingsActivity();
    public abstract String getID();
    public abstract int getName();

    @Override
    public String toString()
    {
        return this.m_context.getResources().getString(getName());
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof GPXHandlerProvider))
            return false;
        return ((GPXHandlerProvider)o).getID().equals(getID());
    }
}
