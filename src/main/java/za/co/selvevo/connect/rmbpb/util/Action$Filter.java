package za.co.selvevo.connect.rmbpb.util;

import android.content.IntentFilter;

import unnamed.ZoneAction;

public class Action$Filter extends IntentFilter
{
    public Action$Filter(ZoneAction action)
    {
        super(ZoneAction.getAction(action));
    }
}
