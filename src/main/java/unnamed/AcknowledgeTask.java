/*
 * A runnable that broadcasts a push acknowledgement action carrying the message id under the extra
 * "id".
 */
package unnamed;

import android.content.Context;

import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.util.Action;

/**
 * Tells the server that a push message arrived: hands its id to the connection manager, which
 * sends the acknowledgement on its session.
 */
public class AcknowledgeTask implements Runnable {

	private final Context context;

	private final String messageId;

	public AcknowledgeTask(final Context context, final String messageId) {
		this.context = context;
		this.messageId = messageId;
	}

	@Override
	public void run() {
		// setPackage keeps the broadcast inside this app, so only its own receivers get the id.
		context.sendBroadcast(new Action(ActionType.CM_PUSH_ACK).putExtra("id", messageId).setPackage(context.getPackageName()));
	}
}
