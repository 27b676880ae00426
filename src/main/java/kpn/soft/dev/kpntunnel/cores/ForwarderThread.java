package kpn.soft.dev.kpntunnel.cores;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.LocalStreamForwarder;

import java.io.IOException;
import java.io.OutputStream;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.prefs.Logger;

class ForwarderThread extends Thread {

	private static final int INTERVAL = 5000;

	private final Connection connection;
	private final String pinger;
	private volatile boolean running = true;

	ForwarderThread(Connection connection, String pinger) {
		this.connection = connection;
		this.pinger = pinger;
	}

	// one small request through the tunnel keeps it busy
	private void ping() throws IOException {
		LocalStreamForwarder stream = this.connection.createLocalStreamForwarder(this.pinger, 80);
		try {
			OutputStream out = stream.getOutputStream();
			out.write(("GET / HTTP/1.1\r\nHost: " + this.pinger + "\r\n\r\n").getBytes("UTF-8"));
			out.flush();
			if (stream.getInputStream().read(new byte[256]) < 0) {
				throw new IOException("Pinger closed without an answer");
			}
		} finally {
			stream.close();
		}
	}

	@Override
	public void run() {
		while (this.running) {
			try {
				this.ping();
			} catch (Exception e) {
				if (this.running) {
					String msg = e.getMessage();
					if (App.isHideLogDetails()) {
						msg = "There was problem during ping";
					}
					Logger.logWithTitle("Pinger", msg);
				}
			}
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	void stopForwarding() {
		this.running = false;
		this.interrupt();
	}
}
