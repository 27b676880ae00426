package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;

import kpn.soft.dev.kpntunnel.App;

class OptimizeDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    OptimizeDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        App.runOnActivity(activity, true, true);
        App.showMessage(null, "OTIMIZADO 100%❤");
        dialog.dismiss();
    }
}
