package com.demo.androidutil;

/** Automatically generated file. Do not modify! */
public final class R {
    public static final class array {
        public static final int fileEndingAudio=0x7f080001;
        public static final int fileEndingChm=0x7f08000a;
        public static final int fileEndingExcel=0x7f080007;
        public static final int fileEndingImage=0x7f080000;
        public static final int fileEndingPPT=0x7f080008;
        public static final int fileEndingPackage=0x7f080003;
        public static final int fileEndingPdf=0x7f080009;
        public static final int fileEndingText=0x7f080005;
        public static final int fileEndingVideo=0x7f080002;
        public static final int fileEndingWebText=0x7f080004;
        public static final int fileEndingWord=0x7f080006;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02003f;
    }
    public static final class id {
        public static final int btn1=0x7f0b0024;
        public static final int btn2=0x7f0b0025;
        public static final int btn3=0x7f0b0026;
        public static final int btn4=0x7f0b0027;
        public static final int image=0x7f0b0023;
    }
    public static final class layout {
        public static final int about_fragment=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
