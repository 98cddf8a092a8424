package za.co.selvevo.connect.itt.net.util.media;

import android.text.TextUtils;

public final class MessageMediaInfo {
    private static final String TAG;
    public String key;
    String host;
    public String mediaType;
    private String extra;
    int port;

    static {
        TAG = MessageMediaInfo.class.getSimpleName();
    }

    MessageMediaInfo() {
    }

    public static MessageMediaInfo parse(String message) {
        if (message != null && !TextUtils.isEmpty(message) && (message.startsWith("image://") || message.startsWith("video://"))) {
            String payload = message.substring(2 + message.indexOf("//"));
            String[] part = payload.split(",");
            if (part.length >= 3) {
                MessageMediaInfo info = new MessageMediaInfo();
                info.mediaType = message.substring(0, message.indexOf("://"));
                info.host = part[0];
                // -1 marks an unset port, so a literal port of -1 is also rejected by the final
                // check.
                info.port = -1;
                try {
                    info.port = Integer.parseInt(part[1]);
                }
                catch (NumberFormatException numberFormatException) {
                    info = null;
                }
                if (info != null) {
					info.key = part[2];
					// Extra is kept only with exactly four parts; with five or more, every field
					// after the key is dropped.
					if (part.length == 4) {
						info.extra = part[3];
					}
					if (info.mediaType == null || !isFileName(info.key)
							|| info.host == null || info.port == -1) {
						info = null;
					}
				}

                return info;
            }

        }

        return null;
    }

    /**
     * Requires a bare name with no slash or backslash and not "." or "..", so the key cannot name
     * a path.
     */
    private static boolean isFileName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    @Override
    public final String toString() {
        return "MessageMediaInfo [key=" + this.key + "]";
    }
}
