package kpn.soft.dev.kpntunnel.cores;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.prefs.AppConstants;
import kpn.soft.dev.kpntunnel.prefs.Logger;

// local HTTP proxy for apps that only know HTTP proxies: each CONNECT goes through the SSH SOCKS forwarder
public class LocalServerThread extends Thread {

	private static final String TITLE = "Local Server";

	private final Object lock = new Object();
	private ServerSocket serverSocket;
	private volatile boolean stopped = false;

	public LocalServerThread() {
		super("LocalServerThread");
	}

	@Override
	public void run() {
		try {
			ServerSocket server = new ServerSocket(AppConstants.LOCAL_SERVER_PORT, 50, InetAddress.getByName("127.0.0.1"));
			synchronized (this.lock) {
				this.serverSocket = server;
			}
			if (this.stopped) {
				server.close();
				return;
			}
			Logger.logWithTitle(TITLE, "Listening on 127.0.0.1:" + AppConstants.LOCAL_SERVER_PORT);
			while (true) {
				final Socket client = server.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						handle(client);
					}
				}).start();
			}
		} catch (IOException e) {
			if (!this.stopped) {
				Logger.logWithTitle(TITLE, "Local server stopped: " + e.getMessage());
			}
		}
	}

	public void stopServer() {
		synchronized (this.lock) {
			this.stopped = true;
			ProxyThread.closeQuietly(this.serverSocket);
		}
	}

	private void handle(Socket client) {
		Socket remote = null;
		try {
			String[] requestLine = ProxyThread.readHead(client.getInputStream()).split("\r\n")[0].split(" ");
			if (!requestLine[0].equals("CONNECT") || requestLine.length < 2) {
				client.getOutputStream().write("HTTP/1.0 405 Method Not Allowed\r\n\r\n".getBytes("ISO-8859-1"));
				client.close();
				return;
			}
			String target = requestLine[1];
			int colon = target.lastIndexOf(':');
			remote = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", App.getSshSocksPort())));
			remote.connect(InetSocketAddress.createUnresolved(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1))));
			client.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));

			final Socket from = remote;
			final Socket to = client;
			new Thread(new Runnable() {
				@Override
				public void run() {
					ProxyThread.relay(from, to);
				}
			}).start();
			ProxyThread.relay(client, remote);
		} catch (IOException | RuntimeException e) {
			Logger.logWithTitle(TITLE, "Error: " + e.getMessage());
			ProxyThread.closeQuietly(client);
			ProxyThread.closeQuietly(remote);
		}
	}
}
