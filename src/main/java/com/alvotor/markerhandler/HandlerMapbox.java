package com.alvotor.markerhandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Places the markers on a Mapbox map as symbols, one for each marker. The icons come from
 * registerIcons, one image for each colour in the style, scaled by the size factor on the map.
 */
public class HandlerMapbox extends A_Handler<Projection> {

    private static final String ICON_PREFIX = "markerhandler_";

    private SymbolManager m_symbolManager;
    /**
     * Name of this handler's icon images without the colour.
     */
    private String m_iconName;
    private final Map<Symbol, A_MapMarker> m_symbolMarkers = new HashMap<>();

    public HandlerMapbox(List<? extends I_SortableMapElement> elements, DisplayMetrics metrics) {
        super(elements, metrics);
    }

    /**
     * Adds the drawable, tinted in each colour, to the style. Handlers that register the same
     * drawable share its images.
     */
    public void registerIcons(Context context, Style style, int drawable) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), drawable);
        m_iconName = ICON_PREFIX + drawable + "_";
        for (A_MapMarker.COLOR color : A_MapMarker.COLOR.values()) {
            Bitmap tinted = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(color.m_argb, PorterDuff.Mode.SRC_IN));
            new Canvas(tinted).drawBitmap(icon, 0, 0, paint);
            style.addImage(getIconImage(color), tinted);
        }
    }

    /**
     * Adds a circle in each colour to the style, half a marker across.
     */
    public void registerIcons(Context context, Style style) {
        m_iconName = ICON_PREFIX + "circle_";
        for (A_MapMarker.COLOR color : A_MapMarker.COLOR.values()) {
            style.addImage(getIconImage(color), drawCircle(color.m_argb, Math.round(MARKER_SIZE_DP * m_metrics.density / 2)));
        }
    }

    /**
     * The symbol manager may be shared by several handlers: each one answers the taps on its own
     * symbols. The map is the one the symbol manager draws on, which holds it already.
     */
    public void init(Context context, SymbolManager symbolManager, MapboxMap map) {
        m_context = context;
        m_symbolManager = symbolManager;
        symbolManager.addClickListener(new OnSymbolClickListener() {
            @Override
            public boolean onAnnotationClick(Symbol symbol) {
                A_MapMarker marker = m_symbolMarkers.get(symbol);
                return marker != null && click(marker);
            }
        });
    }

    @Override
    protected PointF toPixel(Projection projection, LatLng position) {
        return projection.toScreenLocation(new LatLngMapboxWrapper(position).toOtherLatLng());
    }

    @Override
    protected A_MapMarker placeMarker(Projection projection, List<I_SortableMapElement> elements, A_MapMarker.COLOR color, String text) {
        SymbolOptions options = new SymbolOptions()
                .withLatLng(new LatLngMapboxWrapper(elements.get(0).getLatLng()).toOtherLatLng())
                .withIconImage(getIconImage(color))
                .withIconSize((float) m_markerSizeFactor);
        if (text != null) {
            options.withTextField(text);
        }
        final Symbol symbol = m_symbolManager.create(options);
        A_MapMarker marker = new A_MapMarker(elements, color) {
            @Override
            void remove() {
                m_symbolManager.delete(symbol);
                m_symbolMarkers.remove(symbol);
            }
        };
        m_symbolMarkers.put(symbol, marker);
        return marker;
    }

    private String getIconImage(A_MapMarker.COLOR color) {
        return m_iconName + color.name().toLowerCase(Locale.ROOT);
    }
}
