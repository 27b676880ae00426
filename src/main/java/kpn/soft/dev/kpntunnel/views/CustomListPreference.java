package kpn.soft.dev.kpntunnel.views;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List Preference showing the chosen entry as summary
 * 
 */
public class CustomListPreference extends ListPreference {

	/**
	 * The summary the XML gives, shown while no entry is chosen.
	 */
	private CharSequence defaultSummary;

	public CustomListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.defaultSummary = this.getSummary();
	}

	public CustomListPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.dialogPreferenceStyle);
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
	public void setValue(String value) {
		super.setValue(value);
		this.setSummary(this.getEntry());
	}
}
