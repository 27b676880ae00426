package kpn.soft.dev.kpntunnel.cores;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.prefs.Logger;

public class ProxyThread extends Thread {

	private static final String TITLE = "Injector";
	private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 9; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.136 Mobile Safari/537.36";
	private static int repeatCount = 0;

	private final SocketService service;
	private final List<Socket> openSockets = new ArrayList<Socket>();
	private ServerSocket serverSocket;
	private volatile boolean stopped = false;

	public ProxyThread(SocketService service) {
		super("ProxyThread");
		this.service = service;
	}

	@Override
	public void run() {
		try {
			ServerSocket server = new ServerSocket(App.getLocalPort(), 50, InetAddress.getByName("127.0.0.1"));
			synchronized (this.openSockets) {
				this.serverSocket = server;
			}
			if (this.stopped) {
				server.close();
				return;
			}
			Logger.logWithTitle(TITLE, "Listening on 127.0.0.1:" + App.getLocalPort());
			while (true) {
				final Socket client = server.accept();
				if (this.register(client)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							handle(client);
						}
					}).start();
				}
			}
		} catch (IOException e) {
			if (!this.stopped) {
				Logger.logWithTitle(TITLE, "Injector stopped: " + e.getMessage());
				this.service.stopSelf();
			}
		}
	}

	public void stopProxy() {
		synchronized (this.openSockets) {
			this.stopped = true;
			closeQuietly(this.serverSocket);
			for (Socket socket : this.openSockets) {
				closeQuietly(socket);
			}
			this.openSockets.clear();
		}
	}

	private boolean register(Socket socket) {
		synchronized (this.openSockets) {
			if (this.stopped) {
				closeQuietly(socket);
				return false;
			}
			for (Iterator<Socket> it = this.openSockets.iterator(); it.hasNext(); ) {
				if (it.next().isClosed()) {
					it.remove();
				}
			}
			this.openSockets.add(socket);
			return true;
		}
	}

	private void handle(final Socket client) {
		Socket remote = null;
		try {
			String request = readHead(client.getInputStream());
			remote = new Socket(App.getProxyHost(), App.getProxyPort());
			if (!this.register(remote)) {
				closeQuietly(client);
				return;
			}
			remote.setTcpNoDelay(true);
			String payload = buildPayload(request);
			OutputStream remoteOut = remote.getOutputStream();
			for (String part : payload.split("\\[split\\]")) {
				remoteOut.write(part.getBytes("ISO-8859-1"));
				remoteOut.flush();
			}
			Logger.logWithTitle(TITLE, "Request: " + payload.split("\r\n")[0]);

			String response = readHead(remote.getInputStream());
			Logger.logWithTitle(TITLE, "Response: " + response.split("\r\n")[0]);
			if (App.isStatusOkEnabled()) {
				response = "HTTP/1.0 200 Connection established\r\n\r\n";
			}
			client.getOutputStream().write(response.getBytes("ISO-8859-1"));

			final Socket server = remote;
			new Thread(new Runnable() {
				@Override
				public void run() {
					relay(server, client);
				}
			}).start();
			relay(client, remote);
		} catch (IOException e) {
			if (!this.stopped) {
				Logger.logWithTitle(TITLE, "Error: " + e.getMessage());
			}
			closeQuietly(client);
			closeQuietly(remote);
		}
	}

	static String buildPayload(String request) {
		String payload = App.getPayload();
		if (payload.contains("[random]")) {
			String[] choices = payload.split("\\[random\\]");
			payload = choices[new Random().nextInt(choices.length)];
		}
		if (payload.contains("[repeat]")) {
			String[] choices = payload.split("\\[repeat\\]");
			synchronized (ProxyThread.class) {
				payload = choices[repeatCount++ % choices.length];
			}
		}
		String requestLine = request.split("\r\n")[0];
		String[] parts = requestLine.split(" ");
		return payload.replace("[crlf*2]", "\r\n\r\n")
				.replace("[crlf]", "\r\n")
				.replace("[ua]", USER_AGENT)
				.replace("[method]", parts[0])
				.replace("[host_port]", parts.length > 1 ? parts[1] : "")
				.replace("[protocol]", parts.length > 2 ? parts[2] : "HTTP/1.0")
				.replace("[real_raw]", request)
				.replace("[raw]", requestLine);
	}

	// reads up to and with the empty line that ends an HTTP head
	static String readHead(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (head.indexOf("\r\n\r\n", head.length() - 4) < 0) {
			int b = in.read();
			if (b == -1) {
				throw new EOFException("Connection closed before the end of the head");
			}
			head.append((char) b);
		}
		return head.toString();
	}

	// copies until one side ends, then closes both
	static void relay(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[App.getLocalBufferSize()];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				out.flush();
			}
		} catch (IOException ignored) {
		} finally {
			closeQuietly(from);
			closeQuietly(to);
		}
	}

	static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
