package za.co.selvevo.connect.rmbpb.util;

import android.content.Intent;

import unnamed.ZoneEvent;

public class Event extends Intent
{
    public Event(ZoneEvent zoneEvent)
    {
        super(zoneEvent.action);
    }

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
}
