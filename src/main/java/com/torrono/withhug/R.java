package com.torrono.withhug;

public final class R {
    public static final class attr {
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f040000;
        public static int activity_vertical_margin = 0x7f040001;
    }

    public static final class drawable {
        public static int bg_black = 0x7f020000;
        public static int bg_title_bfc4ca = 0x7f020001;
        public static int bg_white_f2f0f5 = 0x7f020002;
        public static int btn_cancel = 0x7f020003;
        public static int btn_end = 0x7f020004;
        public static int btn_end2 = 0x7f020005;
        public static int check_1d = 0x7f020006;
        public static int check_1d_on = 0x7f020007;
        public static int check_box = 0x7f020008;
        public static int d1_bg = 0x7f020009;
        public static int xml_border2 = 0x7f02000a;
        public static int xml_border4 = 0x7f02000b;
        public static int xml_border5 = 0x7f02000c;
    }

    public static final class id {
        public static int cancelBtn = 0x7f070006;
        public static int closeBtn = 0x7f070003;
        public static int closeChkBox = 0x7f070001;
        public static int closeTv = 0x7f070002;
        public static int gameImg = 0x7f070005;
        public static int mainImage = 0x7f070000;
        public static int okBtn = 0x7f070007;
        public static int titleTv = 0x7f070004;
    }

    public static final class layout {
        public static int banner = 0x7f030000;
        public static int ending_dialog = 0x7f030001;
    }

    public static final class string {
        public static int close = 0x7f050001;
        public static int game_close = 0x7f050003;
        public static int title = 0x7f050000;
        public static int today_close = 0x7f050002;
    }

    public static final class style {
        public static int AppBaseTheme = 0x7f060000;
        public static int AppTheme = 0x7f060001;
    }
}
