/*
 * Runs an SSH tunnel as a foreground Android service, and each start command spawns a
 * ConnectThread bound to this service. The package-visible steps connectSsh, authenticate,
 * startSocksForwarder, startForwarder and startGlobalProxy leave their results in fields, and
 * disconnect and teardownVpn later release those fields. StatusReporter is created with this
 * service and given status codes 0 to 5, and onStateChanged turns those codes into the text of a
 * single foreground notification. When the library reports a lost connection, the VPN and global
 * proxy are torn down, and the tunnel is rebuilt on a new thread only while the reconnecting flag
 * is set. A static weak reference lets other code ask whether the service is alive.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.ConnectionMonitor;
import com.trilead.ssh2.DynamicPortForwarder;
import com.trilead.ssh2.HTTPProxyData;
import com.trilead.ssh2.InteractiveCallback;
import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.prefs.AppUtils;
import kpn.soft.dev.kpntunnel.prefs.Logger;
import kpn.soft.dev.kpntunnel.prefs.RootShell;

import swit.speed.play.R;

/**
 * Serves as host-key verifier, connection monitor and keyboard-interactive callback for the
 * Connection it owns, so every event from that connection lands on this one instance.
 */
public class SSHTunnelService extends Service implements ServerHostKeyVerifier, ConnectionMonitor, InteractiveCallback, TunnelCallback {

	/**
	 * A weak reference so that a collected service object is not kept reachable; isRunning drops
	 * it once get() returns null.
	 */
	private static WeakReference instance = null;

	private final String serviceName = "SPEEDPLAY PREMIUM";
    /**
     * The foreground notification and every status update use this ID, so each showNotification
     * call replaces the previous notification instead of adding another.
     */
    public static final int NOTIFICATION_ID_CONNECTED = 391996;
	/**
	 * Request code of the Reconnect PendingIntent.
	 */
	public static final int NOTIFICATION_ID_RECONNECT = 391997;

	/**
	 * disconnect closes and nulls the connection only while this is true, and it clears the flag
	 * first.
	 */
	boolean connected = false;
	/**
	 * stopGlobalProxy runs its root commands only while this is true and clears it first, so a
	 * second call does nothing.
	 */
	boolean globalProxyActive = false;

    private NotificationCompat.Builder notificationBuilder;
	private Connection connection = null;
	private DynamicPortForwarder socksForwarder = null;
	private ForwarderThread forwarder;

    /**
     * While this is true, connectionLost calls disconnect and reconnect; reconnect clears it
     * before starting a new thread, and onDestroy clears it so a late loss does not reconnect.
     */
    boolean reconnecting = false;
	private BroadcastReceiver receiver = null;
	private Thread thread = null;

	/**
	 * disconnect closes socksForwarder only while this is true.
	 */
	boolean socksActive = false;

	public static final String RECONNECT_SSHTUNNEL = "RECONNECT_SSHTUNNEL";


	/**
	 * teardownVpn sends message 0 to this handler when Tun2SocksService is running.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new VpnControlHandler(this);

    /**
     * Rebuilds the one foreground notification from the shared builder, first clearing earlier
     * actions and sound so that a non-cancelable state shows no Reconnect button and stays silent.
     * With cancelable set, it also registers a new ReconnectReceiver and adds a Reconnect action
     * that broadcasts RECONNECT_SSHTUNNEL, and it plays the default notification sound if that
     * setting is on.
     */
    private void showNotification(String msg, boolean cancelable) {
		notificationBuilder.mActions.clear();
		notificationBuilder.setContentText(msg);
		notificationBuilder.setTicker(msg);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setSound(null);
		notificationBuilder.setAutoCancel(false);
		if (cancelable){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(SSHTunnelService.RECONNECT_SSHTUNNEL);
			receiver = new ReconnectReceiver(this);
            registerReceiver(receiver, intentFilter);
            
            // FLAG_ONE_SHOT lets this pending intent fire once; the next connected state builds a
            // fresh one.
            notificationBuilder.addAction(R.drawable.ic_reconnect_notification, "Reconnect",
                    PendingIntent.getBroadcast(this, NOTIFICATION_ID_RECONNECT,
                            new Intent(SSHTunnelService.RECONNECT_SSHTUNNEL),
                            PendingIntent.FLAG_ONE_SHOT));

            if (App.isSshSound()) {
				notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));    
			}
        }
        
        startForeground(NOTIFICATION_ID_CONNECTED, notificationBuilder.build());
    }
	
    /**
     * Returns true only while the last registered service object is still reachable; once the
     * reference has cleared, it is dropped so later calls return false at once.
     */
    public static boolean isRunning(){
    	if (instance != null){
    		if (instance.get() == null){
    			instance = null;
    			return false;
    		} else {
    			return true;
    		}
    	}
    	return false;
    }
    
    private void registerInstance(){
    	instance = new WeakReference(this);
    }
    
    private void unregisterInstance(){
    	instance = null;
    }

	/**
	 * Acts once per setting of the reconnecting flag: the flag is cleared before the new
	 * ConnectThread starts, so a second call does nothing until the flag is set again. Status 1
	 * shows the Reconnecting notification.
	 */
	private void reconnect () {
		if (this.reconnecting) {
			this.reconnecting = false;
			StatusReporter.setStatus(1);
			Logger.logWithTitle(serviceName, "Reconnecting SPEEDPLAY PREMIUM Core");
			this.startConnectThread();
		}
	}
	
	final boolean connectSsh () {
		try {
			int timeout = App.getSshTimeout() * 1000;
            this.connection = new Connection(App.getSshHost(), App.getSshPort());
			this.connection.setProxyData(new HTTPProxyData("127.0.0.1", App.getLocalPort()));
			this.connection.addConnectionMonitor(this);
			if (App.isSshCompression()) {
				this.connection.setCompression(true);
				Logger.logWithTitle(serviceName, "SPEEDPLAY PREMIUM compression enabled");
			}
			this.connection.connect(this, timeout, timeout);
			return true;
		} catch (Exception e) {
			String msg = e.getMessage();
			if (App.isHideLogDetails()) {
				msg = "There was problem during connect to ssh server";
			}
			Logger.logWithTitle(serviceName, msg);
		}
		return false;
	}
	
	/**
	 * Makes up to two rounds of none, then password, then keyboard-interactive; password and
	 * keyboard-interactive are tried only if the server lists them. The result comes from
	 * isAuthenticationComplete after the loop, not from which branch broke out.
	 * Keyboard-interactive answers come from replyToChallenge.
	 */
	final boolean authenticate () {
		try {
			int reAuth = 0;
			while (!this.connection.isAuthenticationComplete() && reAuth < 2){
				reAuth++;
				if (this.connection.authenticateWithNone(App.getSshUsername())) { //none
					Logger.logWithTitle(serviceName, "Authenticate with none");
					break;
				}
				if (this.connection.isAuthMethodAvailable(App.getSshUsername(), "password") && this.connection.authenticateWithPassword(App.getSshUsername(), App.getSshPassword())) { //password
					Logger.logWithTitle(serviceName, "Authenticate with password");
					break;
				}
				if (this.connection.isAuthMethodAvailable(App.getSshUsername(), "keyboard-interactive") && this.connection.authenticateWithKeyboardInteractive(App.getSshUsername(), this)) { //keyboard-interactive
					Logger.logWithTitle(serviceName, "Authenticate with keyboard-interactive");
					break;
				}
			}
			if (this.connection.isAuthenticationComplete()){
				return true;
			}
			// Reached when both rounds end without an exception and without completed
			// authentication.
			Logger.logWithTitle(serviceName, "Nenhum método de autenticação é compatível, nome de usuário ou senha inválidos");
		} catch (Exception e) {
			String msg = e.getMessage();
			if (App.isHideLogDetails()) {
				msg = "There was problem during authenticate to ssh server";
			}
			Logger.logWithTitle(serviceName, msg);
		}
		return false;
	}
	
	/**
	 * Opens a SOCKS listener on the configured port that forwards over the connection, so
	 * connectSsh and authenticate must have succeeded first. A failure is logged, the method
	 * returns false, and socksActive is left unchanged.
	 */
	final boolean startSocksForwarder () {
		try {
			this.socksForwarder = this.connection.createDynamicPortForwarder(App.getSshSocksPort());
			Logger.logWithTitle(serviceName, "Socks forwarder listening to 127.0.0.1:" + App.getSshSocksPort());
			return true;
		} catch (Exception e) {
			Logger.logWithTitle(serviceName, e.getMessage());
		}
		return false;
	}

	/**
	 * Called on destroy and on each lost connection. It unregisters the Reconnect receiver, asks
	 * the handler to stop the VPN when Tun2SocksService runs, then removes the global proxy rules
	 * if they are active.
	 */
	private void teardownVpn () {
		if (this.receiver != null) {
			this.unregisterReceiver(this.receiver);
			this.receiver = null;
		}

		if (Tun2SocksService.isRunning()) {
			handler.sendEmptyMessage(0);
		}

		this.stopGlobalProxy();
	}
	
	/**
	 * Releases resources in reverse order of setup: the pinger thread, then the SOCKS forwarder,
	 * the SSH connection and the connect thread. Each step is guarded by a flag or null check, so
	 * a repeated call skips what is already gone, and close errors are swallowed so that later
	 * steps still run.
	 */
	final void disconnect () {

		if (this.forwarder != null) {
			this.forwarder.stopForwarding();
            this.forwarder = null;
        } 

        if (this.socksActive) {
        	this.socksActive = false;
        	try {
            	this.socksForwarder.close();
			} catch (Exception e) {}
        	this.socksForwarder = null;
        } 
        
		if (this.connected) {
        	this.connected = false;
        	try {
            	this.connection.close();
			} catch (Exception ignored) {}
        	this.connection = null;
        }
        
        if (this.thread != null) {
        	this.thread.interrupt();
        	this.thread = null;
        }
	}
	
	/**
	 * Starts the pinger thread only when the pinger setting is non-empty; otherwise forwarder
	 * stays null and disconnect skips it.
	 */
	final void startForwarder () {
		String pinger = App.getSshPinger();
		if (!pinger.equals("")) {
			this.forwarder = new ForwarderThread(this.connection, pinger);
			this.forwarder.start();
		}
	}

	/**
	 * Each call replaces the thread field with a new ConnectThread, and an earlier thread is not
	 * interrupted here.
	 */
	private void startConnectThread () {
		this.thread = new ConnectThread(this);
		this.thread.start();
	}
	
	final boolean startGlobalProxy() {
		RootShell rootShell = new RootShell();
		List<String> commandsExec = new ArrayList<String>();

		if (rootShell.checkRoot(true)) {
			if (App.isSshDns()) {
				commandsExec.add("/data/data/swit.speed.play/files/pdnsd.sh start 127.0.0.1 " + 
						(App.isSshEnableDns() ? App.getSshPrimaryDns() : "1.1.1.1") + " " +
						(App.isSshEnableDns() ? App.getSshSecondaryDns() : "1.0.0.1"));
			}
			commandsExec.add("/data/data/swit.speed.play/files/redsocks.sh start " + App.getSshSocksPort());
			// Rules are appended with -A, so these two RETURN rules match before the REDIRECT
			// below and leave loopback traffic and TCP port 53 unredirected.
			commandsExec.add("iptables -t nat -A OUTPUT -d 127.0.0.1 -j RETURN");
			commandsExec.add("iptables -t nat -A OUTPUT -p tcp --dport 53 -j RETURN");
			// All other TCP output goes to port 8394; with DNS on, the next rule sends UDP port 53
			// to 8395.
			commandsExec.add("iptables -t nat -A OUTPUT -p tcp -j REDIRECT --to-ports 8394");
			if (App.isSshDns()) {
				commandsExec.add("iptables -t nat -A OUTPUT -p udp --dport 53 -j REDIRECT --to-ports 8395");
			}
			rootShell.addCommands(commandsExec);
			if (rootShell.execute()) {
				Logger.logWithTitle("Global Proxy", "Global proxy started");
				return true;
			} else {
				rootShell.handleFailure();
				Logger.logWithTitle("Global Proxy", "Failed start global proxy");
			}
		} else {
			Logger.logWithTitle("Global Proxy", "Global proxy need root access");
		}
		return false;
	}
	
	/**
	 * Flushes the whole nat OUTPUT chain, not only the rules that startGlobalProxy added, then
	 * stops redsocks and, when the DNS setting is on, pdnsd.
	 */
	private void stopGlobalProxy() {
		if (this.globalProxyActive) {
			this.globalProxyActive = false;
			RootShell rootShell = new RootShell();
			List<String> commandsExec = new ArrayList<String>();

			commandsExec.add("iptables -t nat -F OUTPUT");
			commandsExec.add("/data/data/swit.speed.play/files/redsocks.sh stop");
			if (App.isSshDns()) {
				commandsExec.add("/data/data/swit.speed.play/files/pdnsd.sh stop");
			}
			rootShell.addCommands(commandsExec);
			rootShell.executeNoWait();
			Logger.logWithTitle("Global Proxy", "Global proxy stopped");
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Registers the instance first so that isRunning is true from creation, and prepares the
	 * builder that showNotification reuses for every state.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.registerInstance();
		// Sets English as the process default locale, which affects locale-dependent calls such as
		// toLowerCase in replyToChallenge.
		Locale.setDefault(new Locale("en"));
		notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_ssh_notification);
		notificationBuilder.setContentTitle(getString(R.string.title_activity_sshtunnel));
        notificationBuilder.setContentIntent(AppUtils.createContentIntent(this));
		new StatusReporter(this);
	}

	/**
	 * Clears reconnecting first so that a connectionLost arriving during shutdown does not start a
	 * new thread, then removes the VPN and proxy before closing the SSH resources.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		this.reconnecting = false;
		
		this.teardownVpn();
		
		this.disconnect();
		this.unregisterInstance();
		stopForeground(true);
	}

	/**
	 * Each start, including a sticky restart, reports status 0 and spawns a new connect thread;
	 * START_STICKY asks the system to recreate the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		StatusReporter.setStatus(0);
		Logger.logWithTitle(serviceName, "Starting SPEEDPLAY PREMIUM Core");

		this.startConnectThread();
		
		return START_STICKY;
	}

	/**
	 * Runs when the library reports a dropped connection. It waits one second and tears down the
	 * VPN and global proxy, then closes the rest and starts over only if reconnecting is set;
	 * otherwise the service stays up showing status 2.
	 */
	@Override
	public void connectionLost(Throwable t) {
		Logger.logWithTitle(serviceName, t.getMessage());

		StatusReporter.setStatus(2);
		
		try {
			Thread.sleep(1000);
		} catch (Exception ignored) {}
		
		this.teardownVpn();

		if (this.reconnecting) {
			this.disconnect();
			this.reconnect();
		}
	}
	
	/**
	 * Keys are stored under host:port, so the same host on two ports gets two entries. The
	 * known_hosts file is reread on each call, and only a changed key returns false, which makes
	 * the library refuse the connection.
	 */
	@Override
	public boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm, byte[] serverHostKey) throws Exception {
		hostname = hostname + ":" + String.valueOf(port);
		Logger.logWithTitle(serviceName, 
				"Hostname: " + (App.isHideLogDetails() ? AppUtils.mask(hostname) : hostname) +
				"\nKey Algorithm: " + serverHostKeyAlgorithm +
				"\nFingger Print: " + KnownHosts.createHexFingerprint(serverHostKeyAlgorithm, serverHostKey));
		// The first key a server shows is kept; a server that later shows another one is refused.
		File knownHostsFile = new File(getFilesDir(), "known_hosts");
		KnownHosts knownHosts = knownHostsFile.exists() ? new KnownHosts(knownHostsFile) : new KnownHosts();
		int result = knownHosts.verifyHostkey(hostname, serverHostKeyAlgorithm, serverHostKey);
		if (result == KnownHosts.HOSTKEY_IS_NEW) {
			KnownHosts.addHostkeyToFile(knownHostsFile, new String[] { hostname }, serverHostKeyAlgorithm, serverHostKey);
		}
		return result != KnownHosts.HOSTKEY_HAS_CHANGED;
	}

	/**
	 * Codes 3 to 5 are the connected states and the only ones given a Reconnect action; any other
	 * code leaves the notification unchanged.
	 */
	@Override
	public void onStateChanged(int state) {
		if (state == 0){
			showNotification("Connecting", false);
		} else if (state == 1){
			showNotification("Reconnecting", false);
		} else if (state == 2){
			showNotification("Connection Lost", false);
		} else if (state == 3){
			showNotification("Connected (Socks5)", true);
		} else if (state == 4){
			showNotification("Connected (Global Proxy)", true);
		} else if (state == 5){
			showNotification("Connected (VPN Service)", true);
		}
	}

	/**
	 * Answers each prompt whose text contains "password", compared in lower case, with the stored
	 * password, and leaves other entries null. For example, two prompts where only the second asks
	 * for a password give {null, password}.
	 */
	@Override
	public String[] replyToChallenge(String name, String instruction, int numPrompts, String[] prompt, boolean[] echo) {
		String[] out = new String[numPrompts];
		for (int i = 0; i < numPrompts; i++){
			if (prompt[i].toLowerCase().contains("password")){
				out[i] = App.getSshPassword();
			}
		}
		return out;
	}
}
