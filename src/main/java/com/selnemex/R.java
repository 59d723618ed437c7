package com.selnemex;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f06004f;
        public static final int activity_vertical_margin=0x7f060050;
    }
    public static final class drawable {
        public static final int pubnative_btn_learn_more=0x7f0701d8;
        public static final int pubnative_btn_mute=0x7f0701d9;
        public static final int pubnative_btn_unmute=0x7f0701da;
        public static final int pubnative_circular_progress=0x7f0701db;
        public static final int pubnative_rounded_shape=0x7f0701dc;
        public static final int pubnative_rounded_shape_gray=0x7f0701dd;
        public static final int play=0x7f0701d6;
        public static final int custom_progressbar=0x7f07008a;
    }
    public static final class id {
        public static final int banner=0x7f09002b;
        public static final int count_down=0x7f090064;
        public static final int loader=0x7f090113;
        public static final int loader_progress=0x7f090114;
        public static final int loader_text=0x7f090115;
        public static final int mute=0x7f09015a;
        public static final int open=0x7f09016a;
        public static final int play=0x7f090175;
        public static final int surface=0x7f0901bf;
        public static final int skip=0x7f0901a5;
        public static final int player=0x7f090176;
        public static final int view_progress_bar=0x7f090284;
        public static final int view_progress_text=0x7f090285;
    }
    public static final class layout {
        public static final int pubnative_player=0x7f0c0066;
        public static final int pubnative_player_count_down=0x7f0c0067;
        public static final int selnemex_player=0x7f0c0037;
    }
    public static final class string {
        public static final int action_settings=0x7f0f001f;
    }
}
