package com.elvilix.jdzc.android.guopan;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int push=0x7f020001;
        public static final int push_small=0x7f020002;
        public static final int qudao_bg=0x7f020003;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
        public static final int ask_exit=0x7f030001;
        public static final int ok=0x7f030002;
    }
}
