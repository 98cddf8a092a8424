package za.co.selvevo.connect.rmbpb.util;

import android.content.Intent;

import unnamed.ZoneAction;

public class Action extends Intent
{
    public Action(ZoneAction action)
    {
        super(ZoneAction.getAction(action));
    }

    @Override
    public final Action putExtra(String name, String value)
    {
        super.putExtra(name, value);

        return this;
    }
}
