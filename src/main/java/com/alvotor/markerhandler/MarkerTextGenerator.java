package com.alvotor.markerhandler;

import java.util.List;

/**
 * Gives the text a marker shows for the elements it stands for.
 */
public interface MarkerTextGenerator {

    /**
     * Markers without text.
     */
    MarkerTextGenerator NULL_GENERATOR = new MarkerTextGenerator() {
        @Override
        public String getText(List<? extends I_SortableMapElement> elements) {
            return null;
        }
    };

    /**
     * @return the text for a marker standing for these elements, or null for none
     */
    String getText(List<? extends I_SortableMapElement> elements);
}
