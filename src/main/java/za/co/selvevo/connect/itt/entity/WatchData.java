package za.co.selvevo.connect.itt.entity;

/**
 * A watch's payload for a watch login. This program sends none.
 */
public class WatchData {
}
