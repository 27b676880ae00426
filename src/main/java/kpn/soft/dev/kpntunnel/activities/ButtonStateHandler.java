package kpn.soft.dev.kpntunnel.activities;

import android.os.Handler;
import android.os.Message;

class ButtonStateHandler extends Handler {
    final MainActivity activity;

    ButtonStateHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what)
        {
        default:
            return;

        case 0:
            activity.connectButton.setText("PARAR");
            activity.setControlsEnabled(false);
            return;

        case 1:
            activity.connectButton.setText("CONECTAR");
            break;
        }
        activity.setControlsEnabled(true);
    }
}
