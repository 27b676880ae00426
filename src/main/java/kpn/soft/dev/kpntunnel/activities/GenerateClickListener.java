package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

class GenerateClickListener implements View.OnClickListener {
    final PayloadGenerator activity;

    GenerateClickListener(PayloadGenerator activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.generatePayload();
    }
}
