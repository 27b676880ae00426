package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

class StatusCheckListener implements View.OnClickListener {
    final MainActivity activity;

    StatusCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean checked = activity.statusCheckBox.isChecked();
        if (checked)
        {
            App.showMessage(view, "Agora você  esta estabelecido Status Ok \"200\"");
        }
        App.setStatusOkEnabled(checked);
    }
}
