/*
 * Asks a director server where to connect. It opens a TLS socket through a Connection, reads and
 * discards the welcome frame, sends an empty lookup packet and parses the next frame into a
 * ConnectionInfo. The director is closed on every path, and the socket field exposes it while the
 * exchange runs.
 */
package za.co.selvevo.connect.itt.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import za.co.selvevo.connect.itt.entity.ConnectionInfo;
import za.co.selvevo.connect.itt.net.packets.PacketFactory;

/**
 * The director look-up: after the welcome it sends {@code <lookup/>} and is told where the session
 * server listens, as {@code <session host port reset/>}.
 */
final class RequestSender {

    final String host;
    final int port;

    /**
     * The director's socket while the look-up runs, so ConnectionWorker.cancel can close it.
     */
    Socket socket;

    RequestSender(CM manager, String host, int port) {
        this.host = host;
        this.port = port;
    }

    ConnectionInfo requestConnectionInfo(PacketFactory factory) throws Exception {
        Connection director = new Connection(host, port);
        try {
            director.socket = (SSLSocket) director.socketFactory.createSocket(host, port);
            // Stored in the field right after creation so a cancel from another thread can close
            // it mid-read.
            socket = director.socket;
            director.output = new DataOutputStream(director.socket.getOutputStream());
            director.input = new DataInputStream(director.socket.getInputStream());
            // The welcome frame is read and ignored here.
            director.readMessage();
            director.sendPacket(factory.create("lookup", new String[0], new ArrayList<>()));
            Element session = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(director.readMessage()))).getDocumentElement();
            // A missing port attribute reads as an empty string, so parseInt throws; reset is true
            // only for the exact text true.
            return new ConnectionInfo(session.getAttribute("host"), Integer.parseInt(session.getAttribute("port")),
                    "true".equals(session.getAttribute("reset")));
        } finally {
            director.close();
        }
    }
}
