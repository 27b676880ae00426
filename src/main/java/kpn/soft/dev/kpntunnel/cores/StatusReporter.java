package kpn.soft.dev.kpntunnel.cores;

class StatusReporter {

	private static TunnelCallback callback = null;

	StatusReporter(TunnelCallback callback) {
		StatusReporter.callback = callback;
	}

	static void setStatus(int state) {
		TunnelCallback current = StatusReporter.callback;
		if (current != null) {
			current.onStateChanged(state);
		}
	}
}
