/*
 * A stand-in for com.google.android.maps.MapView of the retired Maps v1 add-on (see MapActivity
 * beside it): a plain light-green area that keeps the point it is centred on; no map is drawn and
 * no map service is reached. Only the members its callers use are declared.
 */
package com.google.android.maps;

import android.content.Context;
import android.view.View;

/**
 * A View here, so no child views, unlike the add-on's MapView, a ViewGroup.
 */
public class MapView extends View {

    private final MapController controller = new MapController(this);

    GeoPoint center;

    /**
     * @param apiKey the add-on's key for the map service (unused: no service is reached)
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setBackgroundColor(0xFFC8E6C9);
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }
}
