/*
 * Shows a copy/clear dialog over the simple log fragment's activity when its options view is
 * clicked. The positive button passes this listener and the clicked view to CopyLogClickListener.
 * The negative button passes this listener to ClearLogClickListener.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.support.v7.app.AlertDialog;
import android.view.View;

class SimpleLogOptionsClickListener implements View.OnClickListener {

	final SimpleLogFragment logFragment;

	SimpleLogOptionsClickListener(SimpleLogFragment logFragment) {
		this.logFragment = logFragment;
	}

	@Override
	public void onClick(final View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.logFragment.getActivity());
		alertDialogBuilder.setTitle("Copiar/limpar ");
		alertDialogBuilder.setPositiveButton("Copiar", new CopyLogClickListener(this,v));
		alertDialogBuilder.setNegativeButton("limpar", new ClearLogClickListener(this));
		alertDialogBuilder.create().show();
	}
}
