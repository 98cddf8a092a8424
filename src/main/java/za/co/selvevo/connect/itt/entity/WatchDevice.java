package za.co.selvevo.connect.itt.entity;

/**
 * A paired watch, for a watch login. This program pairs none.
 */
public class WatchDevice {
}
