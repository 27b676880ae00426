package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

class PremiumCheckListener implements View.OnClickListener {
    final MainActivity activity;

    PremiumCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean checked = activity.premiumCheckBox.isChecked();
        if (checked)
        {
            App.showMessage(view, "CONEXÃO SPEEDPLAY PREMIUM");
        }
        App.setPremiumEnabled(checked);
    }
}
