package com.galdatec.fieldandroid.remote;

/** Automatically generated file. Do not modify! */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02003f;
    }
    public static final class id {
        public static final int btn=0x7f0b0086;
        public static final int menu_settings=0x7f0b00f5;
    }
    public static final class layout {
        public static final int activity_main=0x7f030003;
    }
    public static final class menu {
        public static final int activity_main=0x7f0d0000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int menu_settings=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
