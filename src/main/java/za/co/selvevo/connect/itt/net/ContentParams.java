/*
 * Keeps one content value as a field and as the map's "content" entry, with the given CM held
 * beside it.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

@SuppressWarnings("serial")
final class ContentParams extends HashMap<String, String> {

    final CM message;
    final String contentValue;

    ContentParams(CM message, String contentValue) {
        this.message = message;
        this.contentValue = contentValue;
        put("content", this.contentValue);
    }
}
