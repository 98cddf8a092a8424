/*
 * Lets receivers register for one EventType by passing the type instead of its event name.
 */
package za.co.selvevo.connect.itt.util;

import android.content.IntentFilter;

public class EventFilter extends IntentFilter
{

    /**
     * Matches only intents whose action equals this event's name.
     */
    public EventFilter(final EventType aType)
    {
        super(aType.eventName);
    }
}
