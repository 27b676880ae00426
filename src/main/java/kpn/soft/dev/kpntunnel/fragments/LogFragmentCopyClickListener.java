/*
 * Copy action for the full log's options dialog. It wraps the fragment in a
 * SimpleLogOptionsClickListener and passes the click, with the same view, to CopyLogClickListener,
 * so both log screens copy through the same code.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.content.DialogInterface;
import android.view.View;

class LogFragmentCopyClickListener implements DialogInterface.OnClickListener {

	final LogOptionsClickListener optionsListener;
	final View view;

	LogFragmentCopyClickListener(LogOptionsClickListener optionsListener, View view) {
		this.optionsListener = optionsListener;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// copies as the simple log's copy does
		new CopyLogClickListener(new SimpleLogOptionsClickListener(optionsListener.logFragment), view)
				.onClick(dialog, which);
	}

}
