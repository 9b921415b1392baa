package uk.co.senab.photoview;

public final class R {

    public static final class attr {

        public static final int font = 0x7f0400a5;

        public static final int fontProviderAuthority = 0x7f0400a7;

        public static final int fontProviderCerts = 0x7f0400a8;

        public static final int fontProviderFetchStrategy = 0x7f0400a9;

        public static final int fontProviderFetchTimeout = 0x7f0400aa;

        public static final int fontProviderPackage = 0x7f0400ab;

        public static final int fontProviderQuery = 0x7f0400ac;

        public static final int fontStyle = 0x7f0400ad;

        public static final int fontWeight = 0x7f0400ae;

    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 0x7f050000;

    }

    public static final class color {

        public static final int black = 0x7f060046;

        public static final int notification_action_color_filter = 0x7f0600ef;

        public static final int notification_icon_bg_color = 0x7f0600f0;

        public static final int notification_material_background_media_default_color = 0x7f0600f1;

        public static final int primary_text_default_material_dark = 0x7f0600fc;

        public static final int purple_200 = 0x7f060101;

        public static final int purple_500 = 0x7f060102;

        public static final int purple_700 = 0x7f060103;

        public static final int ripple_material_light = 0x7f060111;

        public static final int secondary_text_default_material_dark = 0x7f06011b;

        public static final int secondary_text_default_material_light = 0x7f06011c;

        public static final int teal_200 = 0x7f060132;

        public static final int teal_700 = 0x7f060133;

        public static final int white = 0x7f060149;

    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 0x7f070070;

        public static final int compat_button_inset_vertical_material = 0x7f070071;

        public static final int compat_button_padding_horizontal_material = 0x7f070072;

        public static final int compat_button_padding_vertical_material = 0x7f070073;

        public static final int compat_control_corner_material = 0x7f070074;

        public static final int notification_action_icon_size = 0x7f070109;

        public static final int notification_action_text_size = 0x7f07010a;

        public static final int notification_big_circle_margin = 0x7f07010b;

        public static final int notification_content_margin_start = 0x7f07010c;

        public static final int notification_large_icon_height = 0x7f07010d;

        public static final int notification_large_icon_width = 0x7f07010e;

        public static final int notification_main_column_padding_top = 0x7f07010f;

        public static final int notification_media_narrow_margin = 0x7f070110;

        public static final int notification_right_icon_size = 0x7f070111;

        public static final int notification_right_side_padding_top = 0x7f070112;

        public static final int notification_small_icon_background_padding = 0x7f070113;

        public static final int notification_small_icon_size_as_large = 0x7f070114;

        public static final int notification_subtext_size = 0x7f070115;

        public static final int notification_top_pad = 0x7f070116;

        public static final int notification_top_pad_large_text = 0x7f070117;

    }

    public static final class drawable {

        public static final int ic_launcher_background = 0x7f080273;

        public static final int ic_launcher_foreground = 0x7f080274;

        public static final int notification_action_background = 0x7f080443;

        public static final int notification_bg = 0x7f080444;

        public static final int notification_bg_low = 0x7f080445;

        public static final int notification_bg_low_normal = 0x7f080446;

        public static final int notification_bg_low_pressed = 0x7f080447;

        public static final int notification_bg_normal = 0x7f080448;

        public static final int notification_bg_normal_pressed = 0x7f080449;

        public static final int notification_icon_background = 0x7f08044b;

        public static final int notification_template_icon_bg = 0x7f08044c;

        public static final int notification_template_icon_low_bg = 0x7f08044d;

        public static final int notification_tile_bg = 0x7f08044e;

        public static final int notify_panel_notification_icon_bg = 0x7f08044f;

    }

    public static final class id {

        public static final int action0 = 0x7f090056;

        public static final int action_container = 0x7f09005e;

        public static final int action_divider = 0x7f090060;

        public static final int action_image = 0x7f090061;

        public static final int action_text = 0x7f090068;

        public static final int actions = 0x7f090069;

        public static final int async = 0x7f0900ac;

        public static final int blocking = 0x7f0900da;

        public static final int cancel_action = 0x7f090134;

        public static final int chronometer = 0x7f09018f;

        public static final int end_padder = 0x7f0902a8;

        public static final int forever = 0x7f09030b;

        public static final int icon = 0x7f09036f;

        public static final int icon_group = 0x7f090370;

        public static final int info = 0x7f09039b;

        public static final int italic = 0x7f0903b0;

        public static final int line1 = 0x7f090406;

        public static final int line3 = 0x7f090407;

        public static final int media_actions = 0x7f0904d8;

        public static final int normal = 0x7f09054c;

        public static final int notification_background = 0x7f090554;

        public static final int notification_main_column = 0x7f090556;

        public static final int notification_main_column_container = 0x7f090557;

        public static final int right_icon = 0x7f0906a4;

        public static final int right_side = 0x7f0906a6;

        public static final int status_bar_latest_event_content = 0x7f090832;

        public static final int tag_transition_group = 0x7f090872;

        public static final int text = 0x7f09087d;

        public static final int text2 = 0x7f09087f;

        public static final int time = 0x7f0908a1;

        public static final int title = 0x7f0908b7;

    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 0x7f0a0006;

        public static final int status_bar_notification_info_maxnum = 0x7f0a0015;

    }

    public static final class layout {

        public static final int notification_action = 0x7f0b01af;

        public static final int notification_action_tombstone = 0x7f0b01b0;

        public static final int notification_media_action = 0x7f0b01b1;

        public static final int notification_media_cancel_action = 0x7f0b01b2;

        public static final int notification_template_big_media = 0x7f0b01b3;

        public static final int notification_template_big_media_custom = 0x7f0b01b4;

        public static final int notification_template_big_media_narrow = 0x7f0b01b5;

        public static final int notification_template_big_media_narrow_custom = 0x7f0b01b6;

        public static final int notification_template_custom_big = 0x7f0b01b7;

        public static final int notification_template_icon_group = 0x7f0b01b8;

        public static final int notification_template_lines_media = 0x7f0b01b9;

        public static final int notification_template_media = 0x7f0b01ba;

        public static final int notification_template_media_custom = 0x7f0b01bb;

        public static final int notification_template_part_chronometer = 0x7f0b01bc;

        public static final int notification_template_part_time = 0x7f0b01bd;

    }

    public static final class mipmap {

        public static final int ic_launcher = 0x7f0d0003;

        public static final int ic_launcher_round = 0x7f0d0004;

    }

    public static final class string {

        public static final int app_name = 0x7f1000d5;

        public static final int status_bar_notification_info_overflow = 0x7f100748;

    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 0x7f110125;

        public static final int TextAppearance_Compat_Notification_Info = 0x7f110126;

        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f110127;

        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110128;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f110129;

        public static final int TextAppearance_Compat_Notification_Media = 0x7f11012a;

        public static final int TextAppearance_Compat_Notification_Time = 0x7f11012b;

        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f11012c;

        public static final int TextAppearance_Compat_Notification_Title = 0x7f11012d;

        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f11012e;

        public static final int Widget_Compat_NotificationActionContainer = 0x7f1101a9;

        public static final int Widget_Compat_NotificationActionText = 0x7f1101aa;

    }

    public static final class styleable {

        public static final int[] FontFamily = { 0x7f0400a7, 0x7f0400a8, 0x7f0400a9, 0x7f0400aa, 0x7f0400ab, 0x7f0400ac };

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, 0x7f0400a5, 0x7f0400ad, 0x7f0400ae };

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_font = 3;

        public static final int FontFamilyFont_fontStyle = 4;

        public static final int FontFamilyFont_fontWeight = 5;

    }

}
