// Stand-in for the app's native library (libKPNCore); the native code can't be had here. It decodes nothing.
package kpn.soft.dev.kpntunnel.natives;

public class KPNCore {

    /** Hands its argument back unchanged. */
    public static String parseValidate(String value) {
        return value;
    }

    /** Password of the older config files. */
    public static String secretkey301() {
        return "stand-in config key 301";
    }

    /** Password of the config files written now. */
    public static String secretkey303() {
        return "stand-in config key 303";
    }
}
