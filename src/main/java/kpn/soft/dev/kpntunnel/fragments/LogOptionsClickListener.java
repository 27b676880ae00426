/*
 * Each click creates an ad from the fragment's activity and hands it a copy listener, which also
 * gets the clicked view, and a clear listener. It then shows the object returned by b().
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.support.v7.a.ad;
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
		ad alertDialogBuilder = new ad(this.logFragment.getActivity());
		alertDialogBuilder.a("Copiar/limpar ");
		alertDialogBuilder.a("Copiar", new LogFragmentCopyClickListener(this,v));
		alertDialogBuilder.b("limpar", new LogFragmentClearClickListener(this));
		alertDialogBuilder.b().show();
	}
}
