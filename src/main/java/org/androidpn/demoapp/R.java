package org.androidpn.demoapp;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020040;
        public static final int notification=0x7f020071;
        public static final int progressdialog_login_bg=0x7f020076;
    }
    public static final class id {
        public static final int btn=0x7f0b0086;
        public static final int btn_settings=0x7f0b0085;
        public static final int ok_button=0x7f0b005f;
        public static final int tv_message=0x7f0b005e;
        public static final int tv_title=0x7f0b005d;
    }
    public static final class layout {
        public static final int dialog_layout=0x7f030011;
        public static final int dialog_layout_s=0x7f030012;
        public static final int main=0x7f03002c;
    }
    public static final class raw {
        public static final int androidpn=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello=0x7f060003;
        public static final int message=0x7f060008;
        public static final int ok=0x7f060006;
        public static final int out=0x7f060005;
        public static final int settings=0x7f060004;
        public static final int title=0x7f060007;
    }
}
