package kpn.soft.dev.kpntunnel.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.activities.MainActivity;
import kpn.soft.dev.kpntunnel.cores.SSHTunnelService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import swit.speed.play.R;

@RunWith(RobolectricTestRunner.class)
public class SshSettingsFragmentTest {

	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	private SshSettingsFragment f;

	private void open() {
		if (f == null)
			controller.setup();
		shadowOf(controller.get()).clickMenuItem(R.id.menu_ssh_settings);
		shadowOf(Looper.getMainLooper()).idle();
		f = (SshSettingsFragment) controller.get().getFragmentManager().findFragmentById(R.id.main_frame);
	}

	private String shown(String keys) {
		String s = "";
		for (String key : keys.split(" ")) {
			Preference p = f.findPreference(key);
			s += " " + (p.isEnabled() ? p.getSummary() : "-");
		}
		return s.trim();
	}

	private void set(String key, String value) {
		Preference p = f.findPreference(key);
		if (p instanceof EditTextPreference)
			((EditTextPreference) p).setText(value);
		else if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value))
			((ListPreference) p).setValue(value);
	}

	@Test
	public void showsStoresAndEnablesByForwarder() {
		App.getPrefs().edit().putString("SSH_HOST", "127.0.0.1").putString("SSH_PORT", "2222")
				.putString("SSH_USERNAME", "bob").putString("SSH_PINGER", "127.0.0.2").putString("SSH_SOCKS", "1090")
				.putString("SSH_PRIMARY_DNS", "9.9.9.9").putBoolean("SSH_DNS", true)
				.putBoolean("SSH_ENABLE_DNS", true).commit();
		open();
		assertEquals("127.0.0.1 2222 bob 127.0.0.2 1090 9.9.9.9 VPN Service",
				shown("SSH_HOST SSH_PORT SSH_USERNAME SSH_PINGER SSH_SOCKS SSH_PRIMARY_DNS SSH_FORWARDER"));
		String dns = "SSH_UDPGW SSH_DNS SSH_ENABLE_DNS SSH_PRIMARY_DNS SSH_SECONDARY_DNS";
		set("SSH_FORWARDER", "0");
		assertEquals("- - - - -", shown(dns));
		set("SSH_FORWARDER", "1");
		assertEquals("- Resolve DNS through the tunnel Use the DNS servers below 9.9.9.9 1.0.0.1", shown(dns));
		set("SSH_FORWARDER", "2");
		assertTrue(shown(dns).startsWith("7300 Resolve"));

		set("SSH_PRIMARY_DNS", "999.1.1.1");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("999.1.1.1 "));
		String[] changes = {"SSH_HOST", "10.0.0.2", "SSH_PORT", "443", "SSH_USERNAME", "alice",
				"SSH_PASSWORD", "s3cret", "SSH_FORWARDER", "1"};
		for (int i = 0; i < changes.length; i += 2)
			set(changes[i], changes[i + 1]);
		assertEquals("******", shown("SSH_PASSWORD"));
		controller.pause();
		assertEquals("10.0.0.2 443 alice s3cret 1 1.1.1.1", String.join(" ", App.getSshHost(), "" + App.getSshPort(),
				App.getSshUsername(), App.getSshPassword(), App.getSshForwarder(), App.getSshPrimaryDns()));
	}

	@Test
	public void lockedAccountKeepsValuesAndRunningTunnelDisablesAll() {
		App.getPrefs().edit().putString("SSH_HOST", "127.0.0.1").putString("SSH_USERNAME", "bob")
				.putBoolean("SSH_EXPORT_FLAG", true).putBoolean("SSH_EXPORT_TOGGLE", true).commit();
		open();
		assertEquals("- - - - clients3.google.com", shown("SSH_HOST SSH_PORT SSH_USERNAME SSH_PASSWORD SSH_PINGER"));
		set("SSH_HOST", "10.0.0.2");
		set("SSH_USERNAME", "eve");
		controller.pause();
		assertEquals("127.0.0.1 bob", App.getSshHost() + " " + App.getSshUsername());

		controller.resume();
		ServiceController<SSHTunnelService> service = Robolectric.buildService(SSHTunnelService.class).create();
		try {
			open();
			assertEquals("- -", shown("SSH_PINGER SSH_FORWARDER"));
		} finally {
			service.destroy();
		}
	}
}
