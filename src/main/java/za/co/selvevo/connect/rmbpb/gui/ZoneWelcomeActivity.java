/*
 * Shows the animated splash while the application initialises and the CM service starts, then
 * waits on broadcasts. A UIM_UPDATED opens the screen that its template maps to. Any other action
 * opens the error screen with the event's message; only CM_ERROR is registered besides
 * UIM_UPDATED. In both cases the splash finishes itself, so Back doesn't return to it.
 */
package za.co.selvevo.connect.rmbpb.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.IntentFactory;
import unnamed.LogUtil;

import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.widget.SplashAnimation;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * The launcher: sets the application going, starts the connection manager and shows the splash
 * until the server sends the first screen, or the error screen when the connection fails.
 */
public class ZoneWelcomeActivity extends Activity
{
    private static final String TAG = ZoneWelcomeActivity.class.getSimpleName();

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.debug(TAG, "event [" + intent.getAction() + "]");
            if (EventType.UIM_UPDATED.eventName.equals(intent.getAction()))
            {
                // The template is looked up by the broadcast's uiid extra; when no intent comes
                // back, the splash stays up and waits for the next UIM_UPDATED.
                Intent screen = IntentFactory.createIntent(ZoneWelcomeActivity.this, ((FNBZone) getApplication())
                    .getElementStore().getTemplate(intent.getStringExtra("uiid"), "", "welcome"));
                if (screen != null)
                {
                    startActivity(screen);
                    finish();
                }
            }
            else
            {
                // Every action other than UIM_UPDATED lands here, so any filter added in onCreate
                // is treated as an error.
                startActivity(new Intent(ZoneWelcomeActivity.this, ZoneWelcomeErrorActivity.class)
                    .putExtra("message", intent.getStringExtra("message")));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_welcome);
        ((SplashAnimation) findViewById(R.id.splash)).startAnimation(this);

        FNBZone zone = (FNBZone) getApplication();
        zone.initialise();
        // Both filters feed one receiver. It is registered before CM starts so that no early
        // broadcast is missed, and the single unregisterReceiver in onDestroy drops both
        // registrations.
        registerReceiver(receiver, new Event.Filter(EventType.UIM_UPDATED));
        registerReceiver(receiver, new Event.Filter(EventType.CM_ERROR));
        startService(new Intent(this, CM.class));
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
