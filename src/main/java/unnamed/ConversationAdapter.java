/*
 * Turns RowAdapter's records into conversation rows. isOutgoing is read both by getItemViewType
 * and by getView, so each view type always pairs with its layout. getItem wraps records as
 * ConversationItem, which is how getPositionOf finds a message by key.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

/**
 * The messages of an SMS conversation: a row per message record, shown as sent ("outgoing") when
 * the field the row model names as its direction holds "out", else as received ("incoming").
 */
public class ConversationAdapter extends RowAdapter implements TemplateListAdapter {

	/**
	 * Matched by index: PLACES[i] names the model attribute whose field is shown in view VIEWS[i],
	 * so both arrays must keep the same length and order.
	 */
	private static final String[] PLACES = { "lefttop", "leftbottom", "righttop", "rightbottom" };

	private static final int[] VIEWS = { R.id.lefttop, R.id.leftbottom, R.id.righttop, R.id.rightbottom };

	private final TemplateListViewActivity activity;

	private final Template.TemplateElement model;

	public ConversationAdapter(final TemplateListViewActivity activity, final Template.TemplateElement model, final Template template,
			final boolean request) {
		super(activity, model, template, request);
		this.activity = activity;
		this.model = model;
	}

	@Override
	public boolean isFetched() {
		// Fetched once data or an error has arrived; an error also counts as no data in hasNoData.
		return hasData() || hasError();
	}

	/**
	 * A failed request reaches the screen through its onError, not through the rows.
	 */
	@Override
	public boolean isFailed() {
		return false;
	}

	@Override
	public boolean hasNoData() {
		return hasError();
	}

	@Override
	public int getPositionOf(final String id) {
		// A linear scan by key in which each getItem call builds a new ConversationItem. It
		// returns -1 when no message has that key.
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public ConversationItem getItem(final int position) {
		return new ConversationItem((RowEntity) super.getItem(position));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		// 0 is incoming and 1 is outgoing, and both must stay below the count of 2 above.
		return isOutgoing((RowEntity) super.getItem(position)) ? 1 : 0;
	}

	private boolean isOutgoing(final RowEntity entity) {
		return "out".equalsIgnoreCase(entity.getField(model.getAttribute("direction")));
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final RowEntity entity = (RowEntity) super.getItem(position);
		// A recycled view is reused unchanged, because the list only hands back a view of the same
		// type, so its layout already matches the direction.
		final View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(
				isOutgoing(entity) ? R.layout.zone_sms_outgoing : R.layout.zone_sms_incoming, parent, false);
		for (int i = 0; i < PLACES.length; i++) {
			((TextView) view.findViewById(VIEWS[i])).setText(entity.getField(model.getAttribute(PLACES[i])));
		}
		return view;
	}
}
