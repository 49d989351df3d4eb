/*
 * Stand-in for Google Mobile Ads' AdSize (the SDK is not served here): the banner size in dp.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int m_width;
    private final int m_height;

    public AdSize(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public int getHeight() {
        return m_height;
    }

    @Override
    public String toString() {
        return m_width + "x" + m_height;
    }
}
