package za.co.selvevo.connect.rmbpb.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.rmbpb.FNBZone;

/**
 * The launcher: sets the application going and starts the connection manager.
 */
public class ZoneWelcomeActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ((FNBZone) getApplication()).initialise();
        startService(new Intent(this, CM.class));
    }
}
