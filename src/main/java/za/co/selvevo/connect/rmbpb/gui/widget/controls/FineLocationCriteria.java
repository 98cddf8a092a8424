/*
 * Provider criteria that MapItem passes to getBestProvider: fine accuracy at low power, altitude
 * and bearing not needed, and paid providers allowed.
 */
package za.co.selvevo.connect.rmbpb.gui.widget.controls;

import android.location.Criteria;

/**
 * Location criteria that ask for fine accuracy at low power and allow providers that may cost
 * money.
 */
public final class FineLocationCriteria extends Criteria
{
    public FineLocationCriteria()
    {
        setAccuracy(Criteria.ACCURACY_FINE);
        setAltitudeRequired(false);
        setBearingRequired(false);
        setCostAllowed(true);
        setPowerRequirement(Criteria.POWER_LOW);
    }
}
