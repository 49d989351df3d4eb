/*
 * Places markers as Google Maps markers and ties each one back to this handler through its tag, so
 * a tap on the map reaches the handler's click listener. init must run before the first placement,
 * because placeMarker uses the map and getIcon uses the context. Icons are built once for each
 * colour and then reused.
 */
package com.alvotor.markerhandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Places the markers on a Google map. Colours are added as drawable resource ids of marker icons;
 * a colour without one is shown as a circle.
 */
public class HandlerGoogle extends A_Handler<Projection> {

    /**
     * Null until init; placeMarker calls addMarker on it.
     */
    private GoogleMap m_map;
    /**
     * Icons built so far, at the size factor.
     */
    private final Map<A_MapMarker.COLOR, BitmapDescriptor> m_icons = new EnumMap<>(A_MapMarker.COLOR.class);

    public HandlerGoogle(List<? extends I_SortableMapElement> elements, DisplayMetrics metrics) {
        super(elements, metrics);
    }

    /**
     * A map has one marker click listener, which every handler on it sets alike: the tapped
     * marker's tag is the A_MapMarker, which passes the tap on to the handler that placed it.
     */
    public void init(Context context, GoogleMap map) {
        m_context = context;
        m_map = map;
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker without a GoogleMarker tag yields false, so the map does its default
                // handling for that tap.
                return marker.getTag() instanceof GoogleMarker && ((GoogleMarker) marker.getTag()).click();
            }
        });
    }

    public GoogleMap getMapObject() {
        return m_map;
    }

    @Override
    protected PointF toPixel(Projection projection, LatLng position) {
        // The SDK returns whole pixels; as a PointF they fit the distance check in group.
        Point pixel = projection.toScreenLocation(new LatLngGoogleWrapper(position).toOtherLatLng());
        return new PointF(pixel.x, pixel.y);
    }

    @Override
    protected A_MapMarker placeMarker(Projection projection, List<I_SortableMapElement> elements, A_MapMarker.COLOR color, String text) {
        GoogleMarker marker = new GoogleMarker(elements, color);
        // The generator's text, null when none, becomes the marker's title.
        marker.m_marker = m_map.addMarker(new MarkerOptions()
                .position(new LatLngGoogleWrapper(marker.getPosition()).toOtherLatLng())
                .icon(getIcon(color))
                .title(text));
        // The tag lets the click listener set in init find this GoogleMarker, and through it the
        // handler.
        marker.m_marker.setTag(marker);
        return marker;
    }

    private BitmapDescriptor getIcon(A_MapMarker.COLOR color) {
        BitmapDescriptor icon = m_icons.get(color);
        if (icon == null) {
            Bitmap bitmap;
            if (m_colors.containsKey(color)) {
                Bitmap drawable = BitmapFactory.decodeResource(m_context.getResources(), m_colors.get(color));
                // The decoded bitmap's pixel size is scaled by the size factor; for example, a 96
                // x 96 icon at factor 1.5 becomes 144 x 144.
                bitmap = Bitmap.createScaledBitmap(drawable, (int) Math.round(drawable.getWidth() * m_markerSizeFactor),
                        (int) Math.round(drawable.getHeight() * m_markerSizeFactor), true);
            } else {
                // The diameter is half the marker size; at density 2 and factor 1 that is 48 * 2 /
                // 2 = 48 pixels.
                bitmap = drawCircle(color.m_argb, getMinPixelDistance() / 2);
            }
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            // Cached for each colour, so later changes to the size factor or the added colours
            // leave an icon already built unchanged.
            m_icons.put(color, icon);
        }
        return icon;
    }

    private class GoogleMarker extends A_MapMarker {

        /**
         * Set in placeMarker right after construction; remove needs it.
         */
        private Marker m_marker;

        GoogleMarker(List<I_SortableMapElement> elements, COLOR color) {
            super(elements, color);
        }

        boolean click() {
            return HandlerGoogle.this.click(this);
        }

        @Override
        void remove() {
            m_marker.remove();
        }
    }
}
