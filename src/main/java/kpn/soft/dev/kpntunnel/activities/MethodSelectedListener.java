package kpn.soft.dev.kpntunnel.activities;

import android.view.View;
import android.widget.AdapterView;

class MethodSelectedListener implements AdapterView.OnItemSelectedListener {
    final PayloadGenerator activity;

    MethodSelectedListener(PayloadGenerator activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.method = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
