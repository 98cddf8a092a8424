/*
 * Lets receivers register for one ActionType by passing the type instead of its action string.
 */
package za.co.selvevo.connect.itt.util;

import android.content.IntentFilter;

public class ActionFilter extends IntentFilter
{
    /**
     * Matches only intents whose action equals this type's action string.
     */
    public ActionFilter(final ActionType aType)
    {
        super(aType.action);
    }
}
