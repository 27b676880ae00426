/*
 * Builds the VPN interface on its own thread and passes its file descriptor to the native
 * tun2socks code. run() configures a VpnService.Builder from the owning Tun2SocksService: session
 * name, MTU, a /24 address, a default route and optional DNS servers, followed by the service's
 * own app and address-family rules. It stores the result in the service's tunInterface field. Only
 * when that field is non-null does it start Tun2Socks against the local SOCKS and udpgw ports read
 * from App.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.net.VpnService;

import java.net.InetAddress;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.natives.Tun2Socks;
import kpn.soft.dev.kpntunnel.prefs.Logger;

import swit.speed.play.R;

class VpnThread extends Thread {

	private static final String ADDRESS = "10.0.0.1";
	private static final int PREFIX = 24;
	private static final String NETMASK = "255.255.255.0";
	private static final String ROUTER = "10.0.0.2"; // tun2socks' side of the interface
	private static final int MTU = 1500;

	private final Tun2SocksService service;

	VpnThread(Tun2SocksService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			VpnService.Builder builder = this.service.new Builder();
			builder.setSession(this.service.getString(R.string.app_name));
			builder.setMtu(MTU);
			builder.addAddress(InetAddress.getByName(ADDRESS), PREFIX);
			// A prefix length of 0 sends every IPv4 destination into the interface.
			builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
			String dns = "";
			if (App.isSshEnableDns()) {
				builder.addDnsServer(InetAddress.getByName(App.getSshPrimaryDns()));
				builder.addDnsServer(InetAddress.getByName(App.getSshSecondaryDns()));
				dns = ", dns " + App.getSshPrimaryDns() + " " + App.getSshSecondaryDns();
			}
			this.service.addAllowedApps(builder);
			this.service.allowFamilies(builder);
			Logger.logWithTitle("Vpn Service", "Address " + ADDRESS + "/" + PREFIX + ", route 0.0.0.0/0" + dns);
			// establish() can return null instead of throwing, which is why the result is checked
			// after the try block.
			this.service.tunInterface = builder.establish();
		} catch (Exception e) {
			// Any failure while building, such as a DNS setting InetAddress cannot resolve, is
			// only logged, and the thread ends without a tunnel.
			Logger.logWithTitle("Vpn Service", e.getMessage());
			return;
		}
		if (this.service.tunInterface == null) {
			Logger.logWithTitle("Vpn Service", "No VPN interface was established");
			return;
		}
		Logger.logWithTitle("Vpn Service", "Vpn service started");
		// The MTU here matches the one given to the builder, and ROUTER lies in the same /24 as
		// ADDRESS.
		Tun2Socks.Start(this.service.tunInterface.getFd(), MTU, ROUTER, NETMASK,
				"127.0.0.1:" + App.getSshSocksPort(), "127.0.0.1:" + App.getSshUdpgw());
	}
}
