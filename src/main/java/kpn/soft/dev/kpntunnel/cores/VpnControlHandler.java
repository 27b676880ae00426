/*
 * Sends Tun2SocksService an intent through the owning SSHTunnelService: what 1 carries
 * START_VPN_SERVICE and what 0 carries PARAR_VPN_SERVICE. Any other value sends an intent with no
 * action, which Tun2SocksService ignores.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class VpnControlHandler extends Handler {
    
	final SSHTunnelService service;

    VpnControlHandler(SSHTunnelService service) {
    	super();
    	this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		Intent vpnServiceIntent = new Intent(this.service, Tun2SocksService.class);
		if (what == 1){
			vpnServiceIntent.setAction("START_VPN_SERVICE");			
		} else if (what == 0){
			vpnServiceIntent.setAction("PARAR_VPN_SERVICE");
		}
		this.service.startService(vpnServiceIntent);
	}
}
