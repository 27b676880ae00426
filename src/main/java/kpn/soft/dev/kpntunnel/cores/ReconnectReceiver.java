package kpn.soft.dev.kpntunnel.cores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReconnectReceiver extends BroadcastReceiver {

	private final SSHTunnelService service;

	ReconnectReceiver(SSHTunnelService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// closing the session talks to the network and waits: not on the main thread
		new Thread() {
			@Override
			public void run() {
				ConnectThread.restart(ReconnectReceiver.this.service, "Reconnect requested");
			}
		}.start();
	}
}
