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
 * Full log, opened from the main menu
 * 
 */
public class LogFragment extends Fragment {

	LogView logView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.logView = new LogView(this.getActivity());
		this.logView.showBufferedText();
		this.logView.setOnClickListener(new LogOptionsClickListener(this));
		Logger.setInfoLogger(this.logView);

		ScrollView scrollView = new ScrollView(this.getActivity());
		scrollView.addView(this.logView);
		return scrollView;
	}
}
