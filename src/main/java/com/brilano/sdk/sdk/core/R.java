package com.brilano.sdk.sdk.core;

public final class R {

    private R() {
    }

    public static final class color {

        public static int brilano_color_40000000 = 2131100725;

        public static int brilano_color_73000000 = 2131100726;

        public static int brilano_color_99000000 = 2131100727;

        public static int brilano_color_999999 = 2131100728;

        public static int brilano_color__confirm_dialog_continue = 2131100729;

        public static int brilano_color_cccccc = 2131100730;

        public static int brilano_color_confirm_dialog_line = 2131100731;

        public static int brilano_color_cta_text = 2131100732;

        public static int brilano_color_d9ffffff = 2131100733;

        public static int brilano_color_ff000000 = 2131100734;

        public static int brilano_color_red_packet_glod = 2131100735;

        public static int brilano_color_red_packet_glod2 = 2131100736;

        public static int brilano_color_reload_button = 2131100737;

        public static int brilano_color_spread = 2131100738;

        public static int brilano_dailog_background_color = 2131100739;

        public static int brilano_splash_background_color = 2131100758;

        public static int brilano_splash_cta_color_single = 2131100759;

        private color() {
        }
    }

    public static final class drawable {

        public static int brilano_browser_close_icon = 2131231522;

        public static int brilano_core_blue_corner_button_bg = 2131231526;

        public static int brilano_core_icon_close = 2131231527;

        public static int brilano_core_loading = 2131231528;

        public static int brilano_core_warn_icon = 2131231529;

        public static int brilano_interstitial_loading_default = 2131231612;

        public static int brilano_myoffer_ad_logo_default = 2131231613;

        public static int brilano_myoffer_arrow_down_v2 = 2131231614;

        public static int brilano_myoffer_base_close_icon = 2131231615;

        public static int brilano_myoffer_bg_banner = 2131231616;

        public static int brilano_myoffer_bg_banner_native = 2131231617;

        public static int brilano_myoffer_bg_btn_cta_banner_radius_24 = 2131231618;

        public static int brilano_myoffer_bg_circle_white = 2131231619;

        public static int brilano_myoffer_bg_feedback_button = 2131231620;

        public static int brilano_myoffer_bg_shake_thumb_hint = 2131231621;

        public static int brilano_myoffer_close_icon = 2131231622;

        public static int brilano_myoffer_feedback_icon = 2131231623;

        public static int brilano_myoffer_finger_white_v1 = 2131231624;

        public static int brilano_myoffer_half_screen_bg_feedback_normal = 2131231625;

        public static int brilano_myoffer_half_screen_bg_feedback_pressed = 2131231626;

        public static int brilano_myoffer_invalid_button_shape = 2131231627;

        public static int brilano_myoffer_left_white_arrow = 2131231628;

        public static int brilano_myoffer_native_bg_desc = 2131231629;

        public static int brilano_myoffer_panel_textview_banner = 2131231630;

        public static int brilano_myoffer_shake_icon = 2131231631;

        public static int brilano_myoffer_splash_ad_label_bg = 2131231632;

        public static int brilano_myoffer_splash_bg_info = 2131231633;

        public static int brilano_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131231634;

        public static int brilano_myoffer_splash_bg_skip = 2131231635;

        public static int brilano_myoffer_video_mute_icon = 2131231636;

        public static int brilano_myoffer_video_mute_v2 = 2131231637;

        public static int brilano_myoffer_video_no_mute_v2 = 2131231638;

        public static int brilano_player_view_placeholder_icon = 2131231639;

        private drawable() {
        }
    }

    public static final class dimen {

        public static int brilano_myoffer_ad_choice_margin_bottom = 2131166731;

        public static int brilano_myoffer_ad_choice_margin_right = 2131166732;

        public static int brilano_myoffer_ad_choice_margin_right_media_view = 2131166733;

        public static int brilano_myoffer_banner_ad_logo_height = 2131166734;

        public static int brilano_myoffer_banner_ad_logo_height_l = 2131166735;

        public static int brilano_myoffer_banner_ad_logo_height_s = 2131166736;

        public static int brilano_myoffer_banner_ad_logo_height_xs = 2131166737;

        public static int brilano_myoffer_banner_ad_logo_width = 2131166738;

        public static int brilano_myoffer_banner_ad_logo_width_l = 2131166739;

        public static int brilano_myoffer_banner_ad_logo_width_s = 2131166740;

        public static int brilano_myoffer_banner_ad_logo_width_xs = 2131166741;

        public static int brilano_myoffer_half_screen_button_size = 2131166742;

        public static int brilano_myoffer_half_screen_desc_size_landscape = 2131166743;

        public static int brilano_myoffer_half_screen_desc_size_portrait = 2131166744;

        public static int brilano_myoffer_half_screen_feedback_button_padding_left_right = 2131166745;

        public static int brilano_myoffer_half_screen_feedback_button_padding_top_bottom = 2131166746;

        public static int brilano_myoffer_half_screen_icon_size = 2131166747;

        public static int brilano_myoffer_half_screen_title_size_landscape = 2131166748;

        public static int brilano_myoffer_half_screen_title_size_portrait = 2131166749;

        public static int brilano_myoffer_landscape_banner_cta_max_width = 2131166750;

        public static int brilano_myoffer_landscape_banner_cta_padding_horizontal = 2131166751;

        public static int brilano_myoffer_normal_ad_logo_height = 2131166752;

        public static int brilano_myoffer_normal_ad_logo_width = 2131166753;

        public static int brilano_myoffer_panel_text_size_large = 2131166754;

        public static int brilano_myoffer_panel_text_size_middle = 2131166755;

        public static int brilano_myoffer_panel_text_size_small = 2131166756;

        public static int brilano_myoffer_splash_cta_height = 2131166757;

        public static int brilano_myoffer_splash_cta_padding_horizontal = 2131166758;

        public static int brilano_myoffer_splash_cta_padding_horizontal_v2 = 2131166759;

        public static int brilano_myoffer_splash_cta_text_size = 2131166760;

        public static int brilano_myoffer_spread_max_distance_large = 2131166761;

        public static int brilano_myoffer_spread_max_distance_normal = 2131166762;

        public static int brilano_myoffer_template_margin_bottom = 2131166763;

        public static int brilano_myoffer_template_margin_white = 2131166764;

        private dimen() {
        }
    }

    public static final class string {

        public static int brilano_adx_sdk_check_tips_confirm = 2131886675;

        public static int brilano_adx_sdk_check_tips_miss_adapter = 2131886676;

        public static int brilano_adx_sdk_check_tips_miss_sdk = 2131886677;

        public static int brilano_adx_sdk_check_tips_title = 2131886678;

        public static int brilano_basead_ad_text = 2131886679;

        public static int brilano_click_to_get_reward = 2131886680;

        public static int brilano_interstitial_text_loading_default = 2131886869;

        public static int brilano_interstitial_text_next_play = 2131886870;

        public static int brilano_location_allow = 2131886871;

        public static int brilano_location_ask_title = 2131886872;

        public static int brilano_location_deny = 2131886873;

        public static int brilano_myoffer_cta_install_now = 2131886874;

        public static int brilano_myoffer_cta_learn_more = 2131886875;

        public static int brilano_myoffer_panel_funtion = 2131886876;

        public static int brilano_myoffer_panel_permission = 2131886877;

        public static int brilano_myoffer_panel_privacy = 2131886878;

        public static int brilano_myoffer_panel_version = 2131886879;

        public static int brilano_myoffer_shake_full_title = 2131886880;

        public static int brilano_myoffer_shake_full_title_download_type = 2131886881;

        public static int brilano_myoffer_splash_skip_text = 2131886882;

        public static int brilano_reward_in_close = 2131886883;

        public static int brilano_reward_none_for_click = 2131886884;

        public static int brilano_splash_ad_container_error = 2131886885;

        public static int brilano_splash_mix_inter_will_close = 2131886886;

        public static int brilano_web_download_file_cancel = 2131886887;

        public static int brilano_web_download_file_confirm = 2131886888;

        public static int brilano_web_download_file_confirm_title = 2131886889;

        public static int brilano_web_land_page_dialog_stay = 2131886890;

        public static int brilano_web_land_page_dialog_title = 2131886891;

        public static int brilano_web_land_page_dialog_yes = 2131886892;

        public static int brilano_web_load_fail_hint = 2131886893;

        public static int brilano_web_load_fail_refresh = 2131886894;

        private string() {
        }
    }

    public static final class layout {

        public static int brilano_base_myoffer_media_ad_view = 2131558915;

        public static int brilano_interstitial_loading_layout = 2131558946;

        public static int brilano_myoffer_banner_ad_layout_template = 2131558947;

        public static int brilano_myoffer_banner_native_ad_layout_300x250 = 2131558948;

        public static int brilano_myoffer_banner_native_ad_layout_320x50 = 2131558949;

        public static int brilano_myoffer_banner_native_ad_layout_320x90 = 2131558950;

        public static int brilano_myoffer_banner_native_ad_layout_728x90 = 2131558951;

        public static int brilano_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131558952;

        public static int brilano_myoffer_feedback_button = 2131558953;

        public static int brilano_myoffer_half_screen_empty_info = 2131558954;

        public static int brilano_myoffer_half_screen_horizontal = 2131558955;

        public static int brilano_myoffer_half_screen_vertical = 2131558956;

        public static int brilano_myoffer_include_4_element = 2131558957;

        public static int brilano_myoffer_include_4_element_banner = 2131558958;

        public static int brilano_myoffer_include_4_element_with_feedback = 2131558959;

        public static int brilano_myoffer_include_guide2click_container = 2131558960;

        public static int brilano_myoffer_include_guide2click_mask = 2131558961;

        public static int brilano_myoffer_include_invalid_button = 2131558962;

        public static int brilano_myoffer_include_splash_ad_layout_ad_label = 2131558963;

        public static int brilano_myoffer_include_splash_ad_layout_skip_area = 2131558964;

        public static int brilano_myoffer_media_ad_view = 2131558965;

        public static int brilano_myoffer_panel_view_bottom_banner = 2131558966;

        public static int brilano_myoffer_panel_view_bottom_banner_without_icon = 2131558967;

        public static int brilano_myoffer_panel_view_empty_info = 2131558968;

        public static int brilano_myoffer_panel_view_endcard_horizontal_portrait = 2131558969;

        public static int brilano_myoffer_panel_view_endcard_landscape = 2131558970;

        public static int brilano_myoffer_panel_view_endcard_landscape_without_icon = 2131558971;

        public static int brilano_myoffer_panel_view_endcard_portrait_without_icon = 2131558972;

        public static int brilano_myoffer_panel_view_endcard_vertical_portrait = 2131558973;

        public static int brilano_myoffer_panel_view_full_screen_empty_info = 2131558974;

        public static int brilano_myoffer_panel_view_horizontal = 2131558975;

        public static int brilano_myoffer_panel_view_horizontal_without_icon = 2131558976;

        public static int brilano_myoffer_panel_view_letter = 2131558977;

        public static int brilano_myoffer_panel_view_vertical = 2131558978;

        public static int brilano_myoffer_panel_view_vertical_without_icon = 2131558979;

        public static int brilano_myoffer_simple_guide_to_click_cta = 2131558980;

        public static int brilano_myoffer_splash_ad_layout_asseblem_vertical_land = 2131558981;

        public static int brilano_myoffer_splash_ad_layout_asseblem_vertical_port = 2131558982;

        public static int brilano_myoffer_template_left_image = 2131558983;

        public static int brilano_myoffer_template_left_text = 2131558984;

        public static int brilano_myoffer_template_text_float = 2131558985;

        public static int brilano_myoffer_template_top_image = 2131558986;

        public static int brilano_myoffer_template_top_text = 2131558987;

        public static int brilano_myoffer_thirdparty_full_screen = 2131558988;

        public static int brilano_privace_policy_layout = 2131558989;

        public static int brilano_web_load_fail_refresh = 2131558990;

        private layout() {
        }
    }

    public static final class style {

        public static int brilano_myoffer_banner_privacy_text_style = 2131952976;

        public static int brilano_myoffer_half_screen = 2131952977;

        public static int brilano_myoffer_half_screen_fit_by_o = 2131952978;

        public static int brilano_myoffer_single_line = 2131952979;

        public static int brilano_myoffer_single_line_nofontpadding = 2131952980;

        public static int brilano_style_full_screen_translucent_dialog = 2131952981;

        public static int brilano_system_dialog = 2131952982;

        private style() {
        }
    }

    public static final class id {

        public static int brilano_base_media_ad_close = 2131363050;

        public static int brilano_base_media_view_content = 2131363051;

        public static int brilano_gdpr_btn_area = 2131363148;

        public static int brilano_interstitial_iv_loading = 2131363149;

        public static int brilano_interstitial_tv_loading = 2131363150;

        public static int brilano_ll_title_desc = 2131363151;

        public static int brilano_myoffer_ad_lable = 2131363152;

        public static int brilano_myoffer_ad_local_logo = 2131363153;

        public static int brilano_myoffer_ad_logo = 2131363154;

        public static int brilano_myoffer_ad_logo_container = 2131363155;

        public static int brilano_myoffer_banner_ad_desc = 2131363156;

        public static int brilano_myoffer_banner_ad_from = 2131363157;

        public static int brilano_myoffer_banner_ad_install_btn = 2131363158;

        public static int brilano_myoffer_banner_ad_logo_container = 2131363159;

        public static int brilano_myoffer_banner_ad_title = 2131363160;

        public static int brilano_myoffer_banner_center_line = 2131363161;

        public static int brilano_myoffer_banner_center_line2 = 2131363162;

        public static int brilano_myoffer_banner_close = 2131363163;

        public static int brilano_myoffer_banner_desc = 2131363164;

        public static int brilano_myoffer_banner_icon = 2131363165;

        public static int brilano_myoffer_banner_icon_container = 2131363166;

        public static int brilano_myoffer_banner_root = 2131363167;

        public static int brilano_myoffer_banner_self_ad_logo = 2131363168;

        public static int brilano_myoffer_banner_self_ad_logo_label = 2131363169;

        public static int brilano_myoffer_banner_template_view = 2131363170;

        public static int brilano_myoffer_banner_view_id = 2131363171;

        public static int brilano_myoffer_btn_close_id = 2131363172;

        public static int brilano_myoffer_btn_close_shade_id = 2131363173;

        public static int brilano_myoffer_btn_mute_id = 2131363174;

        public static int brilano_myoffer_button_group = 2131363175;

        public static int brilano_myoffer_center_line1 = 2131363176;

        public static int brilano_myoffer_center_line2 = 2131363177;

        public static int brilano_myoffer_count_down_view_id = 2131363178;

        public static int brilano_myoffer_feedback_ll_id = 2131363179;

        public static int brilano_myoffer_fl_invalid_btn = 2131363180;

        public static int brilano_myoffer_four_element_container = 2131363181;

        public static int brilano_myoffer_four_element_container_subinfo = 2131363182;

        public static int brilano_myoffer_function_manage = 2131363183;

        public static int brilano_myoffer_guide2click_container = 2131363184;

        public static int brilano_myoffer_guide2click_mask = 2131363185;

        public static int brilano_myoffer_guide_to_click_finger = 2131363186;

        public static int brilano_myoffer_include_4_element = 2131363187;

        public static int brilano_myoffer_invalid_btn = 2131363188;

        public static int brilano_myoffer_iv_banner_icon = 2131363189;

        public static int brilano_myoffer_ll_ad_mute = 2131363190;

        public static int brilano_myoffer_ll_title_desc_container = 2131363191;

        public static int brilano_myoffer_ll_top_content = 2131363192;

        public static int brilano_myoffer_main_resouce_container = 2131363193;

        public static int brilano_myoffer_media_ad_bg_blur = 2131363194;

        public static int brilano_myoffer_media_ad_container = 2131363195;

        public static int brilano_myoffer_media_ad_cta = 2131363196;

        public static int brilano_myoffer_media_ad_cta_container = 2131363197;

        public static int brilano_myoffer_media_ad_icon = 2131363198;

        public static int brilano_myoffer_media_ad_main_image = 2131363199;

        public static int brilano_myoffer_media_ad_main_image_container = 2131363200;

        public static int brilano_myoffer_panel_cta_layout = 2131363201;

        public static int brilano_myoffer_panel_view_blank = 2131363202;

        public static int brilano_myoffer_permission_manage = 2131363203;

        public static int brilano_myoffer_player_view_cover_icon_id = 2131363204;

        public static int brilano_myoffer_player_view_cover_img_id = 2131363205;

        public static int brilano_myoffer_player_view_id = 2131363206;

        public static int brilano_myoffer_player_view_progress_bar_id = 2131363207;

        public static int brilano_myoffer_privacy_agreement = 2131363208;

        public static int brilano_myoffer_publisher_name = 2131363209;

        public static int brilano_myoffer_rl = 2131363210;

        public static int brilano_myoffer_rl_root = 2131363211;

        public static int brilano_myoffer_rl_title = 2131363212;

        public static int brilano_myoffer_splash_ad_bottom_container = 2131363213;

        public static int brilano_myoffer_splash_ad_content_image_area = 2131363214;

        public static int brilano_myoffer_splash_ad_cta_layout = 2131363215;

        public static int brilano_myoffer_splash_ad_lable = 2131363216;

        public static int brilano_myoffer_splash_ad_lable_area = 2131363217;

        public static int brilano_myoffer_splash_ad_title = 2131363218;

        public static int brilano_myoffer_splash_bg = 2131363219;

        public static int brilano_myoffer_splash_desc = 2131363220;

        public static int brilano_myoffer_splash_icon = 2131363221;

        public static int brilano_myoffer_splash_skip = 2131363222;

        public static int brilano_myoffer_splash_skip_area = 2131363223;

        public static int brilano_myoffer_splash_skip_shade_area = 2131363224;

        public static int brilano_myoffer_template_bg_desc = 2131363225;

        public static int brilano_myoffer_title_desc = 2131363226;

        public static int brilano_myoffer_tv_banner_desc = 2131363227;

        public static int brilano_myoffer_tv_banner_title = 2131363228;

        public static int brilano_myoffer_tv_reward_tip = 2131363229;

        public static int brilano_myoffer_version_name = 2131363230;

        public static int brilano_myoffer_wave_anim_image = 2131363231;

        public static int brilano_myoffer_wave_anim_image2 = 2131363232;

        public static int brilano_policy_agree_view = 2131363233;

        public static int brilano_policy_content_view = 2131363234;

        public static int brilano_policy_loading_view = 2131363235;

        public static int brilano_policy_reject_view = 2131363236;

        public static int brilano_policy_webview_area = 2131363237;

        public static int brilano_tips = 2131363238;

        public static int brilano_tips_area = 2131363239;

        public static int brilano_web_load_fail_refresh = 2131363240;

        private id() {
        }
    }
}
