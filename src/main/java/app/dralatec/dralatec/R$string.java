package app.dralatec.dralatec;

/** @noinspection all*/
public final class R$string {
    public static int com_crashlytics_android_build_id = 0x7f12006c;
    public static int facebook_app_id = 0x7f1200c6;
    public static int facebook_client_token = 0x7f1200c7;
    public static int gcm_defaultSenderId = 0x7f1200cc;
    public static int google_api_key = 0x7f1200cd;
    public static int google_app_id = 0x7f1200ce;
    public static int google_crash_reporting_api_key = 0x7f1200cf;
    public static int google_storage_bucket = 0x7f1200d0;
    public static int project_id = 0x7f12018a;

    private R$string() {}
}
