package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

class RepeatClickListener implements View.OnClickListener {
    final PayloadGenerator activity;

    RepeatClickListener(PayloadGenerator activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.repeatBox.isChecked())
            activity.randomBox.setChecked(false);
        if (activity.randomBox.isChecked() || activity.repeatBox.isChecked())
            activity.urlInput.setHint("http://http://bughost.example/;https://bug2.com/;etc");
        else
            activity.urlInput.setHint(activity.defaultUrl);
    }
}
