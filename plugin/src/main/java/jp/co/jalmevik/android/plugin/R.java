package jp.co.jalmevik.android.plugin;

public final class R {
    public static final class drawable {
        public static int app=0x7f020000;
        public static int ic_launcher=0x7f020001;
        public static int icon=0x7f020002;
    }
    public static final class string {
        public static int app_name=0x7f030004;
        public static int ga_logLevel=0x7f030001;
        public static int ga_sampleFrequency=0x7f030002;
        public static int ga_trackingId=0x7f030000;
        public static int jp_co_jalmevik_android_plugin_activity_MainActivity=0x7f030003;
        public static int network_error_message=0x7f030008;
        public static int network_error_retry_button_title=0x7f030009;
        public static int network_error_title=0x7f030007;
        public static int rooted_error_btn_title=0x7f030006;
        public static int rooted_error_message=0x7f030005;
        public static int time_error_button_retry=0x7f03000d;
        public static int time_error_button_timesetting=0x7f03000c;
        public static int time_error_message=0x7f03000b;
        public static int time_error_title=0x7f03000a;
    }
}
