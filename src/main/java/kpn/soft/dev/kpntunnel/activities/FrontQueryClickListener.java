package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

class FrontQueryClickListener implements View.OnClickListener {
    final PayloadGenerator activity;

    FrontQueryClickListener(PayloadGenerator activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.frontQueryBox.isChecked())
            activity.backQueryBox.setChecked(false);
    }
}
