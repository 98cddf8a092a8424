/*
 * Stores the given id as a field and as the map's "id" entry, keeping the CM reference beside it.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

@SuppressWarnings("serial")
final class IdPayload extends HashMap<String, String> {

    final CM message;
    final String idValue;

    IdPayload(CM message, String idValue) {
        this.message = message;
        this.idValue = idValue;
        put("id", this.idValue);
    }
}
