package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

class BackQueryClickListener implements View.OnClickListener {
    final PayloadGenerator activity;

    BackQueryClickListener(PayloadGenerator activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.backQueryBox.isChecked())
            activity.frontQueryBox.setChecked(false);
    }
}
