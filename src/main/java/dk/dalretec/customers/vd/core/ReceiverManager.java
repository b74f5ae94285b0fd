package dk.dalretec.customers.vd.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the receivers registered through it, on the application context, so that a
 * second register of the same receiver is skipped and an unregister of a receiver that is not
 * registered does nothing instead of throwing.
 */
public class ReceiverManager {

	private static ReceiverManager instance;

	private final Context context;
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	private ReceiverManager(Context context) {
		this.context = context;
	}

	public static synchronized ReceiverManager getInstance(Context context) {
		if (instance == null) {
			instance = new ReceiverManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns what Context.registerReceiver returns, or null when the receiver was already
	 * registered here.
	 */
	public synchronized Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (receivers.contains(receiver)) {
			return null;
		}
		receivers.add(receiver);
		return context.registerReceiver(receiver, filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		if (receivers.remove(receiver)) {
			context.unregisterReceiver(receiver);
		}
	}
}
