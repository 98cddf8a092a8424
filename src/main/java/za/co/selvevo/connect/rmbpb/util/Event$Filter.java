package za.co.selvevo.connect.rmbpb.util;

import android.content.IntentFilter;

import unnamed.ZoneEvent;

public class Event$Filter extends IntentFilter
{
    public Event$Filter(ZoneEvent zoneEvent)
    {
        super(zoneEvent.action);
    }
}
