/*
 * Compound view that inflates a label and a value text view into this layout. Only the
 * two-argument XML constructor fills them from the DataCell attributes label, text, fontSizeValue
 * and fontSizeLabel; the three- and four-argument constructors just inflate, leaving texts and
 * sizes as the layout defines them.
 */
package de.alvotor.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.fonticonview.R;

public class DataCell extends RelativeLayout {
    private TextView m_value, m_label;
    public DataCell(final Context context, final AttributeSet attrs, final int defStyleAttr,
                      final int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public DataCell(final Context context, final AttributeSet attrs, final int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    public DataCell(final Context context, final AttributeSet attrs){
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DataCell, 0,0);
        // init must run before the setters below, because it assigns m_label and m_value.
        init();
        if(isInEditMode()) {
            setLabel("label");
            setValue("value");
        }
        else {
            setLabel(a.getString(R.styleable.DataCell_label));
            setValue(a.getString(R.styleable.DataCell_text));

            Resources r = context.getResources();
            // Default size for both texts: 20 sp converted to pixels, for example 40 px when the
            // scaled density is 2.
            int px2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, r.getDisplayMetrics());

            float fontSizeValue = a.getDimension(R.styleable.DataCell_fontSizeValue, px2);
            float fontSizeLabel = a.getDimension(R.styleable.DataCell_fontSizeLabel, px2);

            // getDimension already returns pixels, so the size is set in PX units to avoid scaling
            // it a second time.
            m_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeValue);
            m_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLabel);
        }
        // Recycled after its last read, on both branches.
        a.recycle();
    }


    public void setLabel(String label){
        m_label.setText(label);
    }

    public void setValue(String value){
        m_value.setText(value);
    }

    public String getValue(){
        return m_value.getText().toString();
    }


    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_datacell, this, true);

        m_label = findViewById(R.id.label);
        m_value = findViewById(R.id.value);
    }
}
