/*
 * A button that draws its text as icon glyphs from the shared icon typeface. When it is built from
 * XML with useDrawable set to false, it also gets a circular background from FontManager that
 * follows the enabled, pressed and custom running states. The two-argument constructor reads
 * colours, size, running flag and tag, then sets the typeface. setIsRunning changes the flag, and
 * onCreateDrawableState merges it into the view's drawable state.
 */
package com.alvotor.fonticonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FontIconButton extends AppCompatButton {

    private boolean m_isRunning = false;
    private String m_tag;
    /**
     * The single custom state merged by onCreateDrawableState; FontManager also uses it as the key
     * for the running background entries.
     */
    static final int[] STATE_RUNNING = {R.attr.state_running};

    public FontIconButton(Context context) {
        super(context);
    }

    public FontIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FontIconButton);
        int col_act = a.getColor(R.styleable.FontIconButton_activeColor, 0);
        int col_deAct = a.getColor(R.styleable.FontIconButton_disabledColor, 0);
        int col_pressed = a.getColor(R.styleable.FontIconButton_pressedColor, 0);
        int col_running = a.getColor(R.styleable.FontIconButton_runningColor, 0);
        // A missing size falls back to 100 pixels, and missing colours fall back to 0, which is
        // fully transparent.
        int size = a.getDimensionPixelSize(R.styleable.FontIconButton_size, 100);
        m_isRunning = a.getBoolean(R.styleable.FontIconButton_state_running, false);
        m_tag = a.getString(R.styleable.FontIconButton_tag);

        // useDrawable defaults to true, so the circle background is set only when the attribute is
        // explicitly false.
        if (!a.getBoolean(R.styleable.FontIconButton_useDrawable, true)) {
            setBackgroundDrawable(FontManager.getDrawable(new IconBean(col_act, col_deAct, col_pressed, col_running, size, 1), m_tag));
        }
        a.recycle();

        init();
    }

    public FontIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setIsRunning(boolean run) {
        m_isRunning = run;
        // Makes the view call onCreateDrawableState again, so the background switches to or from
        // the running entries.
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves extra slots so mergeDrawableStates can append STATE_RUNNING to the base state
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (m_isRunning) {
            mergeDrawableStates(drawableState, STATE_RUNNING);
        }
        return drawableState;
    }

    private void init() {
        setTypeface(FontManager.getTypeface(getContext()));
    }

    public String getTagString() {
        // Gives an empty string when no tag attribute was set, or when the one- or three-argument
        // constructor left m_tag null.
        return m_tag == null ? "" : m_tag;
    }
}
