/*
 * Turns a tag, attribute pairs and XmlItem children into one XML element written with Android's
 * pull serializer, then wraps the text as an OutboundPacket.
 */
package za.co.selvevo.connect.itt.net.packets;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import unnamed.XmlItem;

/**
 * Builds the packets sent to the server.
 */
public class PacketFactory {

    /**
     * @return The server time from a welcome, to be kept by the caller and sent with the logon.
     */
    public String update(final String systemTime) {
        return systemTime;
    }

    /**
     * @param tag        The packet's element.
     * @param attributes Its attributes as name, value pairs; a null value is left out.
     * @param items      Its children, each written by its own serialize.
     */
    public OutboundPacket create(final String tag, final String[] attributes, final List<XmlItem> items)
            throws IOException {
        StringWriter text = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(text);
        serializer.startTag(null, tag);
        // Pairs are read two at a time, so the array must have even length. Example: type, x,
        // data, null writes only type="x".
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                serializer.attribute(null, attributes[i], attributes[i + 1]);
            }
        }
        for (XmlItem item : items) {
            item.serialize(serializer);
        }
        serializer.endTag(null, tag);
        // endDocument flushes the serializer; no XML declaration is written because startDocument
        // is never called.
        serializer.endDocument();
        return new OutboundPacket(text.toString());
    }
}
