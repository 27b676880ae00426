// Stand-in for the native tun2socks library (libtun2socks and its tun device, not available here): Start blocks until Stop, and does nothing else.
package kpn.soft.dev.kpntunnel.natives;

public class Tun2Socks {

	private static final Object lock = new Object();
	private static boolean running = false;

	public static void Start(int vpnInterfaceFileDescriptor, int vpnInterfaceMTU, String vpnIpAddress,
			String vpnNetMask, String socksServerAddress, String udpgwServerAddress) {
		synchronized (lock) {
			running = true;
			while (running) {
				try {
					lock.wait();
				} catch (InterruptedException ignored) {
				}
			}
		}
	}

	public static void Stop() {
		synchronized (lock) {
			running = false;
			lock.notifyAll();
		}
	}
}
