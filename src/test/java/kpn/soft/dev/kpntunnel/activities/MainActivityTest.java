package kpn.soft.dev.kpntunnel.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.cores.SSHTunnelService;
import kpn.soft.dev.kpntunnel.cores.SocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import swit.speed.play.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    @Test
    public void startInstallsConnectsStopsAndKeepsBoxes() throws Exception {
        File files = new File("/data/data/swit.speed.play/files");
        files.getParentFile().mkdirs();
        deleteTree(files);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        for (String name : new String[] {"redsocks", "pdnsd", "redsocks.sh", "pdnsd.sh"}) {
            assertEquals(name, "rwx------", PosixFilePermissions.toString(
                    Files.getPosixFilePermissions(new File(files, name).toPath())));
        }
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        assertEquals("CONECTAR", activity.connectButton.getText().toString());

        ShadowApplication app = shadowOf(activity.getApplication());
        App.getPrefs().edit().putString("SSH_USERNAME", "user").apply();
        activity.<android.widget.EditText>findViewById(R.id.main_payload).setText("CONNECT [host_port] [crlf*2]");
        activity.<android.widget.EditText>findViewById(R.id.main_proxy).setText("");
        activity.connectButton.performClick();
        idle();
        assertEquals("Proxy inválido, use host:porta", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedService());

        activity.<android.widget.EditText>findViewById(R.id.main_proxy).setText("127.0.0.1:3128");
        activity.connectButton.performClick();
        idle();
        assertEquals(SocketService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(SSHTunnelService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals("PARAR", activity.connectButton.getText().toString());
        assertEquals("127.0.0.1:3128", App.getProxyAddress());
        activity.connectButton.performClick();
        idle();
        assertEquals(SocketService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(SSHTunnelService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals("CONECTAR", activity.connectButton.getText().toString());

        activity.premiumCheckBox.performClick();
        activity.statusCheckBox.performClick();
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(activity.premiumCheckBox.isChecked() && activity.statusCheckBox.isChecked());
    }

    @Test
    public void clearDialogsAndCrashRecovery() throws Exception {
        App.setPayload("P");
        App.setProxyAddress("127.0.0.1:3128");
        App.getPrefs().edit().putString("SSH_HOST", "h").putString("SSH_PORT", "22")
                .putString("SSH_USERNAME", "u").putString("SSH_PASSWORD", "p").apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        shadowOf(activity).clickMenuItem(R.id.menu_clear_ssh);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        for (String key : new String[] {"SSH_HOST", "SSH_PORT", "SSH_USERNAME", "SSH_PASSWORD"}) {
            assertEquals("", App.getPrefs().getString(key, null));
        }
        assertEquals("P", App.getPayload());

        shadowOf(activity).clickMenuItem(R.id.menu_clear_payload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", App.getPayload());
        assertEquals("", App.getProxyAddress());
        assertEquals("", activity.<android.widget.EditText>findViewById(R.id.main_payload).getText().toString());
        assertEquals("", activity.<android.widget.EditText>findViewById(R.id.main_proxy).getText().toString());

        File suLog = new File(System.getenv("SU_LOG"));
        long before = suLog.length();
        shadowOf(activity).clickMenuItem(R.id.menu_crash_recovery);
        idle();
        String log = new String(Files.readAllBytes(suLog.toPath()), StandardCharsets.UTF_8);
        assertTrue(log.substring((int) before).contains("iptables -t nat -F OUTPUT"));
        assertEquals("Crash binary recovered", ShadowToast.getTextOfLatestToast());
    }
}
