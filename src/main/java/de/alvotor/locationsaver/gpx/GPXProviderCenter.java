/*
 * Offers a center-point GPX handler under the ID "centerprovider", with no settings activity.
 * getHandler ignores the settings and builds a new handler on each call.
 */
package de.alvotor.locationsaver.gpx;

import android.content.Context;

import de.alvotor.gpx.CenterPointGPXHandler;
import de.alvotor.gpx.GPXHandler;
import de.alvotor.locationsaver.R;
import de.alvotor.locationsaver.Settings;

public class GPXProviderCenter extends GPXHandlerProvider {
    public GPXProviderCenter(Context context) {
        super(context);
    }

    @Override
    public GPXHandler getHandler(Settings settings) {
        return new CenterPointGPXHandler();
    }

    @Override
    public Class<?> getSettingsActivity() {
        return null;
    }

    @Override
    public String getID() {
        return "centerprovider";
    }

    @Override
    public int getName() {
        return R.string.gpx_handler_center;
    }
}
