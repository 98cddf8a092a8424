/*
 * An exception that carries a numeric code and reason text.
 */
package fnb.errors;

/**
 * The server stopped the connection attempt; code 99 is fatal.
 */
public class AbortException extends Exception {

    public int code;
    public String reason;
}
