package com.arcsoft.homelink;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int icon=0x7f02009d;
    }
    public static final class layout {
        public static final int main=0x7f03002f;
    }
    public static final class string {
        public static final int hello=0x7f090000;
        public static final int app_name=0x7f090001;
    }
    public static final class raw {
        public static final int eula=0x7f060005;
        public static final int p2pconfig=0x7f060008;
    }
}
