package kpn.soft.dev.kpntunnel.cores;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

/** Test stand-in for the remote HTTP proxy: answers the CONNECT head with a given status line, then relays. */
public class ConnectProxy {

    interface Job { void run() throws IOException; }

    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    /**
     * Vector and StringBuffer are synchronized, because the accept and serving threads add entries
     * while the test thread reads them.
     */
    private final List<StringBuffer> received = new Vector<>();
    private final List<Socket> sockets = new Vector<>();
    private final String status;

    public ConnectProxy(String statusLine) throws IOException {
        status = statusLine;
        start(() -> {
            while (true) {
                Socket s = server.accept();
                StringBuffer got = new StringBuffer();
                received.add(got);
                sockets.add(s);
                start(() -> serve(s, got));
            }
        });
    }

    /**
     * An IOException ends the thread quietly; closing the server makes accept throw, which stops
     * the accept loop.
     */
    static void start(Job job) {
        Thread t = new Thread(() -> {
            try { job.run(); } catch (IOException ignored) { }
        });
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s, StringBuffer got) throws IOException {
        InputStream in = s.getInputStream();
        String head = "";
        while (!head.startsWith("CONNECT ")) {
            StringBuilder h = new StringBuilder();
            // Heads are read one byte at a time, so no byte after the blank line is consumed
            // before relaying starts.
            while (h.length() < 4 || !h.substring(h.length() - 4).equals("\r\n\r\n")) {
                int b = in.read();
                // End of stream before a CONNECT head closes the client without any reply.
                if (b < 0) { s.close(); return; }
                h.append((char) b);
            }
            got.append(h);
            head = h.toString();
        }
        s.getOutputStream().write((status + "\r\n\r\n").getBytes("ISO-8859-1"));
        // The status code is the second space-separated word, so "HTTP/1.1 200 OK" relays and any
        // other code closes the client after the reply.
        if (!status.split(" ")[1].equals("200")) { s.close(); return; }
        String[] target = head.split(" ")[1].split(":");
        Socket t = new Socket(target[0], Integer.parseInt(target[1]));
        sockets.add(t);
        start(() -> relay(t, s));
        relay(s, t);
    }

    /**
     * When either direction ends, both sockets are closed, which also ends the relay running the
     * other way.
     */
    static void relay(Socket from, Socket to) throws IOException {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            from.close();
            to.close();
        }
    }

    public int port() { return server.getLocalPort(); }

    // bytes connection index (accept order) sent before the relay
    public String received(int index) {
        return received.get(index).toString();
    }

    public void close() throws IOException {
        server.close();
        // Iterating a snapshot array avoids walking the Vector while serving threads are still
        // adding to it.
        for (Socket s : sockets.toArray(new Socket[0])) s.close();
    }
}
