package app.dralatec.dralatec;

/** @noinspection all*/
public final class R {
    public static final class array {
        public static int logcat_filter_list = 0x7f030000;

        private array() {}
    }

    public static final class drawable {
        public static int background = 0x7f08007d;
        public static int ic_xvpn = 0x7f080177;
        public static int launch_background = 0x7f080179;
        public static int splash_icon = 0x7f080398;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_background = 0x7f0f0001;
        public static int ic_launcher_foreground = 0x7f0f0002;
        public static int ic_launcher_round = 0x7f0f0003;

        private mipmap() {}
    }

    public static final class string {
        public static int com_crashlytics_android_build_id = 0x7f12006c;
        public static int facebook_app_id = 0x7f1200c6;
        public static int facebook_client_token = 0x7f1200c7;
        public static int gcm_defaultSenderId = 0x7f1200cc;
        public static int google_api_key = 0x7f1200cd;
        public static int google_app_id = 0x7f1200ce;
        public static int google_crash_reporting_api_key = 0x7f1200cf;
        public static int google_storage_bucket = 0x7f1200d0;
        public static int project_id = 0x7f12018a;

        private string() {}
    }

    public static final class style {
        public static int _LaunchTheme = 0x7f130533;

        private style() {}
    }

    private R() {}
}
