package kpn.soft.dev.kpntunnel.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import swit.speed.play.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private static String service(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void mainScreen() throws Exception {
        File files = new File("/data/data/swit.speed.play/files");
        files.mkdirs();
        for (File f : files.listFiles()) f.delete();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        for (String name : new String[] {"redsocks", "pdnsd", "redsocks.sh", "pdnsd.sh"}) {
            assertEquals(name, "rwx------", PosixFilePermissions.toString(
                    Files.getPosixFilePermissions(new File(files, name).toPath())));
        }
        assertEquals(View.GONE, activity.adContainer.getVisibility());

        ShadowApplication app = shadowOf(activity.getApplication());
        App.getPrefs().edit().putString("SSH_USERNAME", "user").apply();
        field(R.id.main_proxy).setText("");
        click(activity.connectButton);
        assertEquals("Proxy inválido, use host:porta", ((TextView) activity.findViewById(R.id.snackbar_text)).getText());
        assertNull(app.getNextStartedService());
        field(R.id.main_proxy).setText("127.0.0.1:3128");
        click(activity.connectButton);
        assertEquals(SocketService.class.getName(), service(app.getNextStartedService()));
        assertEquals(SSHTunnelService.class.getName(), service(app.getNextStartedService()));
        assertEquals("PARAR", activity.connectButton.getText().toString());
        click(activity.connectButton);
        assertEquals(SocketService.class.getName(), service(app.getNextStoppedService()));
        assertEquals(SSHTunnelService.class.getName(), service(app.getNextStoppedService()));
        assertEquals("CONECTAR", activity.connectButton.getText().toString());

        click(activity.premiumCheckBox);
        click(activity.statusCheckBox);
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(activity.premiumCheckBox.isChecked() && activity.statusCheckBox.isChecked());

        shadowOf(activity).clickMenuItem(R.id.menu_clear_ssh);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        for (String key : new String[] {"SSH_HOST", "SSH_PORT", "SSH_USERNAME", "SSH_PASSWORD"}) {
            assertEquals("", App.getPrefs().getString(key, null));
        }
        shadowOf(activity).clickMenuItem(R.id.menu_clear_payload);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("", App.getPayload() + App.getProxyAddress());
        assertEquals("", field(R.id.main_payload).getText().toString() + field(R.id.main_proxy).getText());

        File suLog = new File(System.getenv("SU_LOG"));
        long before = suLog.length();
        shadowOf(activity).clickMenuItem(R.id.menu_crash_recovery);
        assertTrue(new String(Files.readAllBytes(suLog.toPath())).substring((int) before)
                .contains("iptables -t nat -F OUTPUT"));
    }
}
