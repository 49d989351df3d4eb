/*
 * Lets the user pick an existing track from a parser or type a new track name. init must run
 * before the other methods, because it creates the adapter they read. When an EditText is passed,
 * position 0 is the new-track entry and the text field is visible only while that entry is
 * selected. getSelectedTrackName turns the current position into a track name, the typed text or
 * null.
 */
package de.alvotor.locationsaver.gpx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import de.alvotor.gpx.SecureGPXParser;
import de.alvotor.locationsaver.Settings;

public class TrackNameSpinner extends Spinner {


    private TrackNameAdapter m_adapter;
    private EditText m_newName;

    public TrackNameSpinner(Context context) {
        super(context);
    }

    public TrackNameSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackNameSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(SecureGPXParser parser, final EditText newName) {

        m_newName = newName;

        // The new-track entry is added only when an EditText is given. The empty entry is always
        // disabled here, so getSelectedTrackName's null branch does not apply to adapters built by
        // init.
        m_adapter = new TrackNameAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, parser, newName != null, false);

        setAdapter(m_adapter);

        if (newName != null) {
            setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The field is shown only for position 0 and focused at once so the user can
                    // type right away.
                    newName.setVisibility(m_adapter.hasNewLine() && i == 0 ? View.VISIBLE : View.GONE);
                    if (newName.getVisibility() == View.VISIBLE) {
                        newName.requestFocus();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Preselects the entry matching the base name from Settings.
        setSelection(m_adapter.getPosition(Settings.getInstance(getContext()).getPointBaseName()));
    }

    public String getSelectedTrackName() {

        // Returns the typed text as is, which may be empty.
        if (m_adapter.hasNewLine() && getSelectedItemPosition() == 0) { // do not save in existing track, but as new track
            return m_newName.getText().toString();
        }

        if (m_adapter.hasEmptyLine()) { // check if save is to be done into the segment or into the track
            int offset = m_adapter.hasNewLine() ? 1 : 0;
            // With both entries enabled, the empty entry sits at position 1 and selecting it
            // yields null.
            if (getSelectedItemPosition() == offset) {
                return null;
            }
        }
        return (String) getSelectedItem();
    }

    public void select(String s) {
        setSelection(m_adapter.getPosition(s));
    }

    /**
     * Selects the new-track entry and fills its text. Without a new-track entry this does nothing.
     */
    public void setNewValue(String s) {
        if (m_adapter.hasNewLine()) {
            setSelection(0);
            m_newName.setText(s);
        }
    }
}
