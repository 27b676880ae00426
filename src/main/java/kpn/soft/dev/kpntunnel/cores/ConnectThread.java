package kpn.soft.dev.kpntunnel.cores;

import kpn.soft.dev.kpntunnel.App;

class ConnectThread extends Thread {

	private final SSHTunnelService service;

	ConnectThread(SSHTunnelService service) {
		this.service = service;
	}

	// Drops what is left of the session and has the service connect again after a moment.
	// The session is closed while reconnecting is off: with it on, the connectionLost that
	// closing fires would start a second connect thread.
	static void restart(SSHTunnelService service, String reason) {
		service.reconnecting = false;
		service.disconnect();
		Thread.interrupted(); // disconnect() interrupts the connect thread, which may be this one
		if (SSHTunnelService.isRunning()) { // not once the service is destroyed
			service.reconnecting = true;
			service.connectionLost(new Throwable(reason));
		}
	}

	private boolean connect() {
		if (!this.service.connectSsh()) {
			return false;
		}
		this.service.connected = true;
		if (!this.service.authenticate() || !this.service.startSocksForwarder()) {
			return false;
		}
		this.service.socksActive = true;
		this.service.startForwarder();
		return true;
	}

	@Override
	public void run() {
		if (this.connect() && !this.isInterrupted()) {
			this.service.reconnecting = App.isSshReconnect();
			String forwarder = App.getSshForwarder();
			if (forwarder.equals("0")) {
				StatusReporter.setStatus(3);
			} else if (forwarder.equals("1")) {
				this.service.globalProxyActive = this.service.startGlobalProxy();
				StatusReporter.setStatus(4);
			} else if (forwarder.equals("2")) {
				this.service.handler.sendEmptyMessage(1);
				StatusReporter.setStatus(5);
			}
			return;
		}
		// the failed step has logged why
		if (this.isInterrupted()) { // the service is stopping
			this.service.disconnect();
		} else if (App.isSshReconnect()) {
			ConnectThread.restart(this.service, "Trying again");
		} else {
			this.service.disconnect();
			this.service.stopSelf();
		}
	}
}
