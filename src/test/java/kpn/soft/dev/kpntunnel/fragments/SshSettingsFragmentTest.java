/*
 * Checks SshSettingsFragment inside MainActivity: each preference shows its stored value as its
 * summary, and the forwarder choice enables or disables the DNS preferences. A locked export
 * account disables its credentials and discards edits. A running SSHTunnelService disables all of
 * them. open() navigates to the fragment, shown() reads summaries (with "-" for a disabled entry),
 * and set() changes a value the way the UI would. Values reach App's getters after
 * controller.pause().
 */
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
import kpn.soft.dev.kpntunnel.views.CustomIPv4EditTextPreference;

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

	/**
	 * One activity per test. open() sets it up only on the first call and later just navigates to
	 * the settings again.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	private SshSettingsFragment f;

	private void open() {
		if (f == null)
			controller.setup();
		shadowOf(controller.get()).clickMenuItem(R.id.menu_ssh_settings);
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is fetched again each time because navigating can replace it.
		f = (SshSettingsFragment) controller.get().getFragmentManager().findFragmentById(R.id.main_frame);
	}

	private String shown(String keys) {
		String s = "";
		for (String key : keys.split(" ")) {
			Preference p = f.findPreference("SSH_" + key);
			s += " " + (p.isEnabled() ? p.getSummary() : "-");
		}
		return s.trim();
	}

	/**
	 * Edit-text values are set directly. List values go through the change listener first and are
	 * applied only when it returns true, as a user's choice would be.
	 */
	private void set(String key, String value) {
		Preference p = f.findPreference("SSH_" + key);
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
		// No SSH_FORWARDER is stored, yet the forwarder summary reads VPN Service.
		assertEquals("127.0.0.1 2222 bob 127.0.0.2 1090 9.9.9.9 VPN Service",
				shown("HOST PORT USERNAME PINGER SOCKS PRIMARY_DNS FORWARDER"));
		String dns = "UDPGW DNS ENABLE_DNS PRIMARY_DNS SECONDARY_DNS";
		set("FORWARDER", "0");
		// Forwarder 0 disables all five DNS-related entries.
		assertEquals("- - - - -", shown(dns));
		set("FORWARDER", "1");
		// Forwarder 1 enables every DNS entry except UDPGW. The unset secondary DNS shows 1.0.0.1.
		assertEquals("- Resolve DNS through the tunnel Use the DNS servers below 9.9.9.9 1.0.0.1", shown(dns));
		set("FORWARDER", "2");
		// Forwarder 2 also enables UDPGW, which shows 7300.
		assertTrue(shown(dns).startsWith("7300 Resolve"));

		set("PRIMARY_DNS", "999.1.1.1");
		// An invalid IPv4 address is reported in a toast that begins with the rejected text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("999.1.1.1 "));
		// declared without a summary, an invalid address leaves no value
		CustomIPv4EditTextPreference bare = new CustomIPv4EditTextPreference(controller.get(), null);
		bare.setText("x");
		assertNull(bare.getText());
		set("HOST", "10.0.0.2");
		set("PORT", "443");
		set("USERNAME", "alice");
		set("PASSWORD", "s3cret");
		set("FORWARDER", "1");
		// The password summary is masked with asterisks rather than the value.
		assertEquals("******", shown("PASSWORD"));
		controller.pause();
		// After pause the getters return the edited values, and the primary DNS reads 1.1.1.1.
		assertEquals("10.0.0.2 443 alice s3cret 1 1.1.1.1", String.join(" ", App.getSshHost(), "" + App.getSshPort(),
				App.getSshUsername(), App.getSshPassword(), App.getSshForwarder(), App.getSshPrimaryDns()));
	}

	@Test
	public void lockedAccountKeepsValuesAndRunningTunnelDisablesAll() {
		App.getPrefs().edit().putString("SSH_HOST", "127.0.0.1").putString("SSH_USERNAME", "bob")
				.putBoolean("SSH_EXPORT_FLAG", true).putBoolean("SSH_EXPORT_TOGGLE", true).commit();
		open();
		// With both export prefs set, host, port, username and password are disabled, while the
		// pinger stays enabled and shows clients3.google.com.
		assertEquals("- - - - clients3.google.com", shown("HOST PORT USERNAME PASSWORD PINGER"));
		set("HOST", "10.0.0.2");
		set("USERNAME", "eve");
		controller.pause();
		// Edits made while the account is locked are not kept; the stored host and username
		// survive pause.
		assertEquals("127.0.0.1 bob", App.getSshHost() + " " + App.getSshUsername());

		controller.resume();
		// Creating the service without a start command is enough for the test to expect pinger and
		// forwarder to be disabled.
		ServiceController<?> service = Robolectric.buildService(SSHTunnelService.class).create();
		try {
			open();
			assertEquals("- -", shown("PINGER FORWARDER"));
		} finally {
			// Destroyed in finally so a failed assertion still leaves no running service.
			service.destroy();
		}
	}
}
