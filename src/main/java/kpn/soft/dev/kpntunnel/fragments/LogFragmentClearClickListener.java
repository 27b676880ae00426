/*
 * Clear action for the full log's options dialog. It wraps the same fragment in a
 * SimpleLogOptionsClickListener and delegates to ClearLogClickListener, so both log screens clear
 * through one path.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.content.DialogInterface;

class LogFragmentClearClickListener implements DialogInterface.OnClickListener {

	final LogOptionsClickListener optionsListener;

	LogFragmentClearClickListener(LogOptionsClickListener optionsListener) {
		this.optionsListener = optionsListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// clears as the simple log's clear does
		new ClearLogClickListener(new SimpleLogOptionsClickListener(optionsListener.logFragment))
				.onClick(dialog, which);
	}

}
