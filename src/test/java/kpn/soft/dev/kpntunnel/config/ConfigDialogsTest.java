package kpn.soft.dev.kpntunnel.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Provider;
import java.security.Security;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import swit.speed.play.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigDialogsTest {
    private static final File DIR = new File("/sdcard/BR-1 PREMIUM");
    private Provider[] providers;
    private MainActivity activity;

    @Before
    public void setUp() {
        providers = Security.getProviders();
        Security.insertProviderAt(new org.bouncycastle.jce.provider.BouncyCastleProvider(), 1);
    }

    @After
    public void tearDown() {
        for (Provider p : Security.getProviders()) Security.removeProvider(p.getName());
        for (Provider p : providers) Security.addProvider(p);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void export(String name, int... boxes) {
        shadowOf(activity).clickMenuItem(R.id.menu_export);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.export_name)).setText(name);
        for (int box : boxes) ((CheckBox) dialog.findViewById(box)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // opens the import list (or uses the one shown) and clicks the row of that name
    private AlertDialog pick(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ConfigItem) adapter.getItem(i)).getName().equals(name)) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return dialog;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void exportThenImportThroughDialogs() throws Exception {
        File sub = new File(DIR, "sub");
        for (File dir : new File[] {sub, DIR}) {
            File[] old = dir.listFiles();
            if (old != null) for (File f : old) f.delete();
        }
        sub.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(sub, "bad.RLST"))) {
            out.write("not a config".getBytes());
        }
        App.setPayload("GET / [crlf*2]");
        App.setProxyAddress("127.0.0.1:3128");
        App.getPrefs().edit().putString("SSH_HOST", "127.0.0.1").putString("SSH_PORT", "2222")
                .putString("SSH_USERNAME", "user").putString("SSH_PASSWORD", "pw").apply();
        App.setExportNote("Bem-vindo");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        export("a/b", R.id.export_inject);
        assertEquals("Char \"/\" not Allowed", ShadowToast.getTextOfLatestToast());
        export("", R.id.export_inject);
        assertEquals("Unknown config name", ShadowToast.getTextOfLatestToast());
        export("cfg2");
        assertEquals("Please select export option", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {"sub"}, DIR.list());

        export("cfg1", R.id.export_inject, R.id.export_ssh, R.id.export_ssh_flag, R.id.export_ssh_toggle);
        assertTrue(new File(DIR, "cfg1.RLST").isFile());

        shadowOf(activity).clickMenuItem(R.id.menu_optimize);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", App.getSshUsername());

        shadowOf(activity).clickMenuItem(R.id.menu_import);
        pick("sub");
        assertEquals("parent directory", ((ConfigItem) ShadowAlertDialog.getLatestAlertDialog()
                .getListView().getAdapter().getItem(0)).getType());
        pick("bad.RLST");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro Importação : "));
        assertEquals("", App.getPayload());

        shadowOf(activity).clickMenuItem(R.id.menu_import);
        pick("cfg1.RLST");
        assertEquals("Bem-vindo", ShadowToast.getTextOfLatestToast());
        assertEquals("GET / [crlf*2]", ((EditText) activity.findViewById(R.id.main_payload)).getText().toString());
        assertEquals("127.0.0.1:3128", App.getProxyAddress());
        assertEquals("127.0.0.1", App.getSshHost());
        assertEquals(2222, App.getSshPort());
        assertEquals("pw", App.getSshPassword());

        shadowOf(activity).clickMenuItem(R.id.menu_ssh_settings);
        idle();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_frame);
        for (String key : new String[] {"SSH_HOST", "SSH_PORT", "SSH_USERNAME", "SSH_PASSWORD"}) {
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
    }
}
