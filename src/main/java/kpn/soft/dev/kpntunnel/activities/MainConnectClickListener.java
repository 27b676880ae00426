package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

class MainConnectClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainConnectClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CharSequence text = activity.connectButton.getText();
        if (text.equals("CONECTAR"))
        {
            if (App.getSshForwarder().equals("2") && App.isPremiumEnabled())
            {
                activity.startAlternateConnection();
            } else
            if (activity.canConnect(view))
            {
                activity.setConnected(view, true);
                return;
            }
        } else
        if (text.equals("PARAR"))
        {
            activity.setConnected(view, false);
            return;
        }
    }
}
