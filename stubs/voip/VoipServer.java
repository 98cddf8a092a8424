/*
 * A stand-in for the VoIP server, for runs and tests of the app (no Android classes). Its users
 * (number and password) and its busy numbers are in data.xml beside it. It is the other end of
 * every call: a dialled number rings, then answers, unless data.xml says it is busy; and it can
 * call a registered user (call) and hang up on them (hangup). No audio is carried.
 *
 * Wire protocol (the app's side is unnamed.SipCall): TCP on 127.0.0.1, one line of UTF-8 text a
 * message, words split by a space; the number dialled is the rest of its line.
 *   client sends                 server answers
 *   PING                         PONG (the client times the round trip as its latency)
 *   REGISTER USER PASSWORD       REGISTERED, or REFUSED for an unknown user or a wrong password;
 *                                a registered user can be called
 *   UNREGISTER                   UNREGISTERED
 *   DIAL USER PASSWORD NUMBER    RINGING, then ANSWERED after RING ms; or REJECTED CAUSE: Busy
 *                                for a busy number, Refused for an unknown user or a wrong password
 *   DTMF DIGIT                   nothing
 *   HANGUP                       nothing: the call ends
 *   ANSWER                       ANSWERED (an incoming call)
 *   REJECT                       nothing: the caller hears the incoming call rejected
 * and unasked, to a registered user:
 *   INCOMING FROM                call(from, to): FROM calls the user; the client ANSWERs or REJECTs
 *   HANGUP                       hangup(user): the server's end hangs up
 * Each line a client sends is kept in heard once it is answered (the DTMF digits, an incoming
 * call's REJECT), for tests to see.
 */
package voip;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VoipServer implements Closeable {

    /**
     * How long a dialled number rings before it answers, in ms.
     */
    static final int RING = 300;

    /**
     * The lines the clients sent, in order.
     */
    public final List<String> heard = new CopyOnWriteArrayList<>();

    private final Map<String, String> passwords = new HashMap<>();
    private final Set<String> busy = new HashSet<>();
    /**
     * The connection each registered user registered on.
     */
    private final Map<String, Client> registered = new ConcurrentHashMap<>();
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private ServerSocket listener;

    public VoipServer(File dir) throws Exception {
        Element data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "data.xml"))
                .getDocumentElement();
        NodeList users = data.getElementsByTagName("user"), numbers = data.getElementsByTagName("busy");
        for (int i = 0; i < users.getLength(); i++) {
            passwords.put(((Element) users.item(i)).getAttribute("number"), ((Element) users.item(i)).getAttribute("password"));
        }
        for (int i = 0; i < numbers.getLength(); i++) {
            busy.add(((Element) numbers.item(i)).getAttribute("number"));
        }
    }

    /**
     * Listens on 127.0.0.1.
     *
     * @param port The port, or 0 for a free one.
     * @return The port listened on.
     */
    public int start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        threads.execute(this::accept);
        return listener.getLocalPort();
    }

    /**
     * Stops listening and drops every connection.
     */
    @Override
    public void close() throws IOException {
        listener.close();
        for (Socket socket : sockets) {
            socket.close();
        }
        threads.shutdownNow();
    }

    /**
     * Places an incoming call from a number to a registered user.
     *
     * @return false if the user is not registered.
     */
    public boolean call(String from, String to) {
        Client client = registered.get(to);
        if (client != null) {
            client.send("INCOMING " + from);
        }
        return client != null;
    }

    /**
     * Hangs up the server's end of a registered user's call.
     */
    public void hangup(String user) {
        registered.get(user).send("HANGUP");
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = listener.accept();
                sockets.add(socket);
                threads.execute(new Client(socket));
            }
        } catch (IOException closed) {
            // close() stopped the listener.
        }
    }

    /**
     * One client's connection.
     */
    private final class Client implements Runnable {

        final Socket socket;
        PrintWriter out;

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (Socket connection = socket) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                out = new PrintWriter(connection.getOutputStream(), true, StandardCharsets.UTF_8);
                for (String line; (line = in.readLine()) != null; heard.add(line)) {
                    String[] words = line.split(" ", 4);
                    boolean known = words.length > 2 && words[2].equals(passwords.get(words[1]));
                    if ("PING".equals(words[0])) {
                        send("PONG");
                    } else if ("REGISTER".equals(words[0]) && known) {
                        registered.put(words[1], this);
                        send("REGISTERED");
                    } else if ("REGISTER".equals(words[0])) {
                        send("REFUSED");
                    } else if ("UNREGISTER".equals(words[0])) {
                        registered.values().remove(this);
                        send("UNREGISTERED");
                    } else if ("DIAL".equals(words[0]) && !known) {
                        send("REJECTED Refused");
                    } else if ("DIAL".equals(words[0]) && busy.contains(words[3])) {
                        send("REJECTED Busy");
                    } else if ("DIAL".equals(words[0])) {
                        send("RINGING");
                        Thread.sleep(RING);
                        send("ANSWERED");
                    } else if ("ANSWER".equals(words[0])) {
                        send("ANSWERED");
                    }
                }
            } catch (Exception ended) {
                // The client went, or close() dropped the connection.
            } finally {
                registered.values().remove(this);
                sockets.remove(socket);
            }
        }

        synchronized void send(String line) {
            out.println(line);
        }
    }
}
