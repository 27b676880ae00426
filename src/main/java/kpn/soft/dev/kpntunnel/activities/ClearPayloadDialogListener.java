package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;

import kpn.soft.dev.kpntunnel.App;

class ClearPayloadDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ClearPayloadDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        App.runOnActivity(activity, true, false);
        App.showMessage(null, "PAYLOAD E HOST LIMPO");
        dialog.dismiss();
    }
}
