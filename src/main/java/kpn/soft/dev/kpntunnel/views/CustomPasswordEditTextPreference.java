/*
 * Password preference whose summary replaces each character of the value with '*', so "pw" shows
 * as "**". A null value passes through unchanged, and the parent then shows the XML summary, as it
 * does for an empty value.
 */
package kpn.soft.dev.kpntunnel.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit Preference for a password: its summary shows one '*' per character
 * 
 */
public class CustomPasswordEditTextPreference extends CustomEditTextPreference {

	public CustomPasswordEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomPasswordEditTextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextPreferenceStyle);
	}

	@Override
	public void setSummary(CharSequence summary) {
		super.setSummary(summary == null ? null : summary.toString().replaceAll(".", "*"));
	}
}
