package com.daldavel.apponly_lib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int flappyfish2=0x7f02001f;
        public static final int goldminer=0x7f020020;
        public static final int ic_launcher=0x7f020021;
        public static final int linkdots=0x7f020027;
        public static final int no=0x7f020028;
        public static final int play=0x7f020029;
        public static final int popstar=0x7f02002a;
        public static final int radicalfish=0x7f02002d;
        public static final int yes=0x7f02002e;
        public static final int yesorno=0x7f02002f;
    }
    public static final class layout {
        public static final int apogames=0x7f030000;
    }
    public static final class string {
        public static final int app_no_update_desc=0x7f060031;
        public static final int app_update_button_later=0x7f06002f;
        public static final int app_update_button_ok=0x7f060030;
        public static final int app_update_button_update=0x7f06002e;
        public static final int app_update_desc=0x7f06002d;
        public static final int app_update_title=0x7f06002c;
    }
    public static final class style {
        public static final int APOGameListDialog=0x7f050005;
    }
    public static final class id {
        public static final int adimage=0x7f070020;
        public static final int button_no=0x7f070021;
        public static final int button_play=0x7f070022;
        public static final int button_yes=0x7f070023;
    }
}
