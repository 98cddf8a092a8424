/*
 * Holds one field name and one value, and tests a record's DataSet against them.
 */
package unnamed;

/**
 * Chooses the records a wheel shows: those whose selector field holds the selector value (all of
 * them when no field is named).
 */
public class Selector {

	private final String selectorField;

	private final String selectorValue;

	public Selector(final String selectorField, final String selectorValue) {
		this.selectorField = selectorField;
		this.selectorValue = selectorValue;
	}

	/**
	 * @param include
	 *            The value of the other wheel's filter field, or null.
	 * @param exclude
	 *            The other wheel's chosen record's unique id, or null.
	 * @return true when the wheel shows the record.
	 */
	public boolean accepts(final DataSet data, final String include, final String exclude) {
		// A null or empty field name accepts every record. Otherwise the field must equal the
		// value exactly, with a null value standing for "", so a null value accepts only records
		// whose field is empty.
		return StringUtils.isEmpty(selectorField) || data.get(selectorField).equals(StringUtils.nonNull(selectorValue));
	}
}
