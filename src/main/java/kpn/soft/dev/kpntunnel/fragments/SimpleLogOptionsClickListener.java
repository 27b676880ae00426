/*
 * Follows the same flow for SimpleLogFragment, attaching CopyLogClickListener and
 * ClearLogClickListener, then showing b()'s result. Those listeners reach the fragment's logView
 * through the logFragment field.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.support.v7.a.ad;
import android.view.View;

class SimpleLogOptionsClickListener implements View.OnClickListener {

	final SimpleLogFragment logFragment;

	SimpleLogOptionsClickListener(SimpleLogFragment logFragment) {
		this.logFragment = logFragment;
	}

	@Override
	public void onClick(final View v) {
		ad alertDialogBuilder = new ad(this.logFragment.getActivity());
		alertDialogBuilder.a("Copiar/limpar ");
		alertDialogBuilder.a("Copiar", new CopyLogClickListener(this,v));
		alertDialogBuilder.b("limpar", new ClearLogClickListener(this));
		alertDialogBuilder.b().show();
	}
}
