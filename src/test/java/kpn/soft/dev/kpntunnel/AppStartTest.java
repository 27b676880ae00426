package kpn.soft.dev.kpntunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import kpn.soft.dev.kpntunnel.cores.SSHTunnelService;
import kpn.soft.dev.kpntunnel.cores.SocketService;

import swit.speed.play.R;

/** Starts the app as the launcher does (README's start command), then connects and stops from its button. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityStartsAndRunsItsServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Button connect = activity.findViewById(R.id.main_connect);
        assertEquals("CONECTAR", connect.getText().toString());

        int port, closedPort;
        try (ServerSocket free = new ServerSocket(0); ServerSocket closed = new ServerSocket(0)) {
            port = free.getLocalPort();
            closedPort = closed.getLocalPort();
        }
        App.setLocalPort(String.valueOf(port));
        App.getPrefs().edit().putString("SSH_HOST", "127.0.0.1").putString("SSH_USERNAME", "user")
                .putString("SSH_FORWARDER", "0").putBoolean("SSH_RECONNECT", false).putString("SSH_PINGER", "").commit();
        App.setProxyAddress("127.0.0.1:" + closedPort);
        App.setPremiumEnabled(false);
        connect.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PARAR", connect.getText().toString());

        List<ServiceController<? extends Service>> services = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(service, started).create().startCommand(0, 1));
        }
        assertEquals(2, services.size());
        assertTrue(SocketService.isRunning() && SSHTunnelService.isRunning());

        connect.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        assertEquals("CONECTAR", connect.getText().toString());
    }
}
