/*
 * Adds two tests to the base accepts, all joined with &&. An empty filter field or empty include
 * passes the first test, and an empty unique id field or empty exclude passes the second. Example:
 * with include "A" and exclude "7", a record with filter "A" and id "5" shows, but one with id "7"
 * does not.
 */
package unnamed;

/**
 * A Selector that also filters by the other wheel's choice: a record shows when its filter field
 * holds the value included (when one is given) and its unique id is not the one excluded, so the
 * record chosen on the other wheel is not offered again.
 */
public class FilterSelector extends Selector {

	private final String uniqueIdField;

	private final String filterField;

	public FilterSelector(final String selectorField, final String selectorValue, final String uniqueIdField,
			final String filterField) {
		super(selectorField, selectorValue);
		this.uniqueIdField = uniqueIdField;
		this.filterField = filterField;
	}

	@Override
	public boolean accepts(final DataSet data, final String include, final String exclude) {
		return super.accepts(data, include, exclude)
				&& (StringUtils.isEmpty(filterField) || StringUtils.isEmpty(include) || include.equals(data.get(filterField)))
				&& (StringUtils.isEmpty(uniqueIdField) || StringUtils.isEmpty(exclude) || !exclude.equals(data.get(uniqueIdField)));
	}
}
