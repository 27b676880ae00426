package kpn.soft.dev.kpntunnel.cores;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class SocketHandler extends Handler {

	final SocketService service;

	SocketHandler(SocketService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0) {
			this.service.stopService(new Intent(this.service, SSHTunnelService.class));
		}
	}
}
