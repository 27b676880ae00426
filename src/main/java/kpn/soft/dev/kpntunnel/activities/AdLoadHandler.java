package kpn.soft.dev.kpntunnel.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import kpn.soft.dev.kpntunnel.natives.KPNCore;
import kpn.soft.dev.kpntunnel.prefs.AppConstants;

class AdLoadHandler extends Handler {
    final MainActivity activity;

    AdLoadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        activity.adView = new com.google.android.gms.ads.AdView(activity);
        activity.adContainer.removeAllViews();
        activity.adContainer.setVisibility(View.VISIBLE);
        activity.adContainer.addView(activity.adView);
        activity.adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        KPNCore.parseValidate(AppConstants.validationKey);
        activity.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        activity.adView.setAdListener(new BannerAdListener(this));
        activity.adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }
}
