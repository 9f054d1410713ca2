package com.teldalor.singlechoice;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837814;
        public static final int result_btn_gray_selcetor = 2130838019;
        public static final int result_btn_green_selcetor = 2130838020;
        public static final int result_btn_yellow_selcetor = 2130838021;
        public static final int result_time_bg = 2130838022;
        public static final int singlechoice_back_btn_selector = 2130838054;
        public static final int singlechoice_back_icon_click = 2130838055;
        public static final int singlechoice_back_icon_normal = 2130838056;
        public static final int singlechoice_click = 2130838057;
        public static final int singlechoice_correct_icon = 2130838059;
        public static final int singlechoice_count_selector = 2130838060;
        public static final int singlechoice_dialog_background = 2130838061;
        public static final int singlechoice_error_icon = 2130838063;
        public static final int singlechoice_item_selector = 2130838065;
        public static final int singlechoice_progressbar = 2130838067;
        public static final int singlechoice_result_time_bg = 2130838068;
        public static final int singlechoice_time_bg = 2130838071;
        public static final int singlechoice_tittle_bg = 2130838072;
        public static final int singlechoice_item_icon_normal = 2130838064;
        public static final int singlechoice_correct = 2130838058;
        public static final int singlechoice_error = 2130838062;
        public static final int singlechoice_select_correct = 2130838069;
        public static final int singlechoice_select_error = 2130838070;
        public static final int singlechoice_normal = 2130838066;
    }

    public static final class id {
        public static final int dialog_text = 2131493337;
        public static final int grammar_answer_list = 2131493033;
        public static final int grammar_back_btn = 2131493028;
        public static final int grammar_question = 2131493032;
        public static final int index_tv = 2131493034;
        public static final int linsten_time_tv = 2131493029;
        public static final int listen_correct_count = 2131493030;
        public static final int listen_error_count = 2131493031;
        public static final int listen_resultview = 2131493374;
        public static final int progress_bar = 2131493336;
        public static final int singlechoice_item_icon = 2131493385;
        public static final int singlechoice_item_layout = 2131493384;
        public static final int singlechoice_item_text = 2131493386;
        public static final int grammar_tittle_layout = 2131493027;
        public static final int layout_result = 2131493377;
        public static final int result_layout_bg = 2131493375;
        public static final int result_tv_tittle = 2131493376;
        public static final int result_tv_time = 2131493378;
        public static final int result_text = 2131493379;
        public static final int result_comment = 2131493380;
        public static final int result_retry = 2131493381;
        public static final int result_share = 2131493382;
        public static final int result_exit = 2131493383;
    }

    public static final class layout {
        public static final int activity_main = 2130903069;
        public static final int activity_singlechoice = 2130903070;
        public static final int single_result = 2130903182;
        public static final int single_result_act = 2130903183;
        public static final int singlechoice_item = 2130903184;
        public static final int singlechoice_progress_dialog = 2130903185;
    }

    public static final class raw {
        public static final int click = 2131099654;
        public static final int failure = 2131099656;
        public static final int game_match_ok = 2131099657;
        public static final int get_achievement = 2131099658;
        public static final int result_wrong_random_2 = 2131099666;
    }

    public static final class string {
        public static final int action_settings = 2131230722;
        public static final int app_name = 2131230720;
        public static final int hello_world = 2131230721;
        public static final int result_all_right = 2131230863;
        public static final int result_has_error = 2131230864;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int dialog_no_background = 2131361806;
    }
}
