package za.co.selvevo.connect.itt.util;

import android.content.IntentFilter;

public class Action$Filter extends IntentFilter
{
    /**
     * Matches only intents whose action equals this type's action string.
     */
    public Action$Filter(final ActionType aType)
    {
        super(aType.action);
    }
}
