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
        boolean flag = activity.premiumCheckBox.isChecked();
        if (flag)
        {
            App.showMessage(view, "CONEXÃO SPEEDPLAY PREMIUM");
        }
        App.setPremiumEnabled(flag);
    }
}
