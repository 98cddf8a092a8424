/*
 * Encodes the XML once as UTF-8 at construction; the length is the byte count, which exceeds the
 * character count for non-ASCII text.
 */
package za.co.selvevo.connect.itt.net.packets;

import java.nio.charset.StandardCharsets;

/**
 * One frame's body: UTF-8 XML.
 */
public class OutboundPacket {

    private final byte[] bytes;

    public OutboundPacket(final String xml) {
        this.bytes = xml.getBytes(StandardCharsets.UTF_8);
    }

    public int getLength() {
        return bytes.length;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
