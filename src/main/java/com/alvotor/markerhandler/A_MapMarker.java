package com.alvotor.markerhandler;

import java.util.List;

/**
 * A marker placed by an A_Handler. It stands for one or more elements that lie closer together on
 * the map than the handler's spacing, and sits at the position of the first of them. Each handler
 * has its own subclass, which keeps what the map shows for it.
 */
public abstract class A_MapMarker {

    public enum COLOR {
        BLUE(0xFF2196F3), GREEN(0xFF43A047), RED(0xFFE53935), YELLOW(0xFFFFC107);

        /**
         * The colour as ARGB, used where no colour value or icon was added for it.
         */
        final int m_argb;

        COLOR(int argb) {
            m_argb = argb;
        }
    }

    private final List<I_SortableMapElement> m_elements;
    private final COLOR m_color;

    A_MapMarker(List<I_SortableMapElement> elements, COLOR color) {
        m_elements = elements;
        m_color = color;
    }

    /**
     * The elements this marker stands for. This is the marker's own list, so sorting it sorts the
     * marker's elements.
     */
    public List<I_SortableMapElement> getElements() {
        return m_elements;
    }

    LatLng getPosition() {
        return m_elements.get(0).getLatLng();
    }

    COLOR getColor() {
        return m_color;
    }

    /**
     * Takes the marker off the map.
     */
    abstract void remove();
}
