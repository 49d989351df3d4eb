/*
 * Holds static, process-wide caches for the icon typeface and for button backgrounds. getTypeface
 * loads the font asset once and reuses it. getDrawable turns an IconBean into a five-entry
 * StateListDrawable and caches it by bean, so equal attribute sets share one instance. It also
 * records the bean under a tag, which lets getDrawableFromTag look the drawable up later.
 */
package com.alvotor.fonticonview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.HashMap;
import java.util.Map;

public class FontManager {

    private static Typeface m_tf;
    private static String FONT_NAME = "fa-solid-900.ttf";
    private static Map<String, IconBean> ICON_BEAN_MAP = new HashMap<>();
    private static Map<IconBean, Drawable> DRAWABLE_MAP = new HashMap<>();

    /**
     * Created on first use from that caller's assets; every later call gets the same Typeface,
     * whatever context it passes.
     */
    public static Typeface getTypeface(Context context) {
        if (m_tf == null)
            m_tf = Typeface.createFromAsset(context.getAssets(), FONT_NAME);

        return m_tf;
    }

    protected static Drawable getDrawable(IconBean bean, String tag) {
        // An early cache hit returns before the tag step below, so only the tag given with the
        // first request for a bean gets stored.
        if (DRAWABLE_MAP.containsKey(bean)) {
            return DRAWABLE_MAP.get(bean);
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable circleOnDrawable = new GradientDrawable();
        circleOnDrawable.setShape(GradientDrawable.OVAL);
        circleOnDrawable.setSize(bean.getSize(), bean.getSize());
        circleOnDrawable.setColor(bean.getAct());

        GradientDrawable circleOffDrawable = new GradientDrawable();
        circleOffDrawable.setShape(GradientDrawable.OVAL);
        circleOffDrawable.setSize(bean.getSize(), bean.getSize());
        circleOffDrawable.setColor(bean.getDeact());

        GradientDrawable circleBusyDrawable = new GradientDrawable();
        circleBusyDrawable.setShape(GradientDrawable.OVAL);
        circleBusyDrawable.setSize(bean.getSize(), bean.getSize());
        circleBusyDrawable.setColor(bean.getRunningColor());

        GradientDrawable circleBusyPressedDrawable = new GradientDrawable();
        circleBusyPressedDrawable.setShape(GradientDrawable.OVAL);
        circleBusyPressedDrawable.setSize(bean.getSize(), bean.getSize());
        circleBusyPressedDrawable.setColor(bean.getRunningColor());
        // A 15-pixel outline in the pressed colour marks the pressed variants, while the fill
        // stays the running or active colour.
        circleBusyPressedDrawable.setStroke(15, bean.getPressed());

        GradientDrawable circleOnPressedDrawable = new GradientDrawable();
        circleOnPressedDrawable.setShape(GradientDrawable.OVAL);
        circleOnPressedDrawable.setSize(bean.getSize(), bean.getSize());
        circleOnPressedDrawable.setColor(bean.getAct());
        circleOnPressedDrawable.setStroke(15, bean.getPressed());

        // StateListDrawable uses the first entry whose states all match, so this order matters:
        // running plus pressed, enabled plus pressed, running, enabled, then the empty set for
        // everything else. For example, an enabled, running, unpressed button skips both pressed
        // entries and matches the running entry before the enabled one.
        stateListDrawable.addState(new int[]{FontIconButton.STATE_RUNNING[0], android.R.attr.state_pressed}, circleBusyPressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, circleOnPressedDrawable);
        stateListDrawable.addState(FontIconButton.STATE_RUNNING, circleBusyDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, circleOnDrawable);
        stateListDrawable.addState(new int[]{}, circleOffDrawable);
        // Every button whose bean is equal to this one receives this same Drawable instance.
        DRAWABLE_MAP.put(bean, stateListDrawable);

        // Null or empty tags are not recorded, and a tag used again is overwritten by the newer
        // bean.
        if (tag != null && !tag.isEmpty())
            ICON_BEAN_MAP.put(tag, bean);

        return stateListDrawable;
    }

    public static Drawable getDrawableFromTag(String tag) {
        IconBean bean = ICON_BEAN_MAP.get(tag);
        // Returns null for a tag that was never recorded, including one whose bean was already
        // cached under an earlier request.
        if (bean == null)
            return null;

        return DRAWABLE_MAP.get(bean);
    }
}
