/*
 * Holds process-wide state for the app. onCreate stores the application context and opens two
 * preference stores: a named store wrapped by PreferencesWrapper, and the default shared
 * preferences. Every static getter and setter then reads or writes one of these stores. Only the
 * export note and the settings flag use the default store; every other setting, including the
 * literal "SSH_*" keys, lives in the named store. All accessors depend on onCreate having run
 * first, because until then the static fields are null. Numeric settings are kept as strings and
 * parsed again on every read.
 */
package kpn.soft.dev.kpntunnel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import kpn.soft.dev.kpntunnel.config.PreferencesWrapper;
import kpn.soft.dev.kpntunnel.prefs.AppConstants;
import kpn.soft.dev.kpntunnel.prefs.AppUtils;

public class App extends Application
{
    /**
     * Application context captured in onCreate and used by getContext, dpToPx and the Toast branch
     * of showMessage.
     */
    private static Context appContext;
    private static SharedPreferences defaultPrefs;
    /**
     * Package-visible, unlike the other two fields, so classes in this package can reach the named
     * store directly as well as through getPrefs.
     */
    static SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        // Named store that holds the tunnel, proxy, SSH and import-lock settings; ConfigTransfer
        // reads and writes the same keys through getPrefs.
        prefs = new PreferencesWrapper(this, "kpn.soft.dev.kpntunnel_main_preferences");
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }
    
    /**
     * Converts by multiplying by the screen density, so 8dp at density 2.0 gives 16px.
     */
    public static float dpToPx(float dp) {
        return dp * App.getContext().getResources().getDisplayMetrics().density;
    }
    
    public static Context getContext()
    {
        return appContext;
    }
    
    /**
     * Builds a RunOnUiTask from the two flags and posts it to the activity's UI thread, so it may
     * be called from a background thread; it returns before the task runs.
     */
    public static void runOnActivity(Activity activity, boolean clearInject, boolean clearSsh)
    {
        RunOnUiTask task = new RunOnUiTask(clearInject, clearSsh);
        activity.runOnUiThread(task);
    }

    /**
     * A null view falls back to a Toast on the application context, which is how ConfigTransfer
     * reports results without a view; otherwise a Snackbar is attached to the given view.
     */
    public static void showMessage(View view, String message)
    {
        if(view == null)
        {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }
        
    public static void setPayload(String payload)
    {
        prefs.edit().putString(AppConstants.PAYLOAD, payload).apply();
    }
    
    public static void setInjectPrivateFlag(boolean injectPrivateFlag)
    {
        prefs.edit().putBoolean(AppConstants.INJECT_PRIVATE_FLAG, injectPrivateFlag).apply();
    }
    
    public static SharedPreferences getPrefs()
    {
        return prefs;
    }
    
    public static void setProxyAddress(String proxyAddress)
    {
        prefs.edit().putString(AppConstants.PROXY_ADDRESS, proxyAddress).apply();
    }

    public static void setInjectSharedFlag(boolean injectSharedFlag)
    {
        prefs.edit().putBoolean(AppConstants.INJECT_SHARED_FLAG, injectSharedFlag).apply();
    }

    public static SharedPreferences getDefaultPrefs()
    {
        return defaultPrefs;
    }
    
    public static void setLocalPort(String localPort)
    {
        prefs.edit().putString(AppConstants.LOCAL_PORT, localPort).apply();
    }

    public static void setInjectSharedToggle(boolean injectSharedToggle)
    {
        prefs.edit().putBoolean(AppConstants.INJECT_SHARED_TOGGLE, injectSharedToggle).apply();
    }

    /**
     * This default is returned only while no payload has been stored.
     */
    public static String getPayload() {
        return prefs.getString(AppConstants.PAYLOAD, "HTTP/1.0 [crlf]Host: http://xvideos.com[crlf][crlf]`");
    }
    
    public static void setLocalBufferSize(String localBufferSize)
    {
        prefs.edit().putString(AppConstants.LOCAL_BUFFER_SIZE, localBufferSize).apply();
    }
    
    public static void setInjectPrivateToggle(boolean injectPrivateToggle)
    {
        prefs.edit().putBoolean(AppConstants.INJECT_PRIVATE_TOGGLE, injectPrivateToggle).apply();
    }
    
    public static String getProxyAddress() {
        return prefs.getString(AppConstants.PROXY_ADDRESS, "203.0.113.10:8080");
    }
    
    public static void setMaxPacketSize(String maxPacketSize)
    {
        prefs.edit().putString(AppConstants.MAX_PACKET_SIZE, maxPacketSize).apply();
    }
            
    public static void setInjectSharedSwitch(boolean injectSharedSwitch)
    {
        prefs.edit().putBoolean(AppConstants.INJECT_SHARED_SWITCH, injectSharedSwitch).apply();
    }
    
    public static String getProxyHost(){
        // Returns the text before the first colon, so "host:8080" gives "host"; an address with no
        // colon is returned whole.
        return getProxyAddress().split(":")[0];
    }
    
    public static void setExportNote(String exportNote)
    {
        defaultPrefs.edit().putString(AppConstants.EXPORT_NOTE, exportNote).apply();
    }
    
    public static void setSettingsFlag(boolean settingsFlag)
    {
        defaultPrefs.edit().putBoolean(AppConstants.SETTINGS_FLAG, settingsFlag).apply();
    }
    
    // the address may carry a remote host after "@"
    public static int getProxyPort() {
        // With "@", the part before it is split at the colon, so "h:3128@remote" gives 3128;
        // without "@", "h:8080" gives 8080. An address lacking a colon throws
        // ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
        if(getProxyAddress().contains("@")) return Integer.valueOf(getProxyAddress().split("@")[0].split(":")[1]);
        else return Integer.valueOf(getProxyAddress().split(":")[1]);
    }
    
    public static String getProxyRemoteHost() {
        // Returns the text after the first "@", so "h:3128@remote" gives "remote"; it relies on
        // the address containing "@".
        return getProxyAddress().split("@")[1];
    }
    
    public static int getLocalPort()
    {
        String string = prefs.getString(AppConstants.LOCAL_PORT, "8080");
        // A cleared field is stored as "", which Integer.valueOf cannot parse, so an empty value
        // is mapped to the same default, 8080.
        return Integer.valueOf(((string.equals("")) ? "8080" : string));
    }
    
    public static boolean isInjectPrivateFlag()
    {
        return prefs.getBoolean(AppConstants.INJECT_PRIVATE_FLAG, false);
    }
    
    public static boolean isInjectSharedFlag()
    {
        return prefs.getBoolean(AppConstants.INJECT_SHARED_FLAG, false);
    }
    
    public static boolean isInjectSharedToggle()
    {
        return prefs.getBoolean(AppConstants.INJECT_SHARED_TOGGLE, true);
    }

    public static boolean isInjectPrivateToggle()
    {
        return prefs.getBoolean(AppConstants.INJECT_PRIVATE_TOGGLE, true);
    }
    
    public static boolean isInjectSharedSwitch()
    {
        return prefs.getBoolean(AppConstants.INJECT_SHARED_SWITCH, true);
    }
    
    public static int getLocalBufferSize()
    {
        String string = prefs.getString(AppConstants.LOCAL_BUFFER_SIZE, "1024");
        // An empty stored value falls back to 1024, like the absent-key default.
        return Integer.valueOf(((string.equals("")) ? "1024" : string));
    }
    
    public static int getMaxPacketSize()
    {
        String string = prefs.getString(AppConstants.MAX_PACKET_SIZE, "4092");
        // An empty stored value falls back to 4092, like the absent-key default.
        return Integer.valueOf(((string.equals("")) ? "4092" : string));
    }
    
    public static String getExportNote() {
        return defaultPrefs.getString(AppConstants.EXPORT_NOTE, "");
    }
    
    public static boolean isSettingsFlag()
    {
        // The absent-key default comes from AppUtils rather than a literal.
        return defaultPrefs.getBoolean(AppConstants.SETTINGS_FLAG, AppUtils.DEFAULT_SETTINGS_FLAG);
    }
        
    public static boolean isInjectExportFlag()
    {
        // Export flags and toggles are written by ConfigTransfer.applyImportMap; they read true
        // until an import stores a value, and an import whose file lacks the key stores false.
        return prefs.getBoolean(AppConstants.INJECT_EXPORT_FLAG, true);
    }

    public static boolean isInjectExportToggle()
    {
        return prefs.getBoolean(AppConstants.INJECT_EXPORT_TOGGLE, true);
    }
    
    public static boolean isSshServerLocked()
    {
        // Reads the key that imports set as the SSH export flag; false until an imported file sets
        // it.
        return prefs.getBoolean(AppConstants.SSH_EXPORT_FLAG, false);
    }
    
    public static boolean isSshAccountLocked()
    {
        return prefs.getBoolean(AppConstants.SSH_EXPORT_TOGGLE, false);
    }
    
    public static String getConfigMessage() {
        return prefs.getString(AppConstants.CONFIG_MESSAGE, "");
    }

    public static String getSshHost() {
        return prefs.getString("SSH_HOST", "203.0.113.10");
    }

    public static int getSshPort()
    {
        String string = prefs.getString("SSH_PORT", "8080");
        // An absent key yields "8080", but an empty stored string parses as 22.
        return Integer.parseInt(((string.equals("")) ? "22" : string));
    }

    public static String getSshUsername() {
        return prefs.getString("SSH_USERNAME", "");
    }

    public static String getSshPassword() {
        return prefs.getString("SSH_PASSWORD", "");
    }

    public static boolean isSshReconnect() {
        return prefs.getBoolean("SSH_RECONNECT", true);
    }

    public static boolean isSshCompression()
    {
        return prefs.getBoolean("SSH_COMPRESSION", false);
    }

    public static String getSshPinger() {
        return prefs.getString("SSH_PINGER", "clients3.google.com");
    }

    public static int getSshSocksPort()
    {
        String string = prefs.getString("SSH_SOCKS", "1080");
        return Integer.parseInt(((string.equals("")) ? "1080" : string));
    }

    public static int getSshTimeout()
    {
        String string = prefs.getString("SSH_TIMEOUT", "10");
        // An empty stored value gives 0, unlike the absent-key default of 10.
        return Integer.parseInt(((string.equals("")) ? "0" : string));
    }

    public static boolean isSshSound()
    {
        return prefs.getBoolean("SSH_SOUND", true);
    }
    
    public static String getSshForwarder() {
        return prefs.getString("SSH_FORWARDER", "2");
    }

    public static String getSshUdpgw() {
        return prefs.getString("SSH_UDPGW", "7300");
    }

    public static boolean isSshDns()
    {
        return prefs.getBoolean("SSH_DNS", false);
    }

    public static boolean isSshEnableDns() {
        return prefs.getBoolean("SSH_ENABLE_DNS", false);
    }

    public static String getSshPrimaryDns() {
        return prefs.getString("SSH_PRIMARY_DNS", "1.1.1.1");
    }

    public static String getSshSecondaryDns() {
        return prefs.getString("SSH_SECONDARY_DNS", "1.0.0.1");
    }

    public static boolean isPremiumEnabled()
    {
        return prefs.getBoolean(AppConstants.PREMIUM_ENABLED, false);
    }

    public static void setPremiumEnabled(boolean premiumEnabled)
    {
        prefs.edit().putBoolean(AppConstants.PREMIUM_ENABLED, premiumEnabled).apply();
    }

    public static boolean isStatusOkEnabled()
    {
        return prefs.getBoolean(AppConstants.STATUS_OK_ENABLED, false);
    }

    public static void setStatusOkEnabled(boolean statusOkEnabled)
    {
        prefs.edit().putBoolean(AppConstants.STATUS_OK_ENABLED, statusOkEnabled).apply();
    }

    public static boolean isHideLogDetails()
    {
        return prefs.getBoolean(AppConstants.HIDE_LOG_DETAILS, false);
    }

    public static boolean isLocalServerEnabled()
    {
        return prefs.getBoolean(AppConstants.LOCAL_SERVER, false);
    }

    public static boolean isWakelockEnabled()
    {
        return prefs.getBoolean(AppConstants.WAKELOCK, true);
    }
}
