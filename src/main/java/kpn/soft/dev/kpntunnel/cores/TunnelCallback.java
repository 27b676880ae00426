package kpn.soft.dev.kpntunnel.cores;

interface TunnelCallback {

	void onStateChanged(int state);
}
