package com.arcsoft.hrme;

public final class R {
    public static final class color {
        public static final int bright_foreground_dark=0x7f0a0002;
        public static final int translucent_dark=0x7f0a0000;
        public static final int translucenter_dark=0x7f0a0001;
    }
    public static final class drawable {
        public static final int icon=0x7f02009d;
        public static final int unknown_book=0x7f0201b6;
    }
    public static final class id {
        public static final int cover=0x7f080057;
        public static final int message=0x7f080056;
    }
    public static final class layout {
        public static final int book_notification=0x7f030005;
        public static final int main=0x7f03002f;
    }
    public static final class raw {
        public static final int dlna_icon_larger_j=0x7f060001;
        public static final int dlna_icon_larger_p=0x7f060002;
        public static final int dlna_icon_small_j=0x7f060003;
        public static final int dlna_icon_small_p=0x7f060004;
        public static final int eula=0x7f060005;
        public static final int meta_music_playlist=0x7f060006;
        public static final int meta_photo_slideshow=0x7f060007;
        public static final int p2pconfig=0x7f060008;
    }
    public static final class string {
        public static final int app_name=0x7f090001;
        public static final int hello=0x7f090000;
        public static final int success_book_not_found=0x7f090002;
    }
}
