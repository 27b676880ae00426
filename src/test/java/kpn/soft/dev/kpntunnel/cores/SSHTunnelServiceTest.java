/*
 * Runs SSHTunnelService against an Apache SSHD server on loopback, with App's proxy address
 * pointing at a ConnectProxy built with a 200 status line and a SocketService listening on App's
 * local port. Each test calls startTunnel and then polls two things through await: the foreground
 * notification text and the Logger lines collected in log. setUp must come first because it writes
 * every SSH_ preference and starts the injector. tearDown destroys tunnel, so every test has to
 * call startTunnel at least once. The SU_LOG file is emptied in setUp so that su() sees only this
 * test's shell commands.
 */
package kpn.soft.dev.kpntunnel.cores;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Callable;
import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.prefs.Logger;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.UserAuthKeyboardInteractiveFactory;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class SSHTunnelServiceTest {
    /**
     * Logger writes every info line here. The list is copy-on-write because lines can be appended
     * while logged() streams over it on the test thread.
     */
    final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Holds the host key file. startSshd reuses it, so a restarted server presents the same key
     * until the test deletes the file.
     */
    final Path dir = Files.createTempDirectory("sshd");
    final ConnectProxy proxy = new ConnectProxy("HTTP/1.1 200 OK");
    SshServer sshd;
    int socks;
    ServiceController<SocketService> injector;
    ServiceController<SSHTunnelService> tunnel;

    /**
     * Declared only to carry the checked IOException that the createTempDirectory field
     * initializer can throw. Java requires such an exception to be declared on every constructor.
     */
    public SSHTunnelServiceTest() throws Exception { }

    /**
     * Binds port 0 so the OS picks a free port, then releases it. The port is unreserved after
     * that and could be taken before it is used.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /**
     * Port 0 gives a fresh port; passing an earlier port brings the server back at the address the
     * SSH_PORT preference already holds. Only the password "secret" passes, and every forwarding
     * request is allowed, which the SOCKS dynamic forward needs.
     */
    void startSshd(int port) throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("key")));
        sshd.setPasswordAuthenticator((user, password, session) -> password.equals("secret"));
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        CoreModuleProperties.TCP_NODELAY.set(sshd, true);
        sshd.start();
    }

    @Before
    public void setUp() throws Exception {
        Logger.setInfoLogger(log::add);
        Files.write(Paths.get(System.getenv("SU_LOG")), new byte[0]);
        // The server starts before the preferences are written because SSH_PORT is read from
        // sshd.getPort().
        startSshd(0);
        socks = freePort();
        App.setProxyAddress("127.0.0.1:" + proxy.port());
        App.setLocalPort("" + freePort());
        App.setPayload("CONNECT [host_port] [protocol][crlf][crlf]");
        // SSH_FORWARDER 0 is the mode the tests expect to report "Connected (Socks5)". Mode 1
        // gives Global Proxy and mode 2 gives VPN Service.
        App.getPrefs().edit().putString("SSH_HOST", "127.0.0.1").putString("SSH_PORT", "" + sshd.getPort())
                .putString("SSH_USERNAME", "user").putString("SSH_PASSWORD", "secret").putString("SSH_PINGER", "127.0.0.1")
                .putString("SSH_SOCKS", "" + socks).putString("SSH_FORWARDER", "0").commit();
        // The injector listens on App's local port, and the tunnel's payload path goes through it,
        // so it is started before any tunnel.
        injector = Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        tunnel.destroy();
        injector.destroy();
        sshd.stop(true);
        proxy.close();
    }

    void startTunnel() {
        tunnel = Robolectric.buildService(SSHTunnelService.class).create().startCommand(0, 1);
    }

    String text() {
        // Returns "" until a foreground notification exists, so await can poll before the service
        // has posted anything.
        Notification n = shadowOf(tunnel.get()).getLastForegroundNotification();
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    boolean logged(String part) {
        return log.stream().anyMatch(line -> line.contains(part));
    }

    static String su() throws Exception {
        File f = new File(System.getenv("SU_LOG"));
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    /**
     * Checks the condition every 50 ms for up to 20 s and fails with "timed out" after that. Each
     * round idles the main looper, so work the service posted there (such as notification updates)
     * actually runs between checks.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // a page from a web server on 127.0.0.1, through the SOCKS forwarder
    String fetch() throws Exception {
        // Each call serves a single two-byte body "hi" from a throwaway server on an ephemeral
        // port, and stops it in finally.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", x -> { x.sendResponseHeaders(200, 2); x.getResponseBody().write("hi".getBytes()); x.close(); });
        web.start();
        try (Socket s = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", socks)))) {
            s.connect(new InetSocketAddress("127.0.0.1", web.getAddress().getPort()));
            // HTTP/1.0 makes the server close after replying, which lets readAllBytes return
            // instead of waiting.
            s.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
            return new String(s.getInputStream().readAllBytes());
        } finally {
            web.stop(0);
        }
    }

    @Test
    public void socksTunnelThroughInjectorReconnects() throws Exception {
        startTunnel();
        await(() -> text().equals("Connected (Socks5)"));
        // The fingerprint line and then the password line show the host key was checked before
        // authentication.
        assertTrue(logged("Fingger Print: ") && logged("Authenticate with password"));
        assertTrue(fetch().endsWith("\r\n\r\nhi"));

        // the server goes away and comes back on its port: the service reconnects by itself
        int port = sshd.getPort();
        sshd.stop(true);
        await(() -> text().equals("Connection Lost"));
        startSshd(port);
        await(() -> text().equals("Connected (Socks5)"));
        // After the restart, the reconnect log line shows the service came back by itself, not
        // from a new start command.
        assertTrue(logged("Reconnecting SPEEDPLAY PREMIUM Core"));

        // the notification's Reconnect action drops the session and connects again
        log.clear();
        // actions[0] is the notification's Reconnect action; sending its PendingIntent goes
        // through the service just as a user tap would.
        shadowOf(tunnel.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        await(() -> logged("Reconnecting") && text().equals("Connected (Socks5)"));
        assertTrue(fetch().endsWith("hi"));

        // the server comes back with another host key: it is refused, and the service keeps trying
        sshd.stop(true);
        // With the key file gone, the provider generates a new key on restart, so the host
        // fingerprint changes.
        Files.delete(dir.resolve("key"));
        startSshd(port);
        log.clear();
        // More than one fingerprint line since log.clear() proves repeated attempts. The later
        // absence of any "Authenticate" line shows each attempt stopped at the host key.
        await(() -> log.stream().filter(line -> line.contains("Fingger Print")).count() > 1);
        assertFalse(logged("Authenticate"));
    }

    @Test
    public void keyboardInteractiveGlobalProxyAndWrongPassword() throws Exception {
        // Leaves keyboard-interactive as the only auth method, so password auth cannot be what
        // succeeds.
        sshd.setUserAuthFactories(Collections.singletonList(UserAuthKeyboardInteractiveFactory.INSTANCE));
        App.getPrefs().edit().putString("SSH_FORWARDER", "1").commit();
        startTunnel();
        await(() -> text().equals("Connected (Global Proxy)"));
        assertTrue(logged("Authenticate with keyboard-interactive"));
        // Global proxy mode is expected to start redsocks on the SOCKS port and redirect all
        // outgoing TCP to port 8394.
        assertTrue(su().contains("redsocks.sh start " + socks + "\n")
                && su().contains("iptables -t nat -A OUTPUT -p tcp -j REDIRECT --to-ports 8394"));
        tunnel.destroy();
        // Destroying the tunnel must flush the NAT OUTPUT chain and then stop redsocks, in that
        // order, within one write.
        await(() -> su().contains("iptables -t nat -F OUTPUT\n/data/data/swit.speed.play/files/redsocks.sh stop"));

        // a wrong password: with reconnect on the service tries again, with it off it gives up and stops itself
        App.getPrefs().edit().putString("SSH_PASSWORD", "wrong").commit();
        startTunnel();
        // SSH_RECONNECT is still at its stored value here, and the service retries the failed
        // login.
        await(() -> logged("Trying again"));
        App.getPrefs().edit().putBoolean("SSH_RECONNECT", false).commit();
        // Once reconnect is off, the next failure makes the service stop itself. The expected log
        // line is in Portuguese, and the SOCKS port must then refuse connections.
        await(() -> shadowOf(tunnel.get()).isStoppedBySelf());
        assertTrue(logged("Nenhum método de autenticação"));
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", socks));
    }

    @Test
    public void vpnForwarderStartsAndStopsTun2SocksService() throws Exception {
        App.getPrefs().edit().putString("SSH_FORWARDER", "2").putBoolean("SSH_DNS", true)
                .putBoolean("SSH_ENABLE_DNS", true).commit();
        startTunnel();
        await(() -> text().equals("Connected (VPN Service)"));
        shadowOf(Looper.getMainLooper()).idle();
        // The tunnel is expected to have asked for Tun2SocksService with the START_VPN_SERVICE
        // action. Its intent is replayed below into a controller the test owns.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("START_VPN_SERVICE", start.getAction());

        // without the user's consent nothing is built
        ServiceController<Tun2SocksService> vpn = Robolectric.buildService(Tun2SocksService.class, start).create().startCommand(0, 1);
        assertTrue(logged("VPN permission not granted") && !su().contains("pdnsd.sh start"));
        // A null prepare result makes VpnService.prepare report consent as already given. The
        // second startCommand then gets past the permission check.
        ShadowVpnService.setPrepareResult(null);
        vpn.startCommand(0, 2);
        // Robolectric builds no real TUN interface, so establishment fails. The address, route,
        // DNS and pdnsd command still have to appear first.
        await(() -> logged("No VPN interface was established"));
        assertTrue(logged("Address 10.0.0.1/24, route 0.0.0.0/0, dns 1.1.1.1 1.0.0.1")
                && su().contains("pdnsd.sh start 0.0.0.0 1.1.1.1 1.0.0.1\n"));

        // stopping the tunnel stops the VPN service and pdnsd
        Files.write(Paths.get(System.getenv("SU_LOG")), new byte[0]);
        tunnel.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The tunnel's shutdown sends another intent to the VPN service. Delivering it makes the
        // service stop itself and stop pdnsd.
        vpn.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf());
        assertTrue(su().startsWith("/data/data/swit.speed.play/files/pdnsd.sh stop\n"));
    }
}
