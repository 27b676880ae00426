package kpn.soft.dev.kpntunnel.prefs;

public class AppConstants {

    // Stored settings keys
    public static final String PAYLOAD = "PAYLOAD";
    public static final String PROXY_ADDRESS = "PROXY_ADDRESS";
    public static final String LOCAL_PORT = "LOCAL_PORT";
    public static final String LOCAL_BUFFER_SIZE = "LOCAL_BUFFER_SIZE";
    public static final String MAX_PACKET_SIZE = "MAX_PACKET_SIZE";
    public static final String INJECT_PRIVATE_FLAG = "INJECT_PRIVATE_FLAG";
    public static final String INJECT_PRIVATE_TOGGLE = "INJECT_PRIVATE_TOGGLE";
    public static final String INJECT_SHARED_FLAG = "INJECT_SHARED_FLAG";
    public static final String INJECT_SHARED_TOGGLE = "INJECT_SHARED_TOGGLE";
    public static final String INJECT_SHARED_SWITCH = "INJECT_SHARED_SWITCH";
    public static final String INJECT_EXPORT_FLAG = "INJECT_EXPORT_FLAG";
    public static final String INJECT_EXPORT_TOGGLE = "INJECT_EXPORT_TOGGLE";
    public static final String SSH_EXPORT_FLAG = "SSH_EXPORT_FLAG";
    public static final String SSH_EXPORT_TOGGLE = "SSH_EXPORT_TOGGLE";
    public static final String CONFIG_MESSAGE = "CONFIG_MESSAGE";
    public static final String EXPORT_NOTE = "EXPORT_NOTE";
    public static final String SETTINGS_FLAG = "SETTINGS_FLAG";
    public static final String PREMIUM_ENABLED = "OPTION_M";
    public static final String STATUS_OK_ENABLED = "OPTION_K";
    public static final String HIDE_LOG_DETAILS = "HIDE_LOG_DETAILS";
    public static final String LOCAL_SERVER = "LOCAL_SERVER";
    public static final String WAKELOCK = "WAKELOCK";

    // Port of the local HTTP proxy (LocalServerThread)
    public static final int LOCAL_SERVER_PORT = 8989;

    // Files installed into /data/data/swit.speed.play/files
    public static final String[] binaries = {"redsocks", "pdnsd"};
    public static final String[] scripts = {"redsocks.sh", "pdnsd.sh"};

    // Opaque tokens handed to KPNCore.parseValidate
    public static final String validationKey = "a0f3Z1kPq7wX2mVb9cR4tY6u";
    public static final String ENCODED_TITLE = "Qm9xN3ZkUjJ6Wk1wTDhq";
    public static final String ENCODED_SUFFIX = "Yk5wU2h4RzdrUTFm";
    public static final String VERSION = "dFg5Mkw0cVo3";
    public static final String KEY = "WnA4bUs2dlIx";
}
