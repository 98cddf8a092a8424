/*
 * Sends the list's request again with the parent wrapped in a Parent and the cached paging key
 * attached. It shows the activity's busy state before the send.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

/**
 * Asks the server for the next page of a list: the list's request again, with the moredata key the
 * server last sent for the parent. The busy dialog shows until the reply.
 */
public class MoreDataTask {

	private final TemplateListViewActivity activity;

	private final String request;

	private final String parent;

	public MoreDataTask(final TemplateListViewActivity activity, final String request, final String parent) {
		this.activity = activity;
		this.request = request;
		this.parent = parent;
	}

	public final void execute() {
		final FNBZone zone = (FNBZone) activity.getApplication();
		activity.startConnecting();
		// The cache may hold no MoreData for this parent; in that case null is passed along as the
		// data.
		zone.sendRequestWithData(null, request, new Parent(parent), zone.getCache().getMoreData(parent));
	}
}
