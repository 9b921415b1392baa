package com.cylaro.base;

public final class R {

    public static final class string {
        public static final int I_get_it = 2131755042;
    }

    public static final class dimen {
        public static final int zbase_margin_size = 2131165590;
        public static final int zbase_title_height = 2131165607;
        public static final int zbase_status_bar = 2131165601;
        public static final int zbase_bar_icon_size = 2131165564;
        public static final int zbase_tool_bar = 2131165608;
        public static final int zbase_table_bar = 2131165604;
        public static final int zbase_scene_item_height = 2131165594;
        public static final int zbase_device_item_space = 2131165569;
        public static final int zbase_dialog_height = 2131165570;
        public static final int zbase_switch_height = 2131165602;
        public static final int zbase_switch_width = 2131165603;
        public static final int zbase_dp_226 = 2131165579;
        public static final int zbase_bottom_bar = 2131165566;
        public static final int zbase_dp_150 = 2131165574;
        public static final int zbase_dp_30 = 2131165582;
        public static final int zbase_row_height = 2131165593;
        public static final int zbase_dp_10 = 2131165572;
        public static final int zbase_sizeText_4 = 2131165598;
        public static final int zbase_sizeText_3 = 2131165597;
        public static final int zbase_sizeText_5 = 2131165599;
        public static final int zbase_content_size1 = 2131165568;
        public static final int zbase_min_content_blank = 2131165591;
        public static final int zbase_min_content_space = 2131165592;
        public static final int zbase_dp_180 = 2131165577;
        public static final int zbase_text_margin_left_size = 2131165606;
        public static final int zbase_dp_60 = 2131165589;
        public static final int zbase_dp_3 = 2131165581;
        public static final int zbase_dp_18 = 2131165576;
        public static final int zbase_dp_51 = 2131165587;
        public static final int zbase_dp_50 = 2131165586;
        public static final int zbase_dp_20 = 2131165578;
        public static final int zbase_table_icon_size = 2131165605;
        public static final int zbase_dp_36 = 2131165583;
        public static final int zbase_dp_109 = 2131165573;
        public static final int zbase_dp_45 = 2131165584;
        public static final int zbase_big_button_height = 2131165565;
        public static final int zbase_dp_25 = 2131165580;
        public static final int zbase_dp_17 = 2131165575;
        public static final int zbase_sizeText_2 = 2131165596;
        public static final int zbase_sizeText_1 = 2131165595;
        public static final int zbase_small_button_height = 2131165600;
        public static final int zbase_dp_56 = 2131165588;
        public static final int zbase_dp_1 = 2131165571;
        public static final int zbase_dp_5 = 2131165585;
        public static final int zbase_checkBox_size = 2131165567;
    }

    public static final class drawable {
        public static final int zbase_toolbar_pref = 2131232455;
        public static final int zbase_select = 2131232450;
        public static final int zbase_comment_pref_last = 2131232433;
        public static final int zbase_ic_pref_last_normal = 2131232443;
        public static final int zbase_switch_off = 2131232452;
        public static final int zbase_bg_rounded_rectangle_green = 2131232423;
        public static final int zbase_cancel_button_normal = 2131232427;
        public static final int zbase_switch_on = 2131232453;
        public static final int zbase_confirm_button = 2131232434;
        public static final int zbase_ic_pref_first_normal = 2131232440;
        public static final int zbase_ic_pref_last_pressed = 2131232444;
        public static final int zbase_checkbox_on = 2131232430;
        public static final int zbase_ic_pref_normal = 2131232445;
        public static final int zbase_toolbar_pref_pressed = 2131232457;
        public static final int zbase_confirm_button_normal = 2131232436;
        public static final int zbase_ic_pref_radius = 2131232447;
        public static final int zbase_ic_pref_radius_normal = 2131232448;
        public static final int zbase_cancel_button = 2131232425;
        public static final int zbase_toolbar_pref_normal = 2131232456;
        public static final int zbase_bg_rounded_rectangle_white = 2131232424;
        public static final int zbase_ic_pref_radius_pressed = 2131232449;
        public static final int top_stroke_dialog = 2131232225;
        public static final int camera_failure_pay = 2131231034;
        public static final int zbase_ic_pref = 2131232438;
        public static final int zbase_cancel_button_disable = 2131232426;
        public static final int zbase_cancel_button_pressed = 2131232428;
        public static final int zbase_shape = 2131232451;
        public static final int zbase_switch_togglebutton = 2131232454;
        public static final int zbase_checkbox_off = 2131232429;
        public static final int zbase_confirm_button_pressed = 2131232437;
        public static final int zbase_comment_last_pressed = 2131232432;
        public static final int zbase_bg_rounded_rectangle_blue = 2131232422;
        public static final int zbase_ic_pref_pressed = 2131232446;
        public static final int zbase_confirm_button_disable = 2131232435;
        public static final int zbase_ic_pref_first_pressed = 2131232441;
        public static final int camera_failure_success = 2131231035;
        public static final int zbase_ic_pref_first = 2131232439;
        public static final int zbase_comment_last_normal = 2131232431;
        public static final int bottom_stroke_dialog = 2131230975;
        public static final int zbase_ic_pref_last = 2131232442;
    }

    public static final class color {
        public static final int zbase_score_color_text = 2131100012;
        public static final int zbase_colorSecondary = 2131099992;
        public static final int zbase_colorTextSecondary = 2131099996;
        public static final int zbase_color_dialog_button = 2131100006;
        public static final int zbase_colorIcNormal = 2131099989;
        public static final int zbase_toolbar_unline_color = 2131100013;
        public static final int zbase_colorWhitePrimary = 2131100001;
        public static final int zbase_colorTextLight = 2131099994;
        public static final int zbase_colorDivider = 2131099988;
        public static final int zbase_score_color_button1 = 2131100010;
        public static final int zbase_host_main_color = 2131100008;
        public static final int zbase_colorCancelPress = 2131099985;
        public static final int zbase_colorIcPressed = 2131099990;
        public static final int zbase_color_device_state_offline = 2131100003;
        public static final int zbase_colorPrimary = 2131099991;
        public static final int zbase_color_device_state_online = 2131100004;
        public static final int zbase_colorTextPrimary = 2131099995;
        public static final int zbase_colorTextTitle = 2131099997;
        public static final int zbase_colorBackground = 2131099984;
        public static final int zbase_colorConfirmPress = 2131099987;
        public static final int zbase_color_device_title_offline = 2131100005;
        public static final int zbase_score_color_button2 = 2131100011;
        public static final int zbase_login_unline_color = 2131100009;
        public static final int zbase_flash_light_tip = 2131100007;
        public static final int zbase_colorWhiteBackText = 2131100000;
        public static final int zbase_colorConfirmDisable = 2131099986;
        public static final int zbase_colorToolBarText = 2131099998;
        public static final int zbase_colorWhiteBack = 2131099999;
        public static final int zbase_colorTextAccent = 2131099993;
        public static final int zbase_color_device_scene_offline = 2131100002;
    }

    public static final class style {
        public static final int zbase_style_description_textView = 2131821024;
        public static final int zbase_style_promptTextView = 2131821027;
        public static final int zbase_style_checkbox = 2131821022;
        public static final int zbase_style_confirmButton = 2131821023;
        public static final int zbase_style_toggleBtn = 2131821031;
        public static final int zbase_style_cancelButton = 2131821021;
        public static final int zbase_style_state_textViewLeft = 2131821028;
        public static final int zbase_style_state_textViewRight = 2131821029;
        public static final int zbase_style_passEditView = 2131821026;
        public static final int dialogStyle = 2131820997;
        public static final int zbase_style_editView = 2131821025;
        public static final int zbase_style_text_View = 2131821030;
        public static final int zbase_style_basicsButton = 2131821020;
    }

    public static final class id {
        public static final int message = 2131297499;
        public static final int cancel = 2131296560;
        public static final int picture = 2131297715;
        public static final int title = 2131298487;
        public static final int divider = 2131296836;
        public static final int ensure = 2131296949;
    }

    public static final class layout {
        public static final int custom_login_dialog = 2131427551;
        public static final int custom_dialog = 2131427549;
        public static final int custom_dialog_with_image = 2131427550;
    }
}
