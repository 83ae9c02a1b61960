package de.prilenix.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives plug-in fire broadcasts and forwards them to Launcher.
 */
public class TaskerReceiver extends BroadcastReceiver
{
	static Launcher launcher;
	
	@Override
	public void onReceive(Context context, Intent i)
	{
		// forward the intent with the host's bundle as its extras to the Launcher activity
		i.putExtras(i.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
		i.setClass(context, Launcher.class);
		// NEW_TASK is required to start an activity from a receiver context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(i);
	}
}
