package unnamed;

/**
 * The rows of an options list: as a plain list's, a row per record under the template's data
 * parent, each opening the template's default action.
 */
public class OptionsListAdapter extends DefaultRowModelFactory {
}
