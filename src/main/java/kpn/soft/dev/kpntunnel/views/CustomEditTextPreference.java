package kpn.soft.dev.kpntunnel.views;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Edit Preference showing its value as summary
 * 
 */
public class CustomEditTextPreference extends EditTextPreference {

	/**
	 * The summary the XML gives, shown while the value is empty.
	 */
	private CharSequence defaultSummary;

	public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.defaultSummary = this.getSummary();
	}

	public CustomEditTextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextPreferenceStyle);
	}

	@Override
	public void setSummary(CharSequence summary) {
		if (summary == null || summary.length() == 0) {
			super.setSummary(this.defaultSummary);
		} else {
			super.setSummary(summary);
		}
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		this.setSummary(text);
	}
}
