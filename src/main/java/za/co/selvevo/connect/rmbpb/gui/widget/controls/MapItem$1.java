package za.co.selvevo.connect.rmbpb.gui.widget.controls;

import android.location.Criteria;

/**
 * Location criteria that ask for fine accuracy at low power and allow providers that may cost
 * money.
 */
public final class MapItem$1 extends Criteria
{
    public MapItem$1()
    {
        setAccuracy(Criteria.ACCURACY_FINE);
        setAltitudeRequired(false);
        setBearingRequired(false);
        setCostAllowed(true);
        setPowerRequirement(Criteria.POWER_LOW);
    }
}
