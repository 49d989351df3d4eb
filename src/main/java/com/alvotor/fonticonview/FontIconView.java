/*
 * A text view that renders its text with the shared icon typeface, so the characters set as text
 * appear as icons.
 */
package com.alvotor.fonticonview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontIconView extends AppCompatTextView {

    public FontIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontIconView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTypeface(FontManager.getTypeface(getContext()));
        // In the layout editor it shows a placeholder string resource instead, since no icon text
        // is set there.
        if (isInEditMode())
            setText(getContext().getString(R.string.font_icon_info));
    }
}
