/*
 * Per-session client state that CM keeps in Session.state; building one needs a Context.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;

/**
 * The client's state for one server session; a new one is made when the director asks for a reset.
 */
public class ConnectionState {

    public ConnectionState(final Context context) {
    }
}
