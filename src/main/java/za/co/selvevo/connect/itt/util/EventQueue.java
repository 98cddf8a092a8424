/*
 * Collects events and broadcasts them, restricted to the app's own package, in one flush. enqueue
 * keeps only the newest UIM_TABS event, merges DM_UPDATED events into parallel key and parent
 * lists with duplicates dropped, and queues every other event in arrival order. flush sends the
 * queued events first and then one combined DM_UPDATED event.
 */
package za.co.selvevo.connect.itt.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import za.co.selvevo.connect.rmbpb.util.Event;

public class EventQueue
{
    private static final String TAG = EventQueue.class.getSimpleName();

    private List<Event> pending;
    /**
     * Holds key + "." + parent for each recorded update; for example key "a" with parent "b" is
     * stored as "a.b", and a second update with the same pair is ignored.
     */
    private Set<String> seenKeys;
    /**
     * keys and parents stay index-aligned: entry i of each comes from the same update.
     */
    private List<String> keys;
    private List<String> parents;

    public EventQueue()
    {
        pending = new ArrayList<Event>();
        seenKeys = new HashSet<String>();
        keys = new LinkedList<String>();
        parents = new LinkedList<String>();
    }

    public final void flush(final Context context)
    {
        for (final Event event : pending)
        {
            context.sendBroadcast(event.setPackage(context.getPackageName()));
        }
        // Sent on every flush, with empty arrays when no DM_UPDATED event was enqueued.
        final Event event =
                new Event(EventType.DM_UPDATED).putExtra("keys",
                        keys.toArray(new String[] {}))
                        .putExtra("parents", parents.toArray(new String[] {}));
        context.sendBroadcast(event.setPackage(context.getPackageName()));

    }

    public final void enqueueAll(final List<Event> inbound)
    {
        if (!inbound.isEmpty())
        {
            for (final Event event : inbound)
            {
                enqueue(event);
            }
        }
    }

    public final void enqueue(final Event event)
    {
        if (event != null)
        {
            final String eventName = event.getAction();

            if (eventName.equals(EventType.UIM_TABS.eventName))
            {
                // only the latest tabs event is kept
                final Iterator<Event> it = pending.iterator();

                while (it.hasNext())
                {
                    final Event next = it.next();
                    if (next.getAction().equals(eventName))
                    {
                        it.remove();
                    }
                }
                // Appended after the removal, so the newest tabs event moves to the end of the
                // pending order.
                pending.add(event);
            }
            else if (eventName.equals(EventType.DM_UPDATED.eventName))
            {
                // data model updates are merged into a single event on flush
                final String key = event.getStringExtra("key");
                final String parent = event.getStringExtra("parent");
                final boolean added = seenKeys.add(key + "." + parent);

                if (added)
                {
                    keys.add(key);
                    parents.add(parent);
                }
            }
            else
            {
                pending.add(event);
            }
        }
    }

}
