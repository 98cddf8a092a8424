/*
 * A stand-in for com.google.android.maps.MapActivity, the base activity of the Google Maps v1
 * add-on (maps.jar), which was retired and is not on Maven Central. It is a plain Activity: no map
 * is drawn and no map service is reached. Only the member its subclass overrides is declared.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /**
     * @return Whether the map shows a route (the add-on asks this of each map screen).
     */
    protected abstract boolean isRouteDisplayed();
}
