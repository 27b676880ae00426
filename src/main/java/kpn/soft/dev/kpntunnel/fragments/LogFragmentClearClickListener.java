package kpn.soft.dev.kpntunnel.fragments;

import android.content.DialogInterface;

import kpn.soft.dev.kpntunnel.prefs.Logger;

class LogFragmentClearClickListener implements DialogInterface.OnClickListener {

	final LogOptionsClickListener optionsListener;

	LogFragmentClearClickListener(LogOptionsClickListener optionsListener) {
		this.optionsListener = optionsListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Empties both the visible text and the shared buffer, then logs a line recording the
		// clear.
		optionsListener.logFragment.logView.setText("");
		optionsListener.logFragment.logView.resetLog();
		Logger.logWithTitle("Limpar Log",
                "Log Limpo");
	}

}
