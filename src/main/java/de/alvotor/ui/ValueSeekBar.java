/*
 * Slider and text field that edit one double between m_minValue and m_maxValue, mapped linearly
 * onto seek bar progress 0 to 100. A seek move or a typed number goes through handleNewValue,
 * which turns listeners off while setValue writes the other widget back, so the two widgets do not
 * keep triggering each other. m_changeFromSeek records the source widget, and setValue uses it to
 * skip that widget.
 */
package de.alvotor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.alvotor.fonticonview.R;

import java.text.DecimalFormat;

public class ValueSeekBar extends LinearLayoutCompat {
    private TextView m_minLabel,m_maxLabel,m_title;
    private SeekBar m_seekbar;
    private EditText m_value_edit;
    /**
     * While false, both widget listeners ignore events and setValue updates only the widget that
     * was not the source.
     */
    protected boolean m_enableListeners = true;
    protected boolean m_changeFromSeek = true;

    /**
     * Up to two fraction digits: 3.14159 becomes 3.14, 2.5 stays 2.5.
     */
    private static DecimalFormat df2 = new DecimalFormat("#.##");

    private int m_maxSeekBarPosition = 100;
    private double m_value;
    private double m_minValue, m_maxValue;

    private int convertToProgress(double value){
        // Truncates toward zero: with range 0 to 10, value 2.55 gives 25.5 and thus progress 25.
        return (int)(((value - m_minValue)/(m_maxValue-m_minValue))*m_maxSeekBarPosition);
    }

    protected double convertToDouble(int progress){
        double mod = (double)progress/m_maxSeekBarPosition;
        // Inverse mapping: progress 25 with range 0 to 10 gives 0.25 * 10 + 0 = 2.5.
        return (m_maxValue-m_minValue)*mod + m_minValue;
    }

    public void setValue(double value){
        m_value = value;
        // With listeners on, both widgets are updated; inside handleNewValue only the widget other
        // than the source is.
        if(m_enableListeners || ! m_changeFromSeek )
            m_seekbar.setProgress(convertToProgress(value));
        if(m_enableListeners || m_changeFromSeek)
            m_value_edit.setText(df2.format(value));
    }

    public double getValue(){
        return m_value;
    }

    public ValueSeekBar(Context context){
        super(context);
        init();
    }

    public ValueSeekBar(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValueSeekBar, 0,0);
        init();
        String tmpMin = a.getString(R.styleable.ValueSeekBar_minLabel);
        String tmpMax = a.getString(R.styleable.ValueSeekBar_maxLabel);

        // Range defaults to 0 to 10; only this constructor reads attributes.
        m_minValue = a.getFloat(R.styleable.ValueSeekBar_minValue, 0);
        m_maxValue = a.getFloat(R.styleable.ValueSeekBar_maxValue, 10);

        setMinLabel(tmpMin == null ? String.valueOf(m_minValue) : tmpMin);
        setMaxLabel(tmpMax == null ? String.valueOf(m_maxValue) : tmpMax);
        setTitle(a.getString(R.styleable.ValueSeekBar_title));
        // The start value defaults to the midpoint, 5 for the default range.
        setValue(a.getFloat(R.styleable.ValueSeekBar_value, (float) ((m_maxValue+m_minValue)/2)));
        a.recycle();
    }

    public ValueSeekBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public void setTitle(String text){
        if(text == null)
            return;
        m_title.setText(text);
    }

    public void setMinLabel(String label){
        if(label == null)
            return;
        m_minLabel.setText(label);
    }

    public void setMaxLabel(String label){
        if(label == null)
            return;
        m_maxLabel.setText(label);
    }

    protected void handleNewValue(double value){
        // Clearing the flag first makes both listeners ignore the events setValue causes; typing 3
        // with range 0 to 10 sets progress 30, and that progress event is skipped.
        m_enableListeners = false;
        setValue(value);
        m_enableListeners = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_seekbar.setEnabled(enabled);
        m_maxLabel.setEnabled(enabled);
        m_minLabel.setEnabled(enabled);
        m_title.setEnabled(enabled);
        m_value_edit.setEnabled(enabled);
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_valueseekbar, this, true);

        m_minLabel = findViewById(R.id.min_label);
        m_maxLabel = findViewById(R.id.max_label);
        m_title = findViewById(R.id.title);
        m_seekbar = findViewById(R.id.seekbar);
        m_value_edit = findViewById(R.id.edit_value);
        setOrientation(VERTICAL);

        m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Set only while listeners are enabled, so a progress update caused by typed text
                // does not write the text back.
                if (m_enableListeners) {
                    m_changeFromSeek = true;
                    handleNewValue(convertToDouble(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        m_value_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // Empty text is ignored, so clearing the field keeps the last value.
                if(value != null && ! value.isEmpty()) {
                    // Set before the listener check, so text written by setValue inside
                    // handleNewValue also marks the change as not from the seek bar.
                    m_changeFromSeek = false;
                    if (m_enableListeners) {
                        try {
                            // A comma is accepted as decimal separator, matching what df2 may
                            // print in some locales; unparsable text is ignored and the value
                            // stays unchanged.
                            handleNewValue(Double.parseDouble(value.replace(",", ".")));
                        } catch (NumberFormatException e) {

                        }
                    }
                }


            }
        });
    }

}
