package unnamed;

/**
 * The rows of the SMS lists: a row per message record, showing the fields the template's row model
 * names, as a plain list's rows do.
 */
public class SmsRowModelFactory extends DefaultRowModelFactory {
}
