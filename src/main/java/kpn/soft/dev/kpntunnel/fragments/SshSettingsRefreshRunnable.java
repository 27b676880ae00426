/*
 * Runnable that calls loadPreferences() on the given SSH settings fragment when it runs.
 */
package kpn.soft.dev.kpntunnel.fragments;

class SshSettingsRefreshRunnable implements Runnable {
	final SshSettingsFragment fragment;

	SshSettingsRefreshRunnable(SshSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.loadPreferences();
	}
}
