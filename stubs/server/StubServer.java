/*
 * A stand-in for the real server, for runs and tests of the app (no Android classes). It keeps its
 * data in the files beside it: data.xml (user, settings, icons, sounds, records, VoIP account) and
 * templates/ID.xml (one <ui> screen each), and answers as computed from each request.
 *
 * Wire protocol (the app's side is za.co.selvevo.connect.itt.net: CM, ConnectionWorker, Connection,
 * RequestSender):
 * - TLS on one port. The server makes a self-signed certificate for 127.0.0.1 at start (keytool,
 *   into a temp dir); the client trusts it through javax.net.ssl.trustStore=trustStore().
 * - Every frame, both ways: a 4-byte big-endian length, then that many bytes of UTF-8 XML.
 * - On each connection the server speaks first: <welcome systemtime="MILLIS"/>.
 * - Director look-up: the client sends <lookup/>; the server answers
 *   <session host="ADDRESS" port="PORT" reset="true"/> with the address the client reached, and
 *   the client closes and opens the session there.
 * - Session: the client sends
 *     <request type="fester.authentication.logon" username="U" password="P" systemtime="T"/>
 *     <request type="TYPE" data="ID" signed="true|false" value="V">
 *         <key id/> <parent id/> <moredata type parent key/> <form key value/>...   (each optional)
 *         <number label number/>...   (a contact's numbers, from the contact screens)
 *     </request>
 *     <ping/>
 *   (data is what the request asks for: a uiid, icon ids, else the parent's or the key's id) and
 *   gets for each request
 *     <reply name="TYPE" data="ID" code="0" message="">
 *         <ui id template persistance tabson mustshow hasnibble> child tags </ui>   templates
 *         <entities> <TAG key parent .../>... </entities>   records, each parent's list whole
 *         <updates> <TAG key parent .../>... </updates>     changed records
 *         <icon id data/> <sound id data/>                  data: Base64 of the bytes
 *         <event type/>                                     events, only logged by the app
 *         <setting name value/> <moredata type parent key/> <connect .../> or any other tag: elements
 *     </reply>
 *   and for each <ping/> a <pong/>. A refused request gets only code="N" (not 0) and a message.
 * - Requests:
 *   fester.authentication.logon, and any request that carries a "password" form (the login
 *   screen's submit): the user is the given username (logon attribute, "username" form, or the one
 *   given before on this connection), else the first user. Without a password the session opens
 *   without rights and gets the login template; with the right one it gets the home template and
 *   the tabs (data.xml <tabs>, each <tab uiid parent text>), and, once voip() was given an address,
 *   <connect number password ip port>: the VoIP account there, that the app registers with to take
 *   calls; both come with the settings. A wrong password, or an unknown user, gets code 2.
 *   fester.ui.get: the template whose id is data. fester.icons.get, fester.sounds.get: those of the
 *   comma-separated ids that exist. fester.push.register, fester.push.ack (data: the message id):
 *   code 0. fester.event: the event (data) sent back as <event type>. A list's request type
 *   (data.xml <list request>): the records under the <parent id>. A list with a page size (<list
 *   pagesize>) is sent a page at a time, each page with <moredata type parent key/> whose key is the
 *   index of the record that starts the next: the first page in <entities>; a request that carries
 *   that <moredata> gets the next page in <updates> (the app adds them to the records it holds, where
 *   <entities> would replace them). The last page's <moredata> has key="", so the app's more row
 *   goes. A request with forms: each form
 *   sets attribute "key" to "value" on the record named by <key id> (and <parent id>), or, without
 *   a key, on the record whose key is the <parent id> (a form screen's submit names only a parent),
 *   sent back in <updates>; a form whose key is not an XML name (a phone number) sets nothing.
 *   The contacts, SMS and call screens' requests (data.xml <data call recipients compose sent> name
 *   the templates they get):
 *   fester.call.dial (the contacts screen's call, a conversation's contact): the call template
 *   with <callnumber number> the dialled number (the <parent id>, less a recipient's "nr.") and
 *   <calluser number password ip port> the VoIP account (data.xml <voip>) at the address voip()
 *   was given. fester.sms.recipients (the SMS list's new SMS, the compose screen's add action, with
 *   the recipients as forms keyed by their numbers, valued by their names, and the "message"):
 *   the recipient pick template; the forms are kept for the connection's next pick.
 *   fester.sms.pick (a picked contact, its <number>s): the compose template with the kept
 *   recipients and the picked numbers (shown as themselves) as <recipient id="nr.NUMBER" display>,
 *   and the kept message (URL-encoded) in its <message text>. fester.sms.send (the compose
 *   screen's send: the recipients' forms and the URL-encoded "message") and fester.sms.reply (a
 *   conversation's send: the "message"): the SMS is kept as a new record beside the <parent id>'s
 *   records (key, parent, dir="out", name and number: the recipients', text), sent back in
 *   <updates>; a send also gets the SMS list template.
 *   Codes: 1 unknown request, 2 logon refused, 3 not logged on (lists, forms and the screens'
 *   requests above need the password), 4 no such template or record.
 *
 * Standalone: mvn -o -q compile && java -cp target/classes server.StubServer PORT [DATA_DIR]
 * (DATA_DIR defaults to stubs/server); it prints the address and the trust store to use.
 */
package server;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class StubServer implements Closeable {

    static final String LOGON = "fester.authentication.logon";

    private static final String PASSWORD = "stubserver";

    /**
     * The key and the trust store, made once for the process.
     */
    private static File keys, trust;

    private final File dir;
    private final Element data;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private ServerSocket listener;
    /**
     * Where the VoIP stand-in listens, for the call screens sent.
     */
    private String voipHost = "";
    private int voipPort;

    public StubServer(File dir) throws Exception {
        this.dir = dir;
        this.data = parse(Files.readAllBytes(new File(dir, "data.xml").toPath()));
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args.length > 1 ? args[1] : "stubs/server"));
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("Listening on 127.0.0.1:" + port + "; clients trust it with -Djavax.net.ssl.trustStore="
                + trustStore());
    }

    /**
     * Listens on 127.0.0.1.
     *
     * @param port The port, or 0 for a free one.
     * @return The port listened on.
     */
    public int start(int port) throws Exception {
        trustStore();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(KeyStore.getInstance(keys, PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        listener = tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        threads.execute(this::accept);
        return listener.getLocalPort();
    }

    /**
     * Tells the server where the VoIP stand-in listens: the call screen it sends for a dial calls
     * there, with the VoIP account of data.xml (<voip number password/>).
     */
    public void voip(final String host, final int port) {
        synchronized (data) {
            voipHost = host;
            voipPort = port;
        }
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
     * @return The server's certificate as a trust store (JKS, no password needed to read it).
     */
    public static synchronized File trustStore() throws Exception {
        if (trust == null) {
            File temp = Files.createTempDirectory("stubserver").toFile();
            keys = new File(temp, "server.p12");
            File certificate = new File(temp, "server.cer"), store = new File(temp, "trust.jks");
            keytool("-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext",
                    "SAN=ip:127.0.0.1", "-validity", "30", "-keystore", keys.getPath(), "-storepass", PASSWORD);
            keytool("-exportcert", "-alias", "server", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-file",
                    certificate.getPath());
            keytool("-importcert", "-noprompt", "-alias", "server", "-file", certificate.getPath(), "-keystore",
                    store.getPath(), "-storetype", "JKS", "-storepass", PASSWORD);
            for (File file : new File[]{temp, keys, certificate, store}) {
                file.deleteOnExit();
            }
            trust = store;
        }
        return trust;
    }

    private static void keytool(String... arguments) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool"));
        command.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + arguments[0] + ": " + output);
        }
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

    private static Element parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                .getDocumentElement();
    }

    private static String xml(Node node) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter text = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(text));
        return text.toString();
    }

    /**
     * @return The elements named tag among the children of parent.
     */
    private static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || tag.equals(node.getNodeName()))) {
                found.add((Element) node);
            }
        }
        return found;
    }

    /**
     * @return The id of the request's first child named tag, or "".
     */
    private static String id(Element request, String tag) {
        List<Element> found = children(request, tag);
        return found.isEmpty() ? "" : found.get(0).getAttribute("id");
    }

    private static void add(Element parent, Node node) {
        parent.appendChild(parent.getOwnerDocument().importNode(node, true));
    }

    /**
     * A request the server refuses, with its code.
     */
    private static final class Refused extends Exception {

        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * One connection: a director look-up or a session.
     */
    private final class Client implements Runnable {

        final Socket socket;
        String username = "";
        /**
         * The user who gave the right password, or null.
         */
        Element user;
        /**
         * The forms of the compose screen's add action (its recipients and message), for the compose
         * screen that the recipient pick gets.
         */
        Map<String, String> compose = new LinkedHashMap<>();

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (Socket connection = socket) {
                DataInputStream in = new DataInputStream(connection.getInputStream());
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
                write(out, "<welcome systemtime=\"" + System.currentTimeMillis() + "\"/>");
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    String reply;
                    synchronized (data) {
                        reply = answer(parse(frame));
                    }
                    write(out, reply);
                }
            } catch (Exception ended) {
                // The client went, or close() dropped the connection.
            } finally {
                sockets.remove(socket);
            }
        }

        private void write(DataOutputStream out, String xml) throws IOException {
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        }

        private String answer(Element request) throws Exception {
            if ("lookup".equals(request.getTagName())) {
                return "<session host=\"" + socket.getLocalAddress().getHostAddress() + "\" port=\""
                        + socket.getLocalPort() + "\" reset=\"true\"/>";
            }
            if ("ping".equals(request.getTagName())) {
                return "<pong/>";
            }
            Element reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("reply");
            reply.setAttribute("name", request.getAttribute("type"));
            reply.setAttribute("data", request.getAttribute("data"));
            try {
                fill(reply, request);
                reply.setAttribute("code", "0");
                reply.setAttribute("message", "");
            } catch (Refused refused) {
                for (Element child : children(reply, null)) {
                    reply.removeChild(child);
                }
                reply.setAttribute("code", Integer.toString(refused.code));
                reply.setAttribute("message", refused.getMessage());
            }
            return xml(reply);
        }

        /**
         * Puts in the reply what the request asks for, or refuses it.
         */
        private void fill(Element reply, Element request) throws Exception {
            String type = request.getAttribute("type"), id = request.getAttribute("data");
            Map<String, String> forms = new LinkedHashMap<>();
            for (Element form : children(request, "form")) {
                forms.put(form.getAttribute("key"), form.getAttribute("value"));
            }
            List<Element> records = records(type);
            if (LOGON.equals(type) || forms.containsKey("password")) {
                reply.setAttribute("name", LOGON);
                logon(reply, forms.getOrDefault("username", request.getAttribute("username")),
                        forms.getOrDefault("password", request.getAttribute("password")));
            } else if ("fester.ui.get".equals(type)) {
                add(reply, template(id));
            } else if ("fester.icons.get".equals(type) || "fester.sounds.get".equals(type)) {
                for (Element media : children(data, type.equals("fester.icons.get") ? "icon" : "sound")) {
                    if (Arrays.asList(id.split(",")).contains(media.getAttribute("id"))) {
                        add(reply, media);
                    }
                }
            } else if ("fester.push.register".equals(type) || "fester.push.ack".equals(type)) {
                // Nothing to send back but code 0.
            } else if ("fester.event".equals(type)) {
                Element event = reply.getOwnerDocument().createElement("event");
                event.setAttribute("type", id);
                reply.appendChild(event);
            } else if ("fester.call.dial".equals(type)) {
                loggedOn();
                Element call = template(data.getAttribute("call")), account = children(call, "calluser").get(0),
                        voip = children(data, "voip").get(0);
                children(call, "callnumber").get(0).setAttribute("number", id(request, "parent").replace("nr.", ""));
                account.setAttribute("number", voip.getAttribute("number"));
                account.setAttribute("password", voip.getAttribute("password"));
                account.setAttribute("ip", voipHost);
                account.setAttribute("port", Integer.toString(voipPort));
                add(reply, call);
            } else if ("fester.sms.recipients".equals(type)) {
                loggedOn();
                compose = forms;
                add(reply, template(data.getAttribute("recipients")));
            } else if ("fester.sms.pick".equals(type)) {
                loggedOn();
                Element screen = template(data.getAttribute("compose"));
                for (Element number : children(request, "number")) {
                    compose.put(number.getAttribute("number"), number.getAttribute("number"));
                }
                children(screen, "message").get(0).setAttribute("text",
                        URLEncoder.encode(compose.getOrDefault("message", ""), "UTF-8"));
                compose.forEach((number, name) -> {
                    if (!number.equals("message")) {
                        Element recipient = screen.getOwnerDocument().createElement("recipient");
                        recipient.setAttribute("id", "nr." + number);
                        recipient.setAttribute("display", name);
                        screen.appendChild(recipient);
                    }
                });
                add(reply, screen);
            } else if ("fester.sms.send".equals(type) || "fester.sms.reply".equals(type)) {
                Element updates = reply.getOwnerDocument().createElement("updates");
                add(updates, send(id(request, "parent"), forms));
                reply.appendChild(updates);
                if ("fester.sms.send".equals(type)) {
                    add(reply, template(data.getAttribute("sent")));
                }
            } else if (!forms.isEmpty()) {
                Element record = id(request, "key").isEmpty() ? record(id(request, "parent"), "")
                        : record(id(request, "key"), id(request, "parent"));
                for (Element form : children(request, "form")) {
                    if (form.getAttribute("key").matches("[A-Za-z_][\\w.-]*")) {
                        record.setAttribute(form.getAttribute("key"), form.getAttribute("value"));
                    }
                }
                Element updates = reply.getOwnerDocument().createElement("updates");
                add(updates, record);
                reply.appendChild(updates);
            } else if (records != null) {
                loggedOn();
                List<Element> more = children(request, "moredata"), found = new ArrayList<>();
                int from = more.isEmpty() ? 0 : Integer.parseInt(more.get(0).getAttribute("key")), size = Integer.MAX_VALUE;
                Element entities = reply.getOwnerDocument().createElement(from == 0 ? "entities" : "updates");
                for (Element record : records) {
                    if (record.getAttribute("parent").equals(id(request, "parent"))) {
                        found.add(record);
                    }
                }
                for (Element list : children(data, "list")) {
                    size = list.getAttribute("request").equals(type) && list.hasAttribute("pagesize")
                            ? Integer.parseInt(list.getAttribute("pagesize")) : size;
                }
                int to = Math.min(from + size, found.size());
                for (Element record : found.subList(from, to)) {
                    add(entities, record);
                }
                reply.appendChild(entities);
                if (size < Integer.MAX_VALUE) {
                    Element next = reply.getOwnerDocument().createElement("moredata");
                    next.setAttribute("type", found.isEmpty() ? "" : found.get(0).getTagName());
                    next.setAttribute("parent", id(request, "parent"));
                    next.setAttribute("key", to < found.size() ? Integer.toString(to) : "");
                    reply.appendChild(next);
                }
            } else {
                throw new Refused(1, "Unknown request: " + type);
            }
        }

        private void logon(Element reply, String name, String password) throws Exception {
            username = name.isEmpty() ? username : name;
            Element found = null;
            for (Element candidate : children(data, "user")) {
                if (found == null && (username.isEmpty() || username.equals(candidate.getAttribute("username")))) {
                    found = candidate;
                }
            }
            if (found == null || !(password.isEmpty() || password.equals(found.getAttribute("password")))) {
                throw new Refused(2, "The user name or password is not correct.");
            }
            user = password.isEmpty() ? null : found;
            for (Element setting : children(data, "setting")) {
                add(reply, setting);
            }
            for (Element tabs : user == null ? new ArrayList<Element>() : children(data, "tabs")) {
                add(reply, tabs);
            }
            if (user != null && voipPort != 0) {
                Element connect = reply.getOwnerDocument().createElement("connect"), voip = children(data, "voip").get(0);
                connect.setAttribute("number", voip.getAttribute("number"));
                connect.setAttribute("password", voip.getAttribute("password"));
                connect.setAttribute("ip", voipHost);
                connect.setAttribute("port", Integer.toString(voipPort));
                reply.appendChild(connect);
            }
            add(reply, template(data.getAttribute(user == null ? "login" : "home")));
        }

        private void loggedOn() throws Refused {
            if (user == null) {
                throw new Refused(3, "Please log on first.");
            }
        }

        private Element template(String id) throws Exception {
            File file = new File(new File(dir, "templates"), id + ".xml");
            if (!id.matches("[\\w.-]+") || !file.isFile()) {
                throw new Refused(4, "No template " + id);
            }
            return parse(Files.readAllBytes(file.toPath()));
        }

        /**
         * @return The records of the lists that answer this request type, or null if none does.
         */
        private List<Element> records(String type) {
            List<Element> found = null;
            for (Element list : children(data, "list")) {
                if (list.getAttribute("request").equals(type)) {
                    found = found == null ? new ArrayList<>() : found;
                    found.addAll(children(list, null));
                }
            }
            return found;
        }

        /**
         * Keeps a sent SMS as a new record beside the parent's records (in their list, with their tag):
         * its text (the "message" form, URL-encoded) and its recipients (the other forms, keyed by
         * their numbers, valued by their names).
         *
         * @return The new record.
         */
        private Element send(String parent, Map<String, String> forms) throws Exception {
            loggedOn();
            for (Element list : children(data, "list")) {
                for (Element record : children(list, null)) {
                    if (record.getAttribute("parent").equals(parent)) {
                        Map<String, String> recipients = new LinkedHashMap<>(forms);
                        recipients.remove("message");
                        Element sent = data.getOwnerDocument().createElement(record.getTagName());
                        sent.setAttribute("key", "m" + (children(list, null).size() + 1));
                        sent.setAttribute("parent", parent);
                        sent.setAttribute("dir", "out");
                        sent.setAttribute("name", String.join(", ", recipients.values()));
                        sent.setAttribute("number", String.join(",", recipients.keySet()));
                        sent.setAttribute("text", URLDecoder.decode(forms.getOrDefault("message", ""), "UTF-8"));
                        list.appendChild(sent);
                        return sent;
                    }
                }
            }
            throw new Refused(4, "No record under " + parent);
        }

        /**
         * @return The record with that key (under that parent, if one is given).
         */
        private Element record(String key, String parent) throws Refused {
            loggedOn();
            for (Element list : children(data, "list")) {
                for (Element record : children(list, null)) {
                    if (record.getAttribute("key").equals(key)
                            && (parent.isEmpty() || record.getAttribute("parent").equals(parent))) {
                        return record;
                    }
                }
            }
            throw new Refused(4, "No record " + key);
        }
    }
}
