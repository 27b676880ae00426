/*
 * Edits the SSH tunnel settings on a preference screen inflated from the sshtunnel XML resource.
 * onCreate runs first: it inflates the screen and looks up each widget by the same key that
 * savePreferences later writes to App.getPrefs(). loadPreferences fills the widgets from App's
 * getters and leaves host/port or username/password untouched while App reports them locked. It
 * then binds the forwarder list and the two DNS checkboxes, so onPreferenceChange sets which
 * dependent fields are enabled, both at load and on each user change. savePreferences writes the
 * widgets back through one editor, updateUi refreshes through SshSettingsRefreshRunnable on the UI
 * thread, and onStart disables the whole screen while SSHTunnelService runs.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.cores.SSHTunnelService;
import kpn.soft.dev.kpntunnel.views.CustomEditTextPreference;
import kpn.soft.dev.kpntunnel.views.CustomIPv4EditTextPreference;
import kpn.soft.dev.kpntunnel.views.CustomListPreference;
import kpn.soft.dev.kpntunnel.views.CustomPasswordEditTextPreference;

import swit.speed.play.R;

/**
 * Preference fragment for SSH Tunnel
 * 
 */
public class SshSettingsFragment extends BaseSettingsFragment implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Each field is assigned in onCreate by casting findPreference for the key of the same name,
	 * so the XML must declare every key with a matching preference class or the cast fails.
	 */
	private CustomEditTextPreference hostPreference;
	private CustomEditTextPreference portPreference;
	private CustomEditTextPreference usernamePreference;
	private CustomPasswordEditTextPreference passwordPreference;
	private CheckBoxPreference reconnectPreference;
	private CheckBoxPreference compressionPreference;
	private CustomEditTextPreference pingerPreference;
	private CustomEditTextPreference socksPreference;
	private CustomEditTextPreference timeoutPreference;
	private CheckBoxPreference soundPreference;
	private CustomListPreference forwarderPreference;
	private CustomEditTextPreference udpgwPreference;
	private CheckBoxPreference dnsPreference;
	private CheckBoxPreference enableDnsPreference;
	private CustomIPv4EditTextPreference primaryDnsPreference;
	private CustomIPv4EditTextPreference secondaryDnsPreference;

	/**
	 * Bind string Preference to the change listener and apply its stored value.
	 * 
	 * @param preference The preference.
	 * @param defaultValue String When preference not set.
	 */
	private void bindStringPreference(Preference preference,
			String defaultValue) {

		// Registering the listener first means later user edits also go through
		// onPreferenceChange; the direct call then applies the stored value from
		// App.getDefaultPrefs() once, or defaultValue when the key is unset, so enabled states are
		// correct before any edit.
		preference.setOnPreferenceChangeListener(this);
		this.onPreferenceChange(preference,
				App.getDefaultPrefs().getString(preference.getKey(), defaultValue));
	}

	/**
	 * Bind Boolean Preference to the change listener and apply its stored value.
	 * 
	 * @param preference The Preference.
	 * @param defaultValue Boolean When Preference not set.
	 */
	private void bindBooleanPreference(Preference preference, boolean defaultValue) {

		preference.setOnPreferenceChangeListener(this);
		// Same as bindStringPreference, but the stored value is read as a boolean, which
		// onPreferenceChange turns into "true" or "false".
		this.onPreferenceChange(preference,
				App.getDefaultPrefs().getBoolean(preference.getKey(), defaultValue));
	}

	/**
	 * Load current settings into the preferences.
	 */
	@Override
	protected void loadPreferences() {
		// SSH
		if (App.isSshServerLocked()) {
			// A locked server leaves the fields with whatever text they already hold and only
			// greys them out; savePreferences checks the same flag and skips these keys.
			this.hostPreference.setEnabled(false);
			this.portPreference.setEnabled(false);
		} else {
			this.hostPreference.setText(App.getSshHost());
			this.portPreference.setText(String.valueOf(App.getSshPort()));
		}
		if (App.isSshAccountLocked()) {
			this.usernamePreference.setEnabled(false);
			this.passwordPreference.setEnabled(false);
		} else {
			this.usernamePreference.setText(App.getSshUsername());
			this.passwordPreference.setText(App.getSshPassword());
		}
		// These settings are filled regardless of either lock.
		this.reconnectPreference.setChecked(App.isSshReconnect());
		this.compressionPreference.setChecked(App.isSshCompression());
		this.pingerPreference.setText(App.getSshPinger());
		this.socksPreference.setText(String.valueOf(App.getSshSocksPort()));
		this.timeoutPreference.setText(String.valueOf(App.getSshTimeout()));
		this.soundPreference.setChecked(App.isSshSound());
		this.forwarderPreference.setValue(App.getSshForwarder());
		this.udpgwPreference.setText(App.getSshUdpgw());
		this.dnsPreference.setChecked(App.isSshDns());
		// The enable-DNS box's checked state must be set before the bind calls below, because
		// onPreferenceChange reads enableDnsPreference.isChecked() to decide the server fields.
		this.enableDnsPreference.setChecked(App.isSshEnableDns());
		this.primaryDnsPreference.setText(App.getSshPrimaryDns());
		this.secondaryDnsPreference.setText(App.getSshSecondaryDns());

		// Apply preference
		this.bindStringPreference(this.forwarderPreference, "0");
		this.bindBooleanPreference(this.dnsPreference, false);
		this.bindBooleanPreference(this.enableDnsPreference, false);
	}

	/**
	 * Save preferences.
	 */
	@Override
	protected void savePreferences() {
		// All keys go into one editor, and apply() stores them together without blocking. Port,
		// socks and timeout are stored as their raw text, not as numbers.
		SharedPreferences.Editor editor = App.getPrefs().edit();

		// SSH
		if (!App.isSshServerLocked()) {
			editor.putString("SSH_HOST", this.hostPreference.getText());
			editor.putString("SSH_PORT", this.portPreference.getText());
		}
		// Likewise, a locked account keeps its stored username and password.
		if (!App.isSshAccountLocked()) {
			editor.putString("SSH_USERNAME",
					this.usernamePreference.getText());
			editor.putString("SSH_PASSWORD",
					this.passwordPreference.getText());
		}
		editor.putBoolean("SSH_RECONNECT",
				this.reconnectPreference.isChecked());
		editor.putBoolean("SSH_COMPRESSION",
				this.compressionPreference.isChecked());
		editor.putString("SSH_PINGER", this.pingerPreference.getText());
		editor.putString("SSH_SOCKS", this.socksPreference.getText());
		editor.putString("SSH_TIMEOUT", this.timeoutPreference.getText());
		editor.putBoolean("SSH_SOUND", this.soundPreference.isChecked());
		// The forwarder is saved as the list's selected value string, the same strings
		// onPreferenceChange switches on.
		editor.putString("SSH_FORWARDER", this.forwarderPreference.getValue());
		editor.putString("SSH_UDPGW", this.udpgwPreference.getText());
		editor.putBoolean("SSH_DNS", this.dnsPreference.isChecked());
		editor.putBoolean("SSH_ENABLE_DNS",
				this.enableDnsPreference.isChecked());
		editor.putString("SSH_PRIMARY_DNS",
				this.primaryDnsPreference.getText());
		editor.putString("SSH_SECONDARY_DNS",
				this.secondaryDnsPreference.getText());

		editor.apply();
	}

	/**
	 * Update preferences value on UI thread (activity).
	 */
	@Override
	protected void updateUi() {
		// getActivity() is null once the fragment is detached, so this needs the fragment to be
		// attached when called.
		this.getActivity().runOnUiThread(new SshSettingsRefreshRunnable(this));
	}

	/**
	 * On create view from res/xml/sshtunnel.xml.
	 * 
	 * @param savedInstanceState Bundle?
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen must be inflated before findPreference can return any widget, and every field
		// must be set here before loadPreferences or onPreferenceChange use it.
		this.addPreferencesFromResource(R.xml.sshtunnel);
		this.hostPreference = (CustomEditTextPreference) this.findPreference("SSH_HOST");
		this.portPreference = (CustomEditTextPreference) this.findPreference("SSH_PORT");
		this.usernamePreference = (CustomEditTextPreference) this.findPreference("SSH_USERNAME");
		this.passwordPreference = (CustomPasswordEditTextPreference) this.findPreference("SSH_PASSWORD");
		this.reconnectPreference = (CheckBoxPreference) this.findPreference("SSH_RECONNECT");
		this.compressionPreference = (CheckBoxPreference) this.findPreference("SSH_COMPRESSION");
		this.pingerPreference = (CustomEditTextPreference) this.findPreference("SSH_PINGER");
		this.socksPreference = (CustomEditTextPreference) this.findPreference("SSH_SOCKS");
		this.timeoutPreference = (CustomEditTextPreference) this.findPreference("SSH_TIMEOUT");
		this.soundPreference = (CheckBoxPreference) this.findPreference("SSH_SOUND");
		this.forwarderPreference = (CustomListPreference) this.findPreference("SSH_FORWARDER");
		this.udpgwPreference = (CustomEditTextPreference) this.findPreference("SSH_UDPGW");
		this.dnsPreference = (CheckBoxPreference) this.findPreference("SSH_DNS");
		this.enableDnsPreference = (CheckBoxPreference) this.findPreference("SSH_ENABLE_DNS");
		this.primaryDnsPreference = (CustomIPv4EditTextPreference) this.findPreference("SSH_PRIMARY_DNS");
		this.secondaryDnsPreference = (CustomIPv4EditTextPreference) this.findPreference("SSH_SECONDARY_DNS");
	}

	/**
	 * Preference listener updating the enabled state of dependent preferences.
	 * 
	 * @param preference The Preference.
	 * @param newValue Object
	 * @return true 
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Called both by the bind helpers with a stored String or Boolean and by the framework
		// with the user's new value, so toString() yields either "true"/"false" or the list value.
		String key = preference.getKey();
		String value = newValue.toString();

		// Update enable state
		if (preference instanceof CustomListPreference) {
			if (key.equals("SSH_FORWARDER")) {
				// A value other than "0", "1" or "2" matches no case and leaves every enabled
				// state as it was.
				switch (value) {
				// Forwarder "0" disables the udpgw field and every DNS option.
				case "0":
					this.udpgwPreference.setEnabled(false);
					this.dnsPreference.setEnabled(false);
					this.enableDnsPreference.setEnabled(false);
					this.primaryDnsPreference.setEnabled(false);
					this.secondaryDnsPreference.setEnabled(false);
					break;
				// Forwarder "1" enables both DNS boxes but not udpgw. The enable-DNS box was just
				// enabled, so the server fields follow its checked state: checked gives enabled,
				// unchecked gives disabled.
				case "1":
					this.enableDnsPreference.setEnabled(true);
					this.udpgwPreference.setEnabled(false);
					this.dnsPreference.setEnabled(true);
					this.primaryDnsPreference
							.setEnabled(this.enableDnsPreference.isChecked()
									&& this.enableDnsPreference.isEnabled());
					this.secondaryDnsPreference
							.setEnabled(this.enableDnsPreference.isChecked()
									&& this.enableDnsPreference.isEnabled());
					break;
				// Forwarder "2" matches "1" but also enables the udpgw field.
				case "2":
					this.enableDnsPreference.setEnabled(true);
					this.udpgwPreference.setEnabled(true);
					this.dnsPreference.setEnabled(true);
					this.primaryDnsPreference
							.setEnabled(this.enableDnsPreference.isChecked()
									&& this.enableDnsPreference.isEnabled());
					this.secondaryDnsPreference
							.setEnabled(this.enableDnsPreference.isChecked()
									&& this.enableDnsPreference.isEnabled());
					break;
				}
			}
		} else if (preference instanceof CheckBoxPreference) {
			if (key.equals("SSH_DNS")) {
				// Unchecking SSH_DNS, or SSH_DNS disabled by the forwarder, disables the enable-DNS
				// box, and with it the server fields.
				this.enableDnsPreference.setEnabled(Boolean.valueOf(value) && preference.isEnabled());
				// The server fields need the enable-DNS box to be both checked and enabled, so
				// they turn off whenever the line above disabled it, even if it is still checked.
				this.primaryDnsPreference
						.setEnabled(this.enableDnsPreference.isChecked()
								&& this.enableDnsPreference.isEnabled());
				this.secondaryDnsPreference
						.setEnabled(this.enableDnsPreference.isChecked()
								&& this.enableDnsPreference.isEnabled());
			} else if (key.equals("SSH_ENABLE_DNS")) {
				// Gating on preference.isEnabled() keeps the server fields off while the
				// enable-DNS box itself is disabled by SSH_DNS or the forwarder, even if it is
				// checked.
				boolean en = Boolean.valueOf(value) && preference.isEnabled();
				this.primaryDnsPreference.setEnabled(en);
				this.secondaryDnsPreference.setEnabled(en);
			}
		}
		// Returning true lets the framework keep every new value; no change is rejected.
		return true;
	}

	/**
	 * On start view.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Disabling the root screen greys out every preference on it. The check runs only on
		// start.
		if (SSHTunnelService.isRunning()) {
			this.getPreferenceScreen().setEnabled(false);
		}
	}
}
