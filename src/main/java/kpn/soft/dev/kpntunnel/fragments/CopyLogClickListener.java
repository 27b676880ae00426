/*
 * Dialog button handler that copies the log view's current text to the system clipboard as plain
 * text labelled "log", then shows a confirmation on the given view. It reaches the fragment
 * through the options listener's logFragment field, so that fragment must still be attached to an
 * activity.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import kpn.soft.dev.kpntunnel.App;

class CopyLogClickListener implements DialogInterface.OnClickListener {

	final SimpleLogOptionsClickListener optionsListener;
	final View view;

	CopyLogClickListener(SimpleLogOptionsClickListener optionsListener, View view) {
		this.optionsListener = optionsListener;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ClipboardManager clipboard = (ClipboardManager) optionsListener.logFragment.getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("log",
				optionsListener.logFragment.logView.getText()));
		App.showMessage(view, "Log copiado");
	}

}
