package com.lzy.okserver;

public final class R {
    public static final class attr {
        /**  Must be a reference to another resource, in the form "@[+][package:]type/name" or to a theme attribute in the form "?[package:][type/]name".  */
        public static final int font = 2130968741;
        /**  The authority string identifies a given font provider.  */
        public static final int fontProviderAuthority = 2130968743;
        /**  A reference to an array resource containing a list of lists of byte arrays in base64 format.  */
        public static final int fontProviderCerts = 2130968744;
        /**  The strategy to use for fetching the font file.  */
        public static final int fontProviderFetchStrategy = 2130968745;
        /**  The maximum number of milli-seconds that the fetching operation will take.  */
        public static final int fontProviderFetchTimeout = 2130968746;
        /**  The provider package passed to the font provider to be able to identify the ContentProvider of a given font provider.  */
        public static final int fontProviderPackage = 2130968747;
        /**  A string array query describing which font to get from the given provider.  */
        public static final int fontProviderQuery = 2130968748;
        /**  The style (italic or normal) of the requested font. If not provided, the style will be set to "normal".  */
        public static final int fontStyle = 2130968749;
        /**  The weight of the requested font (e.g. 400 or 700). If not provided, a default of 400 will be used.  */
        public static final int fontWeight = 2130968750;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
    public static final class color {
        public static final int black = 2131099718;
        public static final int notification_action_color_filter = 2131099887;
        public static final int notification_icon_bg_color = 2131099888;
        public static final int notification_material_background_media_default_color = 2131099889;
        public static final int primary_text_default_material_dark = 2131099900;
        public static final int purple_200 = 2131099905;
        public static final int purple_500 = 2131099906;
        public static final int purple_700 = 2131099907;
        public static final int ripple_material_light = 2131099921;
        public static final int secondary_text_default_material_dark = 2131099931;
        public static final int secondary_text_default_material_light = 2131099932;
        public static final int teal_200 = 2131099954;
        public static final int teal_700 = 2131099955;
        public static final int white = 2131099977;
        public static final int zbase_colorBackground = 2131099984;
        /**  颜色-取消按钮去pressed颜色  */
        public static final int zbase_colorCancelPress = 2131099985;
        /**  颜色-确定按钮disable颜色  */
        public static final int zbase_colorConfirmDisable = 2131099986;
        /**  颜色-确定按钮press颜色  */
        public static final int zbase_colorConfirmPress = 2131099987;
        /**  颜色-分割线1的颜色  */
        public static final int zbase_colorDivider = 2131099988;
        /**  颜色-白底图标颜色（先）  */
        public static final int zbase_colorIcNormal = 2131099989;
        /**  颜色-白底图标颜色（后）  */
        public static final int zbase_colorIcPressed = 2131099990;
        /**  颜色-主要色  */
        public static final int zbase_colorPrimary = 2131099991;
        /**  颜色-辅助色  */
        public static final int zbase_colorSecondary = 2131099992;
        /**  颜色-UI内容文本（白底）按钮的颜色  */
        public static final int zbase_colorTextAccent = 2131099993;
        /**  颜色-UI内容文本（主色底文字）  */
        public static final int zbase_colorTextLight = 2131099994;
        /**  颜色-UI内容文本（白底）标题颜色  */
        public static final int zbase_colorTextPrimary = 2131099995;
        /**  颜色-UI内容文本（白底）辅助文字颜色  */
        public static final int zbase_colorTextSecondary = 2131099996;
        /**  颜色-UI内容文本（白底）标题颜色  */
        public static final int zbase_colorTextTitle = 2131099997;
        /**  颜色-toolBar文字色  */
        public static final int zbase_colorToolBarText = 2131099998;
        /**  颜色-UI白底色  */
        public static final int zbase_colorWhiteBack = 2131099999;
        /**  颜色-UI白色作为背景时的文本色-TextView之间的分割线-背景色  */
        public static final int zbase_colorWhiteBackText = 2131100000;
        /**  颜色-UI白色作为背景时的主色-表格or分割块顶部的色块  */
        public static final int zbase_colorWhitePrimary = 2131100001;
        /**  设备场景分组-onMyDevice-ItemView - 备注状态文本色.colorTextHint   */
        public static final int zbase_color_device_scene_offline = 2131100002;
        /**  设备详情-设备状态色-off  */
        public static final int zbase_color_device_state_offline = 2131100003;
        /**  设备详情-设备状态色-on  */
        public static final int zbase_color_device_state_online = 2131100004;
        /**  设备场景分组-onMyDevice-ItemView - 设备名称文本色  */
        public static final int zbase_color_device_title_offline = 2131100005;
        /**  设备列表-我的设备-底部弹窗-按钮文字色  */
        public static final int zbase_color_dialog_button = 2131100006;
        /**  闪灯页-文本提示  */
        public static final int zbase_flash_light_tip = 2131100007;
        /**  zs首页主色调  */
        public static final int zbase_host_main_color = 2131100008;
        /**  登录页底部登录方法选择半透明实线颜色  */
        public static final int zbase_login_unline_color = 2131100009;
        /**  打分按钮小分一  */
        public static final int zbase_score_color_button1 = 2131100010;
        /**  打分按钮小分二  */
        public static final int zbase_score_color_button2 = 2131100011;
        /**  打分按钮小分字体颜色  */
        public static final int zbase_score_color_text = 2131100012;
        /**  zs首页toolBar下半透明实线颜色  */
        public static final int zbase_toolbar_unline_color = 2131100013;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165296;
        public static final int compat_button_inset_vertical_material = 2131165297;
        public static final int compat_button_padding_horizontal_material = 2131165298;
        public static final int compat_button_padding_vertical_material = 2131165299;
        public static final int compat_control_corner_material = 2131165300;
        public static final int notification_action_icon_size = 2131165449;
        public static final int notification_action_text_size = 2131165450;
        public static final int notification_big_circle_margin = 2131165451;
        public static final int notification_content_margin_start = 2131165452;
        public static final int notification_large_icon_height = 2131165453;
        public static final int notification_large_icon_width = 2131165454;
        public static final int notification_main_column_padding_top = 2131165455;
        public static final int notification_media_narrow_margin = 2131165456;
        public static final int notification_right_icon_size = 2131165457;
        public static final int notification_right_side_padding_top = 2131165458;
        public static final int notification_small_icon_background_padding = 2131165459;
        public static final int notification_small_icon_size_as_large = 2131165460;
        public static final int notification_subtext_size = 2131165461;
        public static final int notification_top_pad = 2131165462;
        public static final int notification_top_pad_large_text = 2131165463;
        /**  尺寸-图标边长  */
        public static final int zbase_bar_icon_size = 2131165564;
        public static final int zbase_big_button_height = 2131165565;
        /**  尺寸单位：底部导航栏高度  */
        public static final int zbase_bottom_bar = 2131165566;
        public static final int zbase_checkBox_size = 2131165567;
        /**  尺寸单位:1px  */
        public static final int zbase_content_size1 = 2131165568;
        public static final int zbase_device_item_space = 2131165569;
        public static final int zbase_dialog_height = 2131165570;
        /**  尺寸单位:1dp  */
        public static final int zbase_dp_1 = 2131165571;
        /**  尺寸单位：10dp  */
        public static final int zbase_dp_10 = 2131165572;
        public static final int zbase_dp_109 = 2131165573;
        public static final int zbase_dp_150 = 2131165574;
        public static final int zbase_dp_17 = 2131165575;
        public static final int zbase_dp_18 = 2131165576;
        public static final int zbase_dp_180 = 2131165577;
        public static final int zbase_dp_20 = 2131165578;
        public static final int zbase_dp_226 = 2131165579;
        public static final int zbase_dp_25 = 2131165580;
        public static final int zbase_dp_3 = 2131165581;
        public static final int zbase_dp_30 = 2131165582;
        public static final int zbase_dp_36 = 2131165583;
        public static final int zbase_dp_45 = 2131165584;
        /**  尺寸单位:5dp  */
        public static final int zbase_dp_5 = 2131165585;
        public static final int zbase_dp_50 = 2131165586;
        public static final int zbase_dp_51 = 2131165587;
        public static final int zbase_dp_56 = 2131165588;
        /**  尺寸单位-60边长  */
        public static final int zbase_dp_60 = 2131165589;
        /**  尺寸-元素margin  */
        public static final int zbase_margin_size = 2131165590;
        /**  尺寸单位：最小的内容宽度  */
        public static final int zbase_min_content_blank = 2131165591;
        /**  尺寸单位：最小的内容间隔  */
        public static final int zbase_min_content_space = 2131165592;
        public static final int zbase_row_height = 2131165593;
        /**  场景列表的item高度  */
        public static final int zbase_scene_item_height = 2131165594;
        public static final int zbase_sizeText_1 = 2131165595;
        public static final int zbase_sizeText_2 = 2131165596;
        public static final int zbase_sizeText_3 = 2131165597;
        public static final int zbase_sizeText_4 = 2131165598;
        public static final int zbase_sizeText_5 = 2131165599;
        public static final int zbase_small_button_height = 2131165600;
        /**  尺寸单位：状态栏高度  */
        public static final int zbase_status_bar = 2131165601;
        /**  尺寸-开关边高  */
        public static final int zbase_switch_height = 2131165602;
        /**  尺寸-开关宽  */
        public static final int zbase_switch_width = 2131165603;
        /**  尺寸单位：表格栏高度  */
        public static final int zbase_table_bar = 2131165604;
        /**  尺寸-表格图标  */
        public static final int zbase_table_icon_size = 2131165605;
        /**  尺寸-元素margin  */
        public static final int zbase_text_margin_left_size = 2131165606;
        /**  尺寸单位:Tab标题栏高度  */
        public static final int zbase_title_height = 2131165607;
        /**  尺寸单位：toolBar高度  */
        public static final int zbase_tool_bar = 2131165608;
    }
    public static final class drawable {
        public static final int bottom_stroke_dialog = 2131230975;
        public static final int camera_failure_pay = 2131231034;
        public static final int camera_failure_success = 2131231035;
        public static final int ic_launcher_background = 2131231347;
        public static final int ic_launcher_foreground = 2131231348;
        /**  日志图标  */
        public static final int logo_0 = 2131231656;
        /**  日志图标  */
        public static final int logo_1 = 2131231657;
        /**  日志图标  */
        public static final int logo_10 = 2131231658;
        /**  日志图标  */
        public static final int logo_11 = 2131231659;
        /**  日志图标  */
        public static final int logo_12 = 2131231660;
        /**  日志图标  */
        public static final int logo_13 = 2131231661;
        /**  日志图标  */
        public static final int logo_14 = 2131231662;
        /**  日志图标  */
        public static final int logo_15 = 2131231663;
        /**  日志图标  */
        public static final int logo_16 = 2131231664;
        /**  日志图标  */
        public static final int logo_17 = 2131231665;
        /**  日志图标  */
        public static final int logo_18 = 2131231666;
        /**  日志图标  */
        public static final int logo_19 = 2131231667;
        public static final int logo_2 = 2131231668;
        /**  日志图标  */
        public static final int logo_20 = 2131231669;
        /**  日志图标  */
        public static final int logo_21 = 2131231670;
        /**  日志图标  */
        public static final int logo_22 = 2131231671;
        /**  日志图标  */
        public static final int logo_23 = 2131231672;
        /**  日志图标  */
        public static final int logo_24 = 2131231673;
        /**  日志图标  */
        public static final int logo_25 = 2131231674;
        /**  日志图标  */
        public static final int logo_29 = 2131231675;
        public static final int logo_3 = 2131231676;
        public static final int logo_4 = 2131231677;
        public static final int logo_5 = 2131231678;
        public static final int logo_6 = 2131231679;
        public static final int logo_7 = 2131231680;
        public static final int logo_8 = 2131231681;
        public static final int logo_9 = 2131231682;
        /**  日志图标  */
        public static final int logo_pc = 2131231683;
        public static final int notification_action_background = 2131231811;
        public static final int notification_bg = 2131231812;
        public static final int notification_bg_low = 2131231813;
        public static final int notification_bg_low_normal = 2131231814;
        public static final int notification_bg_low_pressed = 2131231815;
        public static final int notification_bg_normal = 2131231816;
        public static final int notification_bg_normal_pressed = 2131231817;
        public static final int notification_icon_background = 2131231819;
        public static final int notification_template_icon_bg = 2131231820;
        public static final int notification_template_icon_low_bg = 2131231821;
        public static final int notification_tile_bg = 2131231822;
        public static final int notify_panel_notification_icon_bg = 2131231823;
        public static final int pc_48 = 2131231843;
        public static final int top_stroke_dialog = 2131232225;
        public static final int type_wifi_48 = 2131232235;
        /**  未知图标  */
        public static final int unknownicon = 2131232252;
        public static final int user_icon = 2131232293;
        public static final int zbase_bg_rounded_rectangle_blue = 2131232422;
        public static final int zbase_bg_rounded_rectangle_green = 2131232423;
        public static final int zbase_bg_rounded_rectangle_white = 2131232424;
        public static final int zbase_cancel_button = 2131232425;
        public static final int zbase_cancel_button_disable = 2131232426;
        public static final int zbase_cancel_button_normal = 2131232427;
        public static final int zbase_cancel_button_pressed = 2131232428;
        public static final int zbase_checkbox_off = 2131232429;
        public static final int zbase_checkbox_on = 2131232430;
        /**  通用UI组件-注释 选项卡最后一个item 灾前状态  */
        public static final int zbase_comment_last_normal = 2131232431;
        /**  通用UI组件-注释 选项卡最后一个item 按下或选中状态  */
        public static final int zbase_comment_last_pressed = 2131232432;
        /**  通用UI组件-注释 选项卡最后一个item 的背景选择器  */
        public static final int zbase_comment_pref_last = 2131232433;
        public static final int zbase_confirm_button = 2131232434;
        public static final int zbase_confirm_button_disable = 2131232435;
        public static final int zbase_confirm_button_normal = 2131232436;
        public static final int zbase_confirm_button_pressed = 2131232437;
        public static final int zbase_ic_pref = 2131232438;
        public static final int zbase_ic_pref_first = 2131232439;
        /**  通用UI组件-平铺按钮 选项卡第一个item 灾前状态  */
        public static final int zbase_ic_pref_first_normal = 2131232440;
        /**  通用UI组件-平铺按钮 选项卡第一个item 按下或选中状态  */
        public static final int zbase_ic_pref_first_pressed = 2131232441;
        public static final int zbase_ic_pref_last = 2131232442;
        /**  通用UI组件-平铺按钮 选项卡最后一个item 灾前状态  */
        public static final int zbase_ic_pref_last_normal = 2131232443;
        /**  通用UI组件-平铺按钮 选项卡最后一个item 按下或选中状态  */
        public static final int zbase_ic_pref_last_pressed = 2131232444;
        /**  通用UI组件-平铺按钮 选项卡中间item 灾前状态  */
        public static final int zbase_ic_pref_normal = 2131232445;
        /**  通用UI组件-平铺按钮 选项卡中间item 按下或选中状态  */
        public static final int zbase_ic_pref_pressed = 2131232446;
        public static final int zbase_ic_pref_radius = 2131232447;
        /**  通用UI组件-平铺按钮 灾前状态  */
        public static final int zbase_ic_pref_radius_normal = 2131232448;
        /**  通用UI组件-平铺按钮 按下或选中状态  */
        public static final int zbase_ic_pref_radius_pressed = 2131232449;
        public static final int zbase_select = 2131232450;
        public static final int zbase_shape = 2131232451;
        public static final int zbase_switch_off = 2131232452;
        public static final int zbase_switch_on = 2131232453;
        public static final int zbase_switch_togglebutton = 2131232454;
        /**  通用UI组件-选项卡 选项卡item 灾前状态  */
        public static final int zbase_toolbar_pref = 2131232455;
        /**  通用UI组件-选项卡 灾前状态  */
        public static final int zbase_toolbar_pref_normal = 2131232456;
        /**  通用UI组件-选项卡 按下或选中状态  */
        public static final int zbase_toolbar_pref_pressed = 2131232457;
    }
    public static final class id {
        public static final int action0 = 2131296342;
        public static final int action_container = 2131296350;
        public static final int action_divider = 2131296352;
        public static final int action_image = 2131296353;
        public static final int action_text = 2131296360;
        public static final int actions = 2131296361;
        public static final int async = 2131296428;
        public static final int blocking = 2131296474;
        public static final int cancel = 2131296560;
        public static final int cancel_action = 2131296564;
        public static final int chronometer = 2131296655;
        public static final int divider = 2131296836;
        public static final int end_padder = 2131296936;
        public static final int ensure = 2131296949;
        public static final int forever = 2131297035;
        public static final int icon = 2131297135;
        public static final int icon_group = 2131297136;
        public static final int info = 2131297179;
        public static final int italic = 2131297200;
        public static final int line1 = 2131297286;
        public static final int line3 = 2131297287;
        public static final int media_actions = 2131297496;
        public static final int message = 2131297499;
        public static final int normal = 2131297612;
        public static final int notification_background = 2131297620;
        public static final int notification_main_column = 2131297622;
        public static final int notification_main_column_container = 2131297623;
        public static final int picture = 2131297715;
        public static final int right_icon = 2131297956;
        public static final int right_side = 2131297958;
        public static final int status_bar_latest_event_content = 2131298354;
        public static final int tag_transition_group = 2131298418;
        public static final int text = 2131298429;
        public static final int text2 = 2131298431;
        public static final int time = 2131298465;
        public static final int title = 2131298487;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361798;
        public static final int status_bar_notification_info_maxnum = 2131361813;
    }
    public static final class layout {
        public static final int custom_dialog = 2131427549;
        /**  通用UI组件-对话框，带图片显示  */
        public static final int custom_dialog_with_image = 2131427550;
        /**  登录用的窗口,有图片背景,密码可见,这个用于非新增窗口  */
        public static final int custom_login_dialog = 2131427551;
        public static final int notification_action = 2131427759;
        public static final int notification_action_tombstone = 2131427760;
        public static final int notification_media_action = 2131427761;
        public static final int notification_media_cancel_action = 2131427762;
        public static final int notification_template_big_media = 2131427763;
        public static final int notification_template_big_media_custom = 2131427764;
        public static final int notification_template_big_media_narrow = 2131427765;
        public static final int notification_template_big_media_narrow_custom = 2131427766;
        public static final int notification_template_custom_big = 2131427767;
        public static final int notification_template_icon_group = 2131427768;
        public static final int notification_template_lines_media = 2131427769;
        public static final int notification_template_media = 2131427770;
        public static final int notification_template_media_custom = 2131427771;
        public static final int notification_template_part_chronometer = 2131427772;
        public static final int notification_template_part_time = 2131427773;
    }
    public static final class mipmap {
        public static final int ic_launcher = 2131558403;
        public static final int ic_launcher_round = 2131558404;
    }
    public static final class raw {
        public static final int android_oui = 2131689473;
        /**  证书目录  */
        public static final int ca = 2131689474;
        /**  客户端证书  */
        public static final int client = 2131689476;
        /**  服务器定义的相关信息  */
        public static final int serverinfo = 2131689487;
        /**  虚拟路由数据  */
        public static final int vertual_router = 2131689488;
    }
    public static final class string {
        public static final int I_get_it = 2131755042;
        /**  应用名称  */
        public static final int app_name = 2131755221;
        public static final int enable_random_adaptation = 2131755541;
        public static final int error_drm_not_supported = 2131755554;
        public static final int error_drm_unknown = 2131755555;
        public static final int error_drm_unsupported_scheme = 2131755556;
        public static final int error_instantiating_decoder = 2131755558;
        public static final int error_no_decoder = 2131755562;
        public static final int error_no_secure_decoder = 2131755563;
        public static final int error_querying_decoders = 2131755565;
        public static final int error_unsupported_audio = 2131755566;
        public static final int error_unsupported_video = 2131755567;
        public static final int selection_default = 2131756503;
        public static final int selection_disabled = 2131756504;
        public static final int status_bar_notification_info_overflow = 2131756872;
        public static final int unexpected_intent_action = 2131757022;
        public static final int zhsdk_http_data_error = 2131757702;
        public static final int zhsdk_http_friday = 2131757703;
        public static final int zhsdk_http_monday = 2131757704;
        public static final int zhsdk_http_response_authfailureerror = 2131757705;
        public static final int zhsdk_http_response_networkerror = 2131757706;
        public static final int zhsdk_http_response_parseerror = 2131757707;
        public static final int zhsdk_http_response_servererror = 2131757708;
        public static final int zhsdk_http_response_timeouterror = 2131757709;
        public static final int zhsdk_http_saturday = 2131757710;
        public static final int zhsdk_http_smartlock_main_lock_fake_event_time = 2131757711;
        public static final int zhsdk_http_sunday = 2131757712;
        public static final int zhsdk_http_thursday = 2131757713;
        public static final int zhsdk_http_tuesday = 2131757714;
        public static final int zhsdk_http_user_already_exist = 2131757715;
        public static final int zhsdk_http_wednesday = 2131757716;
        public static final int zsdk_router_appGetBindDevs_err_32009 = 2131757720;
        public static final int zsdk_router_appGetDevStatus_err_32002 = 2131757721;
        public static final int zsdk_router_appGetDevStatus_err_32009 = 2131757722;
        public static final int zsdk_router_appGetDevStatus_err_32013 = 2131757723;
        public static final int zsdk_router_appUnbindDev_err_32009 = 2131757724;
        public static final int zsdk_router_appUnbindDev_err_32013 = 2131757725;
        public static final int zsdk_router_bind_err_32003 = 2131757726;
        public static final int zsdk_router_bind_err_32015 = 2131757727;
        public static final int zsdk_router_bind_err_32016 = 2131757728;
        public static final int zsdk_router_bind_err_32017 = 2131757729;
        public static final int zsdk_router_bind_err_32018 = 2131757730;
        public static final int zsdk_router_business_err_32000 = 2131757731;
        public static final int zsdk_router_business_err_32001 = 2131757732;
        public static final int zsdk_router_business_err_32002 = 2131757733;
        public static final int zsdk_router_business_err_32003 = 2131757734;
        public static final int zsdk_router_business_err_32004 = 2131757735;
        public static final int zsdk_router_business_err_32005 = 2131757736;
        public static final int zsdk_router_business_err_32006 = 2131757737;
        public static final int zsdk_router_business_err_32007 = 2131757738;
        public static final int zsdk_router_business_err_32008 = 2131757739;
        public static final int zsdk_router_business_err_32009 = 2131757740;
        public static final int zsdk_router_business_err_32020 = 2131757741;
        public static final int zsdk_router_business_err_32021 = 2131757742;
        public static final int zsdk_router_business_error = 2131757743;
        public static final int zsdk_router_changePass_err_32013 = 2131757744;
        public static final int zsdk_router_changePass_err_32014 = 2131757745;
        public static final int zsdk_router_cpe_wlan_mgr_auto_fault = 2131757746;
        public static final int zsdk_router_cpe_wlan_mgr_has_connect = 2131757747;
        public static final int zsdk_router_day = 2131757748;
        public static final int zsdk_router_err_32098 = 2131757749;
        public static final int zsdk_router_err_32099 = 2131757750;
        public static final int zsdk_router_err_32600 = 2131757751;
        public static final int zsdk_router_err_32601 = 2131757752;
        public static final int zsdk_router_err_32602 = 2131757753;
        public static final int zsdk_router_err_32603 = 2131757754;
        public static final int zsdk_router_err_32700 = 2131757755;
        public static final int zsdk_router_hour = 2131757756;
        public static final int zsdk_router_login_err_32013 = 2131757757;
        public static final int zsdk_router_login_err_32014 = 2131757758;
        public static final int zsdk_router_minute = 2131757759;
        public static final int zsdk_router_register_err_32009 = 2131757760;
        public static final int zsdk_router_register_err_32013 = 2131757761;
        public static final int zsdk_router_register_err_32019 = 2131757762;
        public static final int zsdk_router_resetPass_err_32009 = 2131757763;
        public static final int zsdk_router_resetPass_err_32013 = 2131757764;
        public static final int zsdk_router_resetPass_err_32019 = 2131757765;
        public static final int zsdk_router_second = 2131757766;
        public static final int zsdk_router_server_timeout = 2131757767;
        public static final int zsdk_routeroption_notify = 2131757768;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820837;
        public static final int TextAppearance_Compat_Notification_Info = 2131820838;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820839;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820840;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820841;
        public static final int TextAppearance_Compat_Notification_Media = 2131820842;
        public static final int TextAppearance_Compat_Notification_Time = 2131820843;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820844;
        public static final int TextAppearance_Compat_Notification_Title = 2131820845;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820846;
        public static final int Widget_Compat_NotificationActionContainer = 2131820969;
        public static final int Widget_Compat_NotificationActionText = 2131820970;
        /**  弹窗组件的宽高包裹式  */
        public static final int dialogStyle = 2131820997;
        /**  设备列表-基础按钮style分割线的颜色  */
        public static final int zbase_style_basicsButton = 2131821020;
        public static final int zbase_style_cancelButton = 2131821021;
        public static final int zbase_style_checkbox = 2131821022;
        public static final int zbase_style_confirmButton = 2131821023;
        /**  描述文本  */
        public static final int zbase_style_description_textView = 2131821024;
        public static final int zbase_style_editView = 2131821025;
        /**  通用对话框 passEditText  */
        public static final int zbase_style_passEditView = 2131821026;
        /**  设备列表-提示文本  */
        public static final int zbase_style_promptTextView = 2131821027;
        public static final int zbase_style_state_textViewLeft = 2131821028;
        public static final int zbase_style_state_textViewRight = 2131821029;
        public static final int zbase_style_text_View = 2131821030;
        public static final int zbase_style_toggleBtn = 2131821031;
    }
    public static final class styleable {
        /**  This trait indicates the specific font file to use, as a resource reference. In the XML file this would be specified as:
             <pre>
             &lt;font font=&quot;&#064;font/myfont&quot; app:weight=&quot;400&quot; app:fontStyle=&quot;normal&quot; /&gt;
             </pre>
             or
             <pre>
             &lt;font font=&quot;&#064;android:font/arbitraryfont&quot; app:weight=&quot;400&quot; app:fontStyle=&quot;normal&quot; /&gt;
             </pre> 
          */
        public static final int FontFamilyFont_android_font = 0;
        /**  This trait indicates the desired slant of the font to be used. This might be "normal", "italic", or "oblique".  */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**  This trait indicates the desired numeric weight of the font. The best choices would typically be within the range 100-900. One of the pre-defined values like 400 (normal) or 700 (bold) could be used, but any numeric value can be provided.  */
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**  Must be a reference to another resource, in the form "@[+][package:]type/name" or to a theme attribute in the form "?[package:][type/]name".  */
        public static final int FontFamilyFont_font = 3;
        /**  The style (italic or normal) of the requested font. If not provided, the style will be set to "normal".  */
        public static final int FontFamilyFont_fontStyle = 4;
        /**  The weight of the requested font (e.g. 400 or 700). If not provided, a default of 400 will be used.  */
        public static final int FontFamilyFont_fontWeight = 5;
        /**  The authority string identifies a given font provider.  */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**  A reference to an array resource containing a list of lists of byte arrays in base64 format.  */
        public static final int FontFamily_fontProviderCerts = 1;
        /**  The strategy to use for fetching the font file.  */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /**  The maximum number of milli-seconds that the fetching operation will take.  */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /**  The provider package passed to the font provider to be able to identify the ContentProvider of a given font provider.  */
        public static final int FontFamily_fontProviderPackage = 4;
        /**  A string array query describing which font to get from the given provider.  */
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamily = { 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748 };

        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130968741, 2130968749, 2130968750 };
    }
}
