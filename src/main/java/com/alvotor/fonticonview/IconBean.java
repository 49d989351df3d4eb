/*
 * Carries a button background's four colours, pixel size and type number, all set at construction
 * with no setters. equals and hashCode make it the key of FontManager's drawable cache.
 */
package com.alvotor.fonticonview;

import java.util.Objects;

public class IconBean {

    private int m_actCol;
    private int m_deactCol;
    private int m_pressedCol;
    /**
     * Holds the running-state colour, read through getRunningColor.
     */
    private int m_running;
    private int m_size;
    /**
     * FontIconButton passes 1; the value still counts in equality, so beans that differ only here
     * get separate drawables.
     */
    private int m_type;

    public IconBean(int actCol, int deactCol, int pressedCol, int running, int size, int type) {
        m_actCol = actCol;
        m_deactCol = deactCol;
        m_pressedCol = pressedCol;
        m_running = running;
        m_size = size;
        m_type = type;
    }

    public int getAct() {
        return m_actCol;
    }
    public int getDeact() {
        return m_deactCol;
    }
    public int getPressed() {
        return m_pressedCol;
    }
    public int getRunningColor() {
        return m_running;
    }

    public int getSize() {
        return m_size;
    }

    public int getType() {
        return m_type;
    }

    /**
     * Beans are equal only when all six fields match, so identical attribute sets map to one
     * cached drawable; hashCode follows the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IconBean))
            return false;

        IconBean bean = (IconBean)o;

        return bean.getRunningColor() == m_running &&
                bean.getAct() == m_actCol &&
                bean.getDeact() == m_deactCol &&
                bean.getPressed() == m_pressedCol &&
                bean.getSize() == m_size &&
                bean.getType() == m_type;
    }

    @Override
    public int hashCode() {
        // FontManager's HashMap lookups depend on equal beans producing equal hashes; the field
        // order differs from equals, which does not affect that.
        return Objects.hash(m_actCol, m_deactCol, m_pressedCol, m_running, m_size, m_type);
    }
}
