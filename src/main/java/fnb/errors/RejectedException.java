/*
 * An exception that carries one detail string, set by whoever throws it.
 */
package fnb.errors;

/**
 * The server refused the connection attempt.
 */
public class RejectedException extends Exception {

    public String detail;
}
