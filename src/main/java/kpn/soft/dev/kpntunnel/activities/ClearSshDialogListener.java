package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;

import kpn.soft.dev.kpntunnel.App;

class ClearSshDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ClearSshDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        App.runOnActivity(activity, false, true);
        App.showMessage(null, "DADOS SSH APAGADOS");
        dialog.dismiss();
    }
}
