package kpn.soft.dev.kpntunnel.activities;

import java.util.ArrayList;
import java.util.List;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.prefs.RootShell;

class CrashRecoveryRunnable implements Runnable {
    final MainActivity activity;

    CrashRecoveryRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RootShell rootshell = new RootShell();
        List list = new ArrayList();
        list.add("/data/data/swit.speed.play/files/redsocks.sh stop");
        list.add("/data/data/swit.speed.play/files/pdnsd.sh stop");
        rootshell.run(list);
        list.clear();
        list.add("iptables -t nat -F OUTPUT");
        rootshell.runAsRoot(list);
        App.showMessage(null, "Crash binary recovered");
    }
}
