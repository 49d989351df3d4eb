/*
 * Default choice with the ID "default". It supplies neither a handler nor a settings activity, so
 * getHandler returns null whatever settings are passed.
 */
package de.alvotor.locationsaver.gpx;

import android.content.Context;

import de.alvotor.gpx.GPXHandler;
import de.alvotor.locationsaver.R;
import de.alvotor.locationsaver.Settings;

public class GPXProviderDefault extends GPXHandlerProvider {

    /**
     * Public and non-final; getID reads it on each call, so reassigning it changes this provider's
     * identity.
     */
    public static String ID = "default";

    public GPXProviderDefault(Context context) {
        super(context);
    }

    @Override
    public GPXHandler getHandler(Settings settings) {
        return null;
    }

    @Override
    public Class<?> getSettingsActivity() {
        return null;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public int getName() {
        return R.string.gpx_handler_default;
    }
}
