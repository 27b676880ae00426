package kpn.soft.dev.kpntunnel.views;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Edit Preference for a password: its summary shows one '*' per character
 * 
 */
public class CustomPasswordEditTextPreference extends EditTextPreference {

	/**
	 * The summary the XML gives, shown while the value is empty.
	 */
	private CharSequence defaultSummary;

	public CustomPasswordEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.defaultSummary = this.getSummary();
	}

	public CustomPasswordEditTextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextPreferenceStyle);
	}

	@Override
	public void setSummary(CharSequence summary) {
		if (summary == null || summary.length() == 0) {
			super.setSummary(this.defaultSummary);
		} else {
			StringBuilder masked = new StringBuilder();
			for (int i = 0; i < summary.length(); i++) {
				masked.append('*');
			}
			super.setSummary(masked);
		}
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		this.setSummary(text);
	}
}
