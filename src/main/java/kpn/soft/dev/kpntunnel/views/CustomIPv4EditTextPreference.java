package kpn.soft.dev.kpntunnel.views;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.prefs.AppUtils;

/**
 * Custom Edit Preference for IP v4 address
 * 
 */
public class CustomIPv4EditTextPreference extends EditTextPreference {

	/**
	 * Taken before the constructors run, so it may not hold the XML summary; the two-argument
	 * constructor reads it again.
	 */
	private CharSequence defaultSummary = this.getSummary();

	public CustomIPv4EditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomIPv4EditTextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextPreferenceStyle);
		this.defaultSummary = this.getSummary();
	}

	@Override
	public void setSummary(CharSequence summary) {

		// An empty or null summary falls back to the default one.
		if (summary == null || summary.toString().isEmpty()) {
			super.setSummary(this.defaultSummary);
		} else {
			super.setSummary(summary);
		}
	}

	@Override
	public void setText(String text) {

		// Invalid input is never stored: the default summary text, if any, is saved in its place
		// and a message is shown.
		boolean valid = AppUtils.isValidIpv4(text);
		CharSequence newText;

		if (valid) {
			newText = text;
		} else {
			newText = this.defaultSummary;
		}

		if (!valid) {
			App.showMessage(null, text + " cr\u00ed\u03b1d\u03c3r m\u03c3d sampleuser");
		}

		super.setText(newText == null ? null : newText.toString());
		this.setSummary(newText);
	}
}
