package com.alvotor.markerhandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Places markers for a list of elements on a map. Elements that lie closer together than the
 * marker spacing, in pixels under the map's projection, share one marker. P is the projection
 * type of the map the subclass draws on.
 */
public abstract class A_Handler<P> {

    public interface OnChangedMapListener {
        void handleChangedMap();
    }

    /**
     * Size of a marker at size factor 1, in dp (the marker icons are 48 dp).
     */
    static final int MARKER_SIZE_DP = 48;

    /**
     * Default text: the number of elements, on markers that stand for more than one.
     */
    private static final MarkerTextGenerator COUNT_GENERATOR = new MarkerTextGenerator() {
        @Override
        public String getText(List<? extends I_SortableMapElement> elements) {
            return elements.size() > 1 ? String.valueOf(elements.size()) : null;
        }
    };

    protected final List<? extends I_SortableMapElement> m_elements;
    protected final DisplayMetrics m_metrics;
    protected Context m_context;
    private final List<OnChangedMapListener> m_onChangedMapListeners = new ArrayList<>();
    /**
     * The value added for each colour. What it is depends on the subclass: an ARGB colour or a
     * drawable resource id.
     */
    protected final Map<A_MapMarker.COLOR, Integer> m_colors = new EnumMap<>(A_MapMarker.COLOR.class);
    private A_MapMarker.COLOR m_defaultColor = A_MapMarker.COLOR.BLUE;
    private A_MapMarker.COLOR m_activeColor;
    private MarkerTextGenerator m_markerTextGenerator = COUNT_GENERATOR;
    protected double m_markerSizeFactor = 1.0;
    /**
     * Null until set, and then getMinPixelDistance is used.
     */
    private Integer m_markerSpacing;
    private OnMarkerClickListener m_onMarkerClickListener;
    private final List<A_MapMarker> m_markers = new ArrayList<>();
    /**
     * Zoom of the markers in place, NaN before the first placement.
     */
    private float m_zoom = Float.NaN;

    public A_Handler(List<? extends I_SortableMapElement> elements, DisplayMetrics metrics) {
        m_elements = elements;
        m_metrics = metrics;
    }

    public void addOnMapChangedListener(OnChangedMapListener listener) {
        m_onChangedMapListeners.add(listener);
    }

    /**
     * The colour markers are placed in as long as no active colour is set.
     */
    public void setDefaultColor(A_MapMarker.COLOR color) {
        m_defaultColor = color;
    }

    /**
     * The colour markers are placed in from now on.
     */
    public void setActiveColor(A_MapMarker.COLOR color) {
        m_activeColor = color;
    }

    protected A_MapMarker.COLOR getActiveColor() {
        return m_activeColor != null ? m_activeColor : m_defaultColor;
    }

    /**
     * @param value what the subclass draws this colour with
     */
    public void addColor(A_MapMarker.COLOR color, int value) {
        m_colors.put(color, value);
    }

    public void setMarkerTextGenerator(MarkerTextGenerator generator) {
        m_markerTextGenerator = generator;
    }

    /**
     * Scales the markers; 1 is the icon's own size.
     */
    public void setMarkerSizeFactor(double factor) {
        m_markerSizeFactor = factor;
    }

    /**
     * Elements closer together than this many pixels share a marker.
     */
    public void setMarkerSpacing(int spacing) {
        m_markerSpacing = spacing;
    }

    /**
     * The size of a marker in pixels at the current size factor: markers closer together than
     * this overlap. It is the spacing until setMarkerSpacing is called.
     */
    public int getMinPixelDistance() {
        return (int) Math.round(MARKER_SIZE_DP * m_metrics.density * m_markerSizeFactor);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        m_onMarkerClickListener = listener;
    }

    /**
     * Passes a tap on one of this handler's markers on to the click listener.
     *
     * @return false if there is no listener
     */
    boolean click(A_MapMarker marker) {
        if (m_onMarkerClickListener == null) {
            return false;
        }
        m_onMarkerClickListener.onMarkerClick(marker);
        return true;
    }

    /**
     * Groups the elements by their pixel distance under the projection, replaces the markers in
     * place by one marker for each group and then calls the map-changed listeners. The grouping
     * depends on the zoom alone (moving the map shifts all pixels alike), so a call at the zoom of
     * the markers in place changes nothing.
     */
    public void updateMarkerOnMap(P projection, float zoom) {
        if (zoom == m_zoom) {
            return;
        }
        m_zoom = zoom;
        for (A_MapMarker marker : m_markers) {
            marker.remove();
        }
        m_markers.clear();
        placeMarkers(projection, group(projection));
        for (OnChangedMapListener listener : m_onChangedMapListeners) {
            listener.handleChangedMap();
        }
    }

    /**
     * Each element joins the first group whose first element is closer to it than the spacing, in
     * pixels, or starts a new group. Groups and their elements keep the order of the element list.
     */
    private List<List<I_SortableMapElement>> group(P projection) {
        int spacing = m_markerSpacing != null ? m_markerSpacing : getMinPixelDistance();
        List<List<I_SortableMapElement>> groups = new ArrayList<>();
        List<PointF> anchors = new ArrayList<>();
        for (I_SortableMapElement element : m_elements) {
            PointF pixel = toPixel(projection, element.getLatLng());
            int i = 0;
            while (i < anchors.size() && Math.hypot(pixel.x - anchors.get(i).x, pixel.y - anchors.get(i).y) >= spacing) {
                i++;
            }
            if (i == anchors.size()) {
                anchors.add(pixel);
                groups.add(new ArrayList<I_SortableMapElement>());
            }
            groups.get(i).add(element);
        }
        return groups;
    }

    /**
     * Places one marker for each group, in the active colour.
     */
    protected void placeMarkers(P projection, List<List<I_SortableMapElement>> groups) {
        for (List<I_SortableMapElement> group : groups) {
            m_markers.add(placeMarker(projection, group, getActiveColor(), m_markerTextGenerator.getText(group)));
        }
    }

    protected abstract PointF toPixel(P projection, LatLng position);

    /**
     * Puts a marker for the elements on the map, at the position of the first one.
     *
     * @param text null for none
     */
    protected abstract A_MapMarker placeMarker(P projection, List<I_SortableMapElement> elements, A_MapMarker.COLOR color, String text);

    /**
     * A filled circle, the icon for colours that have no drawable.
     */
    static Bitmap drawCircle(int argb, int diameter) {
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(argb);
        new Canvas(bitmap).drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        return bitmap;
    }
}
