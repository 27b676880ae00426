package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

class BannerAdListener extends com.google.android.gms.ads.AdListener {
    final AdLoadHandler handler;

    BannerAdListener(AdLoadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        handler.activity.adContainer.setVisibility(View.GONE);
    }
}
