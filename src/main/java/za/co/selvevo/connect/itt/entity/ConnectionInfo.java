/*
 * Immutable value built by RequestSender from the director's session element; resetState is true
 * only when its reset attribute is exactly true.
 */
package za.co.selvevo.connect.itt.entity;

/**
 * The director's answer: where the session server listens, and whether the client starts with a
 * fresh ConnectionState.
 */
public class ConnectionInfo {

    public final String host;
    public final int port;
    public final boolean resetState;

    public ConnectionInfo(final String host, final int port, final boolean resetState) {
        this.host = host;
        this.port = port;
        this.resetState = resetState;
    }
}
