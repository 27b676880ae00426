/*
 * Shows a LogView inside a ScrollView and registers that view as the Logger's info target whenever
 * the fragment's view is created. Buffered text is shown first, so earlier lines appear at once.
 * Tapping the log opens whatever createOptionsListener() returns, which LogFragment overrides to
 * offer its own options.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import kpn.soft.dev.kpntunnel.prefs.Logger;
import kpn.soft.dev.kpntunnel.views.LogView;

/**
 * Log shown in the main screen's frame
 * 
 */
public class SimpleLogFragment extends Fragment {

	LogView logView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.logView = new LogView(this.getActivity());
		this.logView.showBufferedText();
		this.logView.setOnClickListener(this.createOptionsListener());
		Logger.setInfoLogger(this.logView);

		ScrollView scrollView = new ScrollView(this.getActivity());
		scrollView.addView(this.logView);
		return scrollView;
	}

	View.OnClickListener createOptionsListener() {
		return new SimpleLogOptionsClickListener(this);
	}
}
