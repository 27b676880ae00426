package kpn.soft.dev.kpntunnel.fragments;

import android.preference.PreferenceFragment;

/**
 * Base preference fragment: shows the current values when resumed and stores them when paused.
 * 
 */
public abstract class BaseSettingsFragment extends PreferenceFragment {

	protected abstract void loadPreferences();

	protected abstract void savePreferences();

	protected abstract void updateUi();

	@Override
	public void onResume() {
		super.onResume();
		this.updateUi();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.savePreferences();
	}
}
