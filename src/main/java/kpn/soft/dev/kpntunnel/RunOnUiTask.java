package kpn.soft.dev.kpntunnel;

import android.content.SharedPreferences;

/**
 * Clears stored settings; a cleared value is stored as "".
 * First flag: payload and proxy address. Second flag: SSH host, port, username and password.
 */
class RunOnUiTask implements Runnable
{
    private final boolean clearInject;
    private final boolean clearSsh;

    RunOnUiTask(boolean clearInject, boolean clearSsh)
    {
        this.clearInject = clearInject;
        this.clearSsh = clearSsh;
    }

    @Override
    public void run()
    {
        if (clearInject)
        {
            App.setPayload("");
            App.setProxyAddress("");
        }
        if (clearSsh)
        {
            SharedPreferences.Editor edit = App.getPrefs().edit();
            edit.putString("SSH_HOST", "");
            edit.putString("SSH_PORT", "");
            edit.putString("SSH_USERNAME", "");
            edit.putString("SSH_PASSWORD", "");
            edit.apply();
        }
    }
}
