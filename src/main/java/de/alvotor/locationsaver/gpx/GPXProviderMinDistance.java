/*
 * Builds a minimum-distance GPX handler from the double values in Settings' additional map. It
 * names its own settings activity.
 */
package de.alvotor.locationsaver.gpx;

import android.content.Context;

import de.alvotor.gpx.GPXHandler;
import de.alvotor.gpx.MinDistanceHandler;
import de.alvotor.gpx.MinDistanceSettings;
import de.alvotor.locationsaver.R;
import de.alvotor.locationsaver.Settings;
import de.alvotor.locationsaver.SettingsActivityGPXProviderDistance;

public class GPXProviderMinDistance extends GPXHandlerProvider {

    /**
     * Keys looked up in settings.getAdditionalDouble() when building the handler.
     */
    public static final String FIELD_MINDISTANCE="MinDistanceHandle_mindistance";
    public static final String FIELD_TIME_TO_NEW_SEGMENT="MinDistanceHandle_timetonewsegment";

    public GPXProviderMinDistance(Context context) {
        super(context);
    }

    @Override
    public GPXHandler getHandler(Settings settings)
    {
        // The factor defaults to 1.0 when its key is absent. The time to a new segment is applied
        // only when its key is present. Example: a map holding only mindistance 2.5 gives factor
        // 2.5 and no segment time.
        MinDistanceSettings mdSettings = new MinDistanceSettings().withFactor(settings.getAdditionalDouble().containsKey(FIELD_MINDISTANCE)?
                settings.getAdditionalDouble().get(FIELD_MINDISTANCE): 1.0);
        if(settings.getAdditionalDouble().containsKey(FIELD_TIME_TO_NEW_SEGMENT))
            mdSettings.withTimeToNewSegment(settings.getAdditionalDouble().get(FIELD_TIME_TO_NEW_SEGMENT));

        return new MinDistanceHandler(mdSettings);
    }

    @Override
    public Class<?> getSettingsActivity() {
        return SettingsActivityGPXProviderDistance.class;
    }

    @Override
    public String getID() {
        return "minDistance";
    }

    @Override
    public int getName() {
        return R.string.gpx_handler_mindistance;
    }
}
