/*
 * Static helpers: a flag for the executable type the platform needs, a pending intent that brings
 * the main activity back, masking of host text for the log, and an IPv4 syntax check.
 */
package kpn.soft.dev.kpntunnel.prefs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import kpn.soft.dev.kpntunnel.activities.MainActivity;

public class AppUtils {

    public static final boolean DEFAULT_SETTINGS_FLAG = false;

    // Android 5.0 and later only run position independent executables
    public static final boolean pie = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    // Hides every letter and digit of a host for the log
    public static String mask(String text) {
        return text.replaceAll("[^.:]", "*");
    }

    public static boolean isValidIpv4(String text) {
        if (text == null || !text.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : text.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
