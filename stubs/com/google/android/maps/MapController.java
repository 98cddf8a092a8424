/*
 * A stand-in for com.google.android.maps.MapController of the retired Maps v1 add-on: it moves
 * its MapView (a stand-in too) to a point.
 */
package com.google.android.maps;

public class MapController {

    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public void setCenter(GeoPoint point) {
        view.center = point;
        view.invalidate();
    }
}
