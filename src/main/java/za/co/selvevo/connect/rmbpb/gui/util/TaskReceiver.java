/*
 * Empty abstract BroadcastReceiver base; concrete subclasses still supply onReceive.
 */
package za.co.selvevo.connect.rmbpb.gui.util;

import android.content.BroadcastReceiver;

public abstract class TaskReceiver extends BroadcastReceiver
{
}
