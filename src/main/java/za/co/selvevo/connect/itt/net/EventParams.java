/*
 * Keeps one event value as a field and as the map's "event" entry, with the given CM beside it.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

@SuppressWarnings("serial")
final class EventParams extends HashMap<String, String> {

    final CM message;
    final String eventValue;

    EventParams(CM message, String eventValue) {
        this.message = message;
        this.eventValue = eventValue;
        put("event", this.eventValue);
    }
}
