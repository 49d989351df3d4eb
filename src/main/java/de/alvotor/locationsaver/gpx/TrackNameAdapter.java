/*
 * Provides the spinner entries in a fixed order: an optional new-track entry at index 0, then an
 * optional empty entry, then each track name in the order the parser's track map yields them. The
 * two flags are kept so callers can map a selected position back to its meaning.
 */
package de.alvotor.locationsaver.gpx;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.gpx.Track;
import de.alvotor.locationsaver.R;

import java.util.ArrayList;
import java.util.List;

public class TrackNameAdapter extends ArrayAdapter {

    private List<String> m_options;
    private boolean m_withNewOption;
    private boolean m_withEmptyOption;

    public TrackNameAdapter(Context context, int resource, SecureGPXParser gpxParser, boolean withNewOption, boolean withEmptyOption) {
        super(context, resource);

        List<String> options = new ArrayList<>();
        if (withNewOption) {
            options.add(context.getResources().getString(R.string.track_spinner_new_track));
        }
        if (withEmptyOption) {
            options.add(context.getResources().getString(R.string.track_spinner_empty));
        }
        // Duplicate track names become separate entries, and ArrayAdapter.getPosition finds only
        // the first of them.
        for (Track t : gpxParser.getTracks().values()) {
            options.add(t.getName());
        }

        m_options = options;
        m_withEmptyOption = withEmptyOption;
        m_withNewOption = withNewOption;

        this.addAll(m_options);
    }

    public boolean hasNewLine() {
        return m_withNewOption;
    }

    public boolean hasEmptyLine() {
        return m_withEmptyOption;
    }
}
