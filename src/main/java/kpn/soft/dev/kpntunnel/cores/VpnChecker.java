package kpn.soft.dev.kpntunnel.cores;

import android.content.Context;
import android.net.VpnService;

import kpn.soft.dev.kpntunnel.prefs.Logger;

class VpnChecker {

	// the user's consent is given when VpnService asks for nothing more
	static boolean isReady(Context context) {
		if (VpnService.prepare(context) == null) {
			return true;
		}
		Logger.logWithTitle("Vpn Service", "VPN permission not granted");
		return false;
	}
}
