/*
 * Manages the VPN interface through intent actions. START_VPN_SERVICE stops any running Tun2Socks
 * session, closes the old interface and restarts pdnsd when DNS forwarding is on. It then starts a
 * VpnThread only if VpnChecker reports ready and pdnsd started. PARAR_VPN_SERVICE unregisters the
 * instance, stops Tun2Socks and pdnsd, closes the interface and stops the service. addAllowedApps
 * and allowFamilies configure a VpnService.Builder on Lollipop and later.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.natives.Tun2Socks;
import kpn.soft.dev.kpntunnel.prefs.Logger;
import kpn.soft.dev.kpntunnel.prefs.RootShell;

public class Tun2SocksService extends VpnService {

	private static WeakReference instance = null;
	private final int port = 7300;
	/**
	 * Package-private so other classes in the package can set it; closeTunnel closes it.
	 */
	ParcelFileDescriptor tunInterface = null;
	private final String sessionName = "Vpn Service1";
	private Thread thread = null;
	
	/**
	 * Holds the result of starting pdnsd. Because startPdnsd returns true when DNS forwarding is
	 * off, this can be true with no daemon running.
	 */
	private boolean pdnsdRunning = false;

	public static boolean isRunning () {
		if (Tun2SocksService.instance != null){
			if (Tun2SocksService.instance.get() == null){
				Tun2SocksService.instance = null;
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private boolean startPdnsd (boolean start) {
		if (App.isSshDns()) {
			RootShell rootShell = new RootShell();
			List<String> commandsExec = new ArrayList<String>();
			if (start) {
				commandsExec.add("/data/data/swit.speed.play/files/pdnsd.sh start 0.0.0.0 " + 
						(App.isSshEnableDns() ? App.getSshPrimaryDns() : "1.1.1.1") + " " +
						(App.isSshEnableDns() ? App.getSshSecondaryDns() : "1.0.0.1"));
				rootShell.setCommands(commandsExec);
				if (rootShell.execute()) {
					Logger.logWithTitle("Pdnsd", "Pdnsd started");
				} else {
					rootShell.handleFailure();
					Logger.logWithTitle("Pdnsd", "Failed to starting pdnsd");
					return false;
				}
			} else {
				rootShell.runCommand("/data/data/swit.speed.play/files/pdnsd.sh stop");
				if (this.pdnsdRunning) {
					this.pdnsdRunning = false;
					Logger.logWithTitle("Pdnsd", "Pdnsd stoped");
				}
			}
		}
		return true;
	}

	private void registerInstance () {
		Tun2SocksService.instance = new WeakReference(this);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	void addAllowedApps (Builder builder) {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> listApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo app : listApps) {
			String packageName = app.packageName;
			if (!packageName.equals(getPackageName())) {
				try {
					builder.addAllowedApplication(packageName);
				} catch (Exception e){
					
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	void allowFamilies (Builder builder) {
		builder.allowFamily(OsConstants.AF_INET);
		builder.allowFamily(OsConstants.AF_INET6);
	}

	/**
	 * Close errors, including a null interface, are swallowed. With clearInterface false the
	 * closed descriptor stays referenced.
	 */
	private void closeTunnel (boolean clearInterface) {
		try {
			this.tunInterface.close();
		} catch (Exception e) {
			
		}
		if (clearInterface) {
			this.tunInterface = null;	
		}
	}
	
	private void unregisterInstance () {
		Tun2SocksService.instance = null;
	}

	private void createThread () {
		this.thread = new VpnThread(this);
	}

	@Override
	public void onCreate () {
		super.onCreate();
		this.registerInstance();
		Locale.setDefault(new Locale("en"));
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// a sticky restart delivers no intent
		String action = intent != null ? intent.getAction() : null;
		// A null or unknown action does nothing except keep the service sticky.
		if (action != null ) {
			if (action.equals("START_VPN_SERVICE")) {
				
				// Stops the old session, interface and pdnsd first, so a repeated start never
				// leaves two running.
				Tun2Socks.Stop();
				this.closeTunnel(true);
				this.startPdnsd(false);
				
				if (VpnChecker.isReady(this)) {
					this.pdnsdRunning = this.startPdnsd(true);
					if (this.pdnsdRunning) {
						this.createThread();

						this.thread.start();				
					}
				}
			} else if (action.equals("PARAR_VPN_SERVICE")) {
				// Unregistering first makes isRunning report false right away, so
				// SSHTunnelService.teardownVpn will not send another stop.
				this.unregisterInstance();

				Tun2Socks.Stop();
				this.startPdnsd(false);
				this.closeTunnel(false);
				this.stopSelf();
			}
		}
		return START_STICKY;
	}
}
