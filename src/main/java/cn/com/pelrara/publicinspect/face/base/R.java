package cn.com.pelrara.publicinspect.face.base;

public final class R {
    public static final class color {
        public static final int baseface_progress_start = 2131034191;
        public static final int default_text_color = 2131034218;
        public static final int default_text_color20 = 2131034219;
        public static final int g_big_btn_white_pressed = 2131034241;
        public static final int g_black = 2131034242;
        public static final int g_blue_dark = 2131034246;
        public static final int g_deep_transparent = 2131034250;
        public static final int g_half_transparent = 2131034251;
        public static final int g_transparent = 2131034252;
        public static final int g_transparent_36 = 2131034253;
        public static final int g_white = 2131034254;
    }

    public static final class id {
        public static final int liveness_bottom_tips = 2131230947;
        public static final int liveness_close = 2131230948;
        public static final int liveness_close_text = 2131230949;
        public static final int liveness_mask = 2131230951;
        public static final int liveness_tips_in_round = 2131230952;
        public static final int liveness_top_tips = 2131230953;
        public static final int liveness_username = 2131230954;
    }

    public static final class string {
        public static final int baseface_blink_eyes = 2131623981;
        public static final int baseface_detect_face_in = 2131623982;
        public static final int baseface_detect_head_down = 2131623983;
        public static final int baseface_detect_head_left = 2131623984;
        public static final int baseface_detect_head_right = 2131623985;
        public static final int baseface_detect_head_up = 2131623986;
        public static final int baseface_detect_keep = 2131623987;
        public static final int baseface_detect_low_light = 2131623988;
        public static final int baseface_detect_no_face = 2131623989;
        public static final int baseface_detect_occ_face = 2131623990;
        public static final int baseface_detect_standard = 2131623991;
        public static final int baseface_detect_timeout = 2131623992;
        public static final int baseface_detect_zoom_in = 2131623993;
        public static final int baseface_detect_zoom_out = 2131623994;
        public static final int baseface_hint = 2131623995;
        public static final int baseface_image_save_failed = 2131623996;
        public static final int baseface_liveness_eye = 2131623997;
        public static final int baseface_liveness_eye_left = 2131623998;
        public static final int baseface_liveness_eye_right = 2131623999;
        public static final int baseface_liveness_good = 2131624000;
        public static final int baseface_liveness_head_down = 2131624001;
        public static final int baseface_liveness_head_left = 2131624002;
        public static final int baseface_liveness_head_left_right = 2131624003;
        public static final int baseface_liveness_head_right = 2131624004;
        public static final int baseface_liveness_head_up = 2131624005;
        public static final int baseface_liveness_mouth = 2131624006;
        public static final int baseface_loading_models = 2131624007;
        public static final int baseface_miss_camera_permission = 2131624008;
        public static final int baseface_not_use_fake_media = 2131624009;
        public static final int baseface_re_register = 2131624010;
        public static final int baseface_recognize_face_register = 2131624011;
        public static final int baseface_recognize_face_to_login = 2131624012;
        public static final int baseface_recognize_face_to_login_settings = 2131624013;
        public static final int baseface_recognize_face_verify = 2131624014;
        public static final int baseface_register_failed = 2131624015;
        public static final int baseface_register_success = 2131624016;
        public static final int baseface_registering = 2131624017;
        public static final int baseface_remove_mask = 2131624018;
        public static final int baseface_timeout = 2131624019;
        public static final int face_btn_cancel = 2131624039;
        public static final int face_btn_dialog_no_permission = 2131624040;
        public static final int face_g_done = 2131624041;
        public static final int face_g_try_again = 2131624042;
        public static final int face_goto_grant_permission = 2131624043;
        public static final int face_permission_request_message = 2131624044;
        public static final int face_permission_request_title = 2131624045;
        public static final int g_button_negative = 2131624047;
        public static final int g_close = 2131624048;
    }

}
