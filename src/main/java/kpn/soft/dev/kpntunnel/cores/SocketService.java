/*
 * Keeps a local proxy running as a foreground service. Creation builds a ProxyThread and, when the
 * settings allow, starts a LocalServerThread and takes a partial wake lock; a start command
 * launches the proxy thread if it has not started and posts a fixed foreground notification.
 * Destruction sends message 0 to a SocketHandler, releases the wake lock and stops both threads. A
 * static weak reference tells other code whether the service is alive.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.util.Locale;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.natives.KPNCore;
import kpn.soft.dev.kpntunnel.prefs.AppConstants;
import kpn.soft.dev.kpntunnel.prefs.AppUtils;
import kpn.soft.dev.kpntunnel.prefs.Logger;

import swit.speed.play.R;

public class SocketService extends Service {

	private static WeakReference instance = null;
	/**
	 * Held from onCreate to onDestroy when the wakelock setting is on; a partial wake lock keeps
	 * the CPU running with the screen off.
	 */
	private PowerManager.WakeLock wakeLock = null;

	private LocalServerThread localServer;
	private ProxyThread proxyThread;

	@SuppressLint("HandlerLeak")
	Handler handler = new SocketHandler(this);

	/**
	 * Returns true only while the registered object is still reachable, and drops a cleared
	 * reference.
	 */
	public static boolean isRunning () {
		if (SocketService.instance != null){
			if (SocketService.instance.get() == null){
				SocketService.instance = null;
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void registerInstance () {
		SocketService.instance = new WeakReference(this);
	}

	private void unregisterInstance () {
		SocketService.instance = null;
	}

	/**
	 * ID 391995 differs from the SSH service's notification IDs, so each service keeps its own
	 * notification.
	 */
	private void showForegroundNotification () {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher_notification);
		String.format("%s %s", KPNCore.parseValidate(AppConstants.ENCODED_TITLE),
				KPNCore.parseValidate(AppConstants.ENCODED_SUFFIX));
		String tit = "BR-1 PREMIUM";
		String text = "Running in Foreground";
		notificationBuilder.setContentTitle(tit);
		notificationBuilder.setContentText(text);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setContentIntent(AppUtils.createContentIntent(this));
		startForeground(391995, notificationBuilder.build());
	}

	@Override
	public IBinder onBind (Intent arg0) {
		return null;
	}

	@Override
	public void onCreate () {
		super.onCreate();
		this.registerInstance();
		Locale.setDefault(new Locale("en"));
		this.proxyThread = new ProxyThread(this);
		if (App.isLocalServerEnabled()) {
			this.localServer = new LocalServerThread();
			this.localServer.start();
		}
		if (App.isWakelockEnabled()) {
			if (this.wakeLock == null) { //lazy loading: first call, create wakeLock via PowerManager.
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BR-1 PREMIUM");
			}
			this.wakeLock.acquire();
			Logger.logWithTitle("Wakelock", "Wakelock acquired");
		}
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		handler.sendEmptyMessage(0);
		if ((this.wakeLock != null) && this.wakeLock.isHeld()) {
			this.wakeLock.release();
			Logger.logWithTitle("Wakelock", "Wakelock released");
		}
		// localServer is null when the local server setting was off at creation.
		if (this.localServer != null) {
			this.localServer.stopServer();
		}
		if (this.proxyThread != null) {
			this.proxyThread.stopProxy();
		}
		stopForeground(true);
		this.unregisterInstance();
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// a repeated or sticky start command finds the proxy thread already started
		if (this.proxyThread.getState() == Thread.State.NEW) {
			this.proxyThread.start();
		}
		// Posted on every start command, and the fixed ID replaces the earlier notification.
		showForegroundNotification();
		return START_STICKY;
	}
}
