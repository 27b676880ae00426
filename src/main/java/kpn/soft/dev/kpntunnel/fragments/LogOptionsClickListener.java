/*
 * Shows a two-button dialog over the log fragment's activity when the log options view is clicked.
 * The positive button passes this listener and the clicked view to LogFragmentCopyClickListener
 * for copying. The negative button passes this listener to LogFragmentClearClickListener for
 * clearing.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Click Listener for Log Option Menu
 * 
 */
class LogOptionsClickListener implements View.OnClickListener {

	final LogFragment logFragment;

	LogOptionsClickListener(LogFragment logFragment) {
		this.logFragment = logFragment;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.logFragment.getActivity());
		alertDialogBuilder.setTitle("Copiar/limpar ");
		alertDialogBuilder.setPositiveButton("Copiar", new LogFragmentCopyClickListener(this,v));
		alertDialogBuilder.setNegativeButton("limpar", new LogFragmentClearClickListener(this));
		alertDialogBuilder.create().show();
	}
}
