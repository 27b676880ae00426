package kpn.soft.dev.kpntunnel.fragments;

import android.view.View;

/**
 * Full log, opened from the main menu
 * 
 */
public class LogFragment extends SimpleLogFragment {

	@Override
	View.OnClickListener createOptionsListener() {
		return new LogOptionsClickListener(this);
	}
}
