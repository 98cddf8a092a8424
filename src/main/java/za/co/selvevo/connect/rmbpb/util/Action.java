/*
 * Subclasses Android's Intent and IntentFilter so that broadcast actions and matching filters are
 * built from an ActionType, not from a raw action string.
 */
package za.co.selvevo.connect.rmbpb.util;

import android.content.Intent;
import android.content.IntentFilter;

import za.co.selvevo.connect.itt.util.ActionType;

public class Action extends Intent
{
    public Action(ActionType action)
    {
        super(ActionType.getAction(action));
    }

    /**
     * Returns Action instead of Intent so that chained string extras keep the subclass type; other
     * putExtra overloads still return a plain Intent.
     */
    @Override
    public final Action putExtra(String name, String value)
    {
        super.putExtra(name, value);

        return this;
    }

    public static class Filter extends IntentFilter
    {
        public Filter(ActionType action)
        {
            super(ActionType.getAction(action));
        }
    }
}
