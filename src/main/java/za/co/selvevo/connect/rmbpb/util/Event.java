/*
 * Builds Intent broadcasts and matching IntentFilters from an EventType, using that type's
 * eventName as the action. The overridden putExtra methods return Event, so string and
 * string-array extras can be chained.
 */
package za.co.selvevo.connect.rmbpb.util;

import android.content.Intent;
import android.content.IntentFilter;

import za.co.selvevo.connect.itt.util.EventType;

public class Event extends Intent
{
    public Event(EventType zoneEvent)
    {
        super(zoneEvent.eventName);
    }

    /**
     * The return type is narrowed to Event so that chained calls keep the subclass; overloads that
     * are not overridden, such as int or long, still return a plain Intent.
     */
    @Override
    public final Event putExtra(String name, String value)
    {
        super.putExtra(name, value);

        return this;
    }

    @Override
    public final Event putExtra(String name, String[] value)
    {
        super.putExtra(name, value);

        return this;
    }

    public static class Filter extends IntentFilter
    {
        public Filter(EventType zoneEvent)
        {
            super(zoneEvent.eventName);
        }
    }
}
