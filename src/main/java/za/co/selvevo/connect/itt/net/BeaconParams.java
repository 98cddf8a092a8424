/*
 * Holds a beacon's event, uuid, major and minor values both as final fields and as map entries
 * under those same keys, next to the given CM; later map edits leave the fields unchanged.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

@SuppressWarnings("serial")
final class BeaconParams extends HashMap<String, String> {

    final CM message;
    final String event;
    final String uuid;
    final String major;
    final String minor;

    BeaconParams(CM message, String event, String uuid, String major, String minor) {
        this.message = message;
        this.event = event;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        put("event", this.event);
        put("uuid", this.uuid);
        put("major", this.major);
        put("minor", this.minor);
    }
}
