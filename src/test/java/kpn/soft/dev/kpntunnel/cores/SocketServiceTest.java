/*
 * Drives SocketService, the local listener that receives a client's CONNECT, sends a payload built
 * from App's template to the upstream proxy, and relays bytes once the head is answered. One test
 * uses two ConnectProxy upstreams (200 and 403) and a loopback echo target as the CONNECT
 * destination. request() sends CONNECT heads through the listener between changes to App's
 * payload, proxy and status settings. Destroying the service must release the wake lock, stop
 * SSHTunnelService, close open clients and, after a short race, close the port.
 */
package kpn.soft.dev.kpntunnel.cores;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.DataInputStream;
import java.net.*;
import java.util.*;
import kpn.soft.dev.kpntunnel.App;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    /**
     * Retries the connect every 100 ms and gives up after 52 refusals, about 5 s, because the
     * listener binds asynchronously. It appends a blank line to the CONNECT, asserts the reply
     * head equals head, and returns the still-open socket for relaying.
     */
    static Socket request(int port, String connect, String head) throws Exception {
        for (int i = 0; ; i++) {
            try {
                Socket s = new Socket("127.0.0.1", port);
                s.setSoTimeout(5000);
                s.getOutputStream().write((connect + "\r\n").getBytes());
                assertEquals(head, ProxyThread.readHead(s.getInputStream()));
                return s;
            } catch (ConnectException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void injectsPayloadRelaysAndStops() throws Exception {
        // The echo target is bound to loopback with a backlog of 5. free exists only to learn an
        // unused port and is closed right away.
        ServerSocket echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()), free = new ServerSocket(0);
        // Relays the accepted socket to itself, so anything the client writes comes straight back.
        ConnectProxy.start(() -> { Socket s = echo.accept(); ProxyThread.relay(s, s); });
        ConnectProxy ok = new ConnectProxy("HTTP/1.1 200 OK"), no = new ConnectProxy("HTTP/1.1 403 Forbidden");
        int local = free.getLocalPort();
        free.close();
        App.setLocalPort("" + local);
        App.setProxyAddress("127.0.0.1:" + ok.port());
        App.setPayload("GET http://a.com/ HTTP/1.1[crlf]User-Agent: [ua][crlf*2][split][method] [host_port] [protocol][crlf]X: [raw][crlf*2]");
        var service = Robolectric.buildService(SocketService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // front inject with [split], status option off: the remote's head reaches the client; bytes flow both ways
        String connect = "CONNECT 127.0.0.1:" + echo.getLocalPort() + " HTTP/1.0\r\n";
        Socket client = request(local, connect, "HTTP/1.1 200 OK\r\n\r\n");
        String got = ok.received(0);
        // Traced with this template: [crlf*2] becomes "\r\n\r\n", [split] adds no bytes, and
        // "[method] [host_port] [protocol][crlf]" rebuilds connect. [raw] is the request line
        // without its CRLF, so "X: [raw][crlf*2]" yields "X: " + connect + "\r\n". No "[" may
        // survive, and [ua] must expand to a Mozilla agent.
        assertTrue(got, got.startsWith("GET http://a.com/ HTTP/1.1\r\nUser-Agent: Mozilla/") && !got.contains("[")
                && got.endsWith("\r\n\r\n" + connect + "X: " + connect + "\r\n"));
        client.getOutputStream().write("ping".getBytes());
        byte[] back = new byte[4];
        new DataInputStream(client.getInputStream()).readFully(back);
        assertEquals("ping", new String(back));

        // [repeat] takes its parts in turn; a remote 403 passes with the option off, with it on the client gets 200
        App.setProxyAddress("127.0.0.1:" + no.port());
        // [real_raw] stands for the whole client head including its blank line.
        App.setPayload("[real_raw][repeat]GET / HTTP/1.1[crlf*2][real_raw]");
        request(local, connect, "HTTP/1.1 403 Forbidden\r\n\r\n");
        App.setStatusOkEnabled(true);
        // With the status option on, the client gets a synthesized 200 even though the upstream
        // answered 403.
        request(local, connect, "HTTP/1.0 200 Connection established\r\n\r\n");
        // [repeat] alternates between the two parts, one per request. Which request got which part
        // is not fixed, so the two received payloads are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList(connect + "\r\n", "GET / HTTP/1.1\r\n\r\n" + connect + "\r\n")),
                new HashSet<>(Arrays.asList(no.received(0), no.received(1))));

        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(SSHTunnelService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // -1 shows the service closed the relayed client when it was destroyed.
        assertEquals(-1, client.getInputStream().read());
        // a close races the listener's blocked accept, which may still take one more connection
        for (int i = 0; i < 20; i++) {
            try (Socket late = new Socket("127.0.0.1", local)) {
                Thread.sleep(50);
            } catch (ConnectException closed) {
                break;
            }
            assertTrue("port still open", i < 19);
        }
        ok.close();
        no.close();
        echo.close();
    }
}
