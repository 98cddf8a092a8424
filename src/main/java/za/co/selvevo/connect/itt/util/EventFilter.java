package za.co.selvevo.connect.itt.util;

import android.content.IntentFilter;

public class Event$Filter extends IntentFilter
{

    /**
     * Matches only intents whose action equals this event's name.
     */
    public Event$Filter(final EventType aType)
    {
        super(aType.eventName);
    }
}
