package kpn.soft.dev.kpntunnel.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swit.speed.play.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigDialogsTest {
    private static final File DIR = new File("/sdcard/BR-1 PREMIUM");
    private MainActivity activity;

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void export(String name, int... boxes) {
        menu(R.id.menu_export);
        ((EditText) dialog().findViewById(R.id.export_name)).setText(name);
        for (int box : boxes) ((CheckBox) dialog().findViewById(box)).setChecked(true);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // clicks the row of that name in the import list shown
    private void pick(String name) {
        ListAdapter rows = dialog().getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (((ConfigItem) rows.getItem(i)).getName().equals(name)) {
                dialog().getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + name);
    }

    @Test
    public void exportThenImportThroughDialogs() throws Exception {
        Provider[] providers = Security.getProviders();
        Security.removeProvider("BC"); // insertProviderAt does nothing while BC is listed
        Security.insertProviderAt(new org.bouncycastle.jce.provider.BouncyCastleProvider(), 1);
        try {
            exportAndImport();
        } finally {
            for (Provider p : Security.getProviders()) Security.removeProvider(p.getName());
            for (Provider p : providers) Security.addProvider(p);
        }
    }

    private void exportAndImport() throws Exception {
        File sub = new File(DIR, "sub");
        sub.mkdirs();
        for (File dir : new File[] {sub, DIR}) for (File f : dir.listFiles()) f.delete();
        sub.mkdirs();
        Files.write(new File(sub, "bad.RLST").toPath(), "not a config".getBytes());
        App.setPayload("GET / [crlf*2]");
        App.setProxyAddress("127.0.0.1:3128");
        App.getPrefs().edit().putString("SSH_HOST", "127.0.0.1").putString("SSH_PORT", "2222")
                .putString("SSH_USERNAME", "user").putString("SSH_PASSWORD", "pw").apply();
        App.setExportNote("Bem-vindo");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        export("a/b", R.id.export_inject);
        assertEquals("Char \"/\" not Allowed", ShadowToast.getTextOfLatestToast());
        export("", R.id.export_inject);
        assertEquals("Unknown config name", ShadowToast.getTextOfLatestToast());
        export("cfg2");
        assertEquals("Please select export option", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {"sub"}, DIR.list());
        export("cfg1", R.id.export_inject, R.id.export_ssh, R.id.export_ssh_flag, R.id.export_ssh_toggle);
        assertTrue(new File(DIR, "cfg1.RLST").isFile());

        menu(R.id.menu_optimize); // clears payload, proxy and SSH data
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        menu(R.id.menu_import);
        pick("sub");
        assertEquals("parent directory", ((ConfigItem) dialog().getListView().getAdapter().getItem(0)).getType());
        pick("bad.RLST");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro Importação : "));
        assertEquals("", App.getPayload() + App.getSshUsername());

        menu(R.id.menu_import);
        pick("cfg1.RLST");
        assertEquals("Bem-vindo", ShadowToast.getTextOfLatestToast());
        assertEquals("GET / [crlf*2]", ((EditText) activity.findViewById(R.id.main_payload)).getText().toString());
        assertEquals("127.0.0.1:3128/127.0.0.1:2222/user:pw", App.getProxyAddress() + "/" + App.getSshHost()
                + ":" + App.getSshPort() + "/" + App.getSshUsername() + ":" + App.getSshPassword());

        menu(R.id.menu_ssh_settings);
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_frame);
        for (String key : new String[] {"SSH_HOST", "SSH_PORT", "SSH_USERNAME", "SSH_PASSWORD"}) {
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
    }
}
