package com.zalvator.game;

/** Application resources (icons, layouts, strings). */
public final class R {
    private R() {}

    /** Animation resources (XML-defined transitions). */
    public static final class anim {
        public static int btn_click_modern = 0x7f010012;
        public static int btn_release_modern = 0x7f010019;
        public static int btn_scale_modern = 0x7f01001a;
        public static int button_click = 0x7f01001b;
        public static int button_hide_alpha = 0x7f01001c;
        public static int button_show_alpha = 0x7f01001d;
        public static int click = 0x7f01001e;
        public static int fade_in = 0x7f010023;
        public static int fade_in_delay = 0x7f010024;
        public static int fade_out = 0x7f010025;
        public static int loading_dots = 0x7f01002b;
        public static int rotate_animation = 0x7f010039;
        public static int scale = 0x7f01003a;
        public static int scale_click = 0x7f01003b;
        public static int scale_release = 0x7f01003c;
        public static int slide_up = 0x7f01003d;
        private anim() {}
    }

    /** Custom attribute resources for custom views. */
    public static final class attr {
        public static int arcColor = 0x7f03003b;
        public static int arcWidth = 0x7f03003d;
        public static int clockwise = 0x7f0300e3;
        public static int enabled = 0x7f0301a9;
        public static int max = 0x7f03030c;
        public static int progress = 0x7f03039a;
        public static int progressColor = 0x7f03039d;
        public static int progressWidth = 0x7f03039e;
        public static int rotation = 0x7f0303b7;
        public static int roundEdges = 0x7f0303ba;
        public static int seekArcStyle = 0x7f0303c9;
        public static int startAngle = 0x7f030405;
        public static int sweepAngle = 0x7f03042b;
        public static int thumb = 0x7f030495;
        public static int thumbOffset = 0x7f03049b;
        public static int touchInside = 0x7f0304c9;
        private attr() {}
    }

    /** Color resources. */
    public static final class color {
        public static int armour_blue = 0x7f05001d;
        public static int armour_blue_light = 0x7f05001e;
        public static int black = 0x7f050023;
        public static int black20 = 0x7f050024;
        public static int black30 = 0x7f050025;
        public static int black60 = 0x7f050026;
        public static int black_60_transparency = 0x7f050027;
        public static int black_72_transparency = 0x7f050028;
        public static int black_75_transparency = 0x7f050029;
        public static int blue = 0x7f05002a;
        public static int blue_button_smi_dialog = 0x7f05002b;
        public static int blue_not_active_switch = 0x7f05002c;
        public static int car_hp_line = 0x7f050037;
        public static int card_dark = 0x7f050038;
        public static int colorAccent = 0x7f05003d;
        public static int colorPrimary = 0x7f05003e;
        public static int colorPrimaryDark = 0x7f05003f;
        public static int color_000000C9 = 0x7f050040;
        public static int color_00FFBA08 = 0x7f050041;
        public static int color_0F0F0F = 0x7f050042;
        public static int color_15_273647 = 0x7f050043;
        public static int color_15_FFFFFF = 0x7f050044;
        public static int color_1AE2310C = 0x7f050045;
        public static int color_1F2024 = 0x7f050046;
        public static int color_1FFFFFFF = 0x7f050047;
        public static int color_20212A = 0x7f050048;
        public static int color_212121 = 0x7f050049;
        public static int color_252736 = 0x7f05004a;
        public static int color_252736_61 = 0x7f05004b;
        public static int color_257728 = 0x7f05004c;
        public static int color_262836 = 0x7f05004d;
        public static int color_262837 = 0x7f05004e;
        public static int color_26_FFFFFF = 0x7f05004f;
        public static int color_28_252736 = 0x7f050050;
        public static int color_2A2A3754 = 0x7f050051;
        public static int color_2E303B = 0x7f050052;
        public static int color_30EF37 = 0x7f050053;
        public static int color_313148 = 0x7f050054;
        public static int color_323343 = 0x7f050055;
        public static int color_333548 = 0x7f050056;
        public static int color_38383D = 0x7f050057;
        public static int color_384DF1 = 0x7f050058;
        public static int color_40_121212 = 0x7f050059;
        public static int color_40_608CFF = 0x7f05005a;
        public static int color_42B6BFD9 = 0x7f05005b;
        public static int color_444754 = 0x7f05005c;
        public static int color_4586FF8B = 0x7f05005d;
        public static int color_45FF8989 = 0x7f05005e;
        public static int color_474960 = 0x7f05005f;
        public static int color_49_252736 = 0x7f050060;
        public static int color_4CDB5A = 0x7f050061;
        public static int color_4D555555 = 0x7f050062;
        public static int color_50_121212 = 0x7f050063;
        public static int color_50_676B89 = 0x7f050064;
        public static int color_50_B6BFD9 = 0x7f050065;
        public static int color_53_2B2D38 = 0x7f050066;
        public static int color_58_515151 = 0x7f050067;
        public static int color_597B8D = 0x7f050068;
        public static int color_5E6076 = 0x7f050069;
        public static int color_5F9BDC = 0x7f05006a;
        public static int color_66E2310C = 0x7f05006b;
        public static int color_6D6D6D = 0x7f05006c;
        public static int color_6F717C = 0x7f05006d;
        public static int color_7592A1 = 0x7f05006e;
        public static int color_75_212333 = 0x7f05006f;
        public static int color_7D252736 = 0x7f050070;
        public static int color_7D86A0 = 0x7f050071;
        public static int color_80B6BFD9_50 = 0x7f050072;
        public static int color_80E2310C = 0x7f050073;
        public static int color_80FFE564 = 0x7f050074;
        public static int color_80_608CFF = 0x7f050075;
        public static int color_85_262536 = 0x7f050076;
        public static int color_8C0000 = 0x7f050077;
        public static int color_9CB6BFD9_61 = 0x7f050078;
        public static int color_9F280F = 0x7f050079;
        public static int color_AB38383D = 0x7f05007a;
        public static int color_ABFFC757 = 0x7f05007b;
        public static int color_B6BFD9 = 0x7f05007c;
        public static int color_BDC6EF = 0x7f05007d;
        public static int color_EF3B30 = 0x7f05007e;
        public static int color_FF4D5877 = 0x7f05007f;
        public static int color_FF5531 = 0x7f050080;
        public static int color_FF8F8F8F = 0x7f050081;
        public static int color_FFA61D = 0x7f050082;
        public static int color_FFB001 = 0x7f050083;
        public static int color_FFB138 = 0x7f050084;
        public static int color_FFBA08 = 0x7f050085;
        public static int color_FFBA0800 = 0x7f050086;
        public static int color_FFD66D = 0x7f050087;
        public static int color_FFDE67 = 0x7f050088;
        public static int color_FFDED8 = 0x7f050089;
        public static int color_FFE2310C = 0x7f05008a;
        public static int color_FFFFBA08 = 0x7f05008b;
        public static int color_FFFFC700 = 0x7f05008c;
        public static int common_action_bar_splitter = 0x7f05008d;
        public static int common_signin_btn_dark_text_default = 0x7f050099;
        public static int common_signin_btn_dark_text_disabled = 0x7f05009a;
        public static int common_signin_btn_dark_text_focused = 0x7f05009b;
        public static int common_signin_btn_dark_text_pressed = 0x7f05009c;
        public static int common_signin_btn_default_background = 0x7f05009d;
        public static int common_signin_btn_light_text_default = 0x7f05009e;
        public static int common_signin_btn_light_text_disabled = 0x7f05009f;
        public static int common_signin_btn_light_text_focused = 0x7f0500a0;
        public static int common_signin_btn_light_text_pressed = 0x7f0500a1;
        public static int dark_bg_smi_dialog = 0x7f0500a2;
        public static int dark_bg_smi_dialog_43 = 0x7f0500a3;
        public static int dark_bg_smi_dialog_67 = 0x7f0500a4;
        public static int default_blue_light = 0x7f0500a5;
        public static int dialog_bg_color = 0x7f0500cc;
        public static int diving_school_actual_answer = 0x7f0500d1;
        public static int diving_school_actual_answers_border = 0x7f0500d2;
        public static int diving_school_bg_dialog_end_test = 0x7f0500d3;
        public static int diving_school_bg_end_test = 0x7f0500d4;
        public static int diving_school_bg_radial_dark = 0x7f0500d5;
        public static int diving_school_bg_radial_light = 0x7f0500d6;
        public static int diving_school_bg_radial_light_25 = 0x7f0500d7;
        public static int diving_school_border_end_test = 0x7f0500d8;
        public static int diving_school_green_text_color = 0x7f0500d9;
        public static int diving_school_not_active_color = 0x7f0500da;
        public static int diving_school_not_actual_answer = 0x7f0500db;
        public static int diving_school_yellow_text_background = 0x7f0500dc;
        public static int fuel_line = 0x7f0500e1;
        public static int gradient1 = 0x7f0500e2;
        public static int gradient2 = 0x7f0500e3;
        public static int gray = 0x7f0500e4;
        public static int health_green = 0x7f0500e5;
        public static int health_green_light = 0x7f0500e6;
        public static int ic_launcher_background = 0x7f0500e9;
        public static int input_background = 0x7f0500ea;
        public static int inv_background = 0x7f0500eb;
        public static int inv_background_dialog_apply = 0x7f0500ec;
        public static int inv_background_item_in_ivn = 0x7f0500ed;
        public static int inv_background_items = 0x7f0500ee;
        public static int inv_background_main_menu = 0x7f0500ef;
        public static int inv_bg_chat_if_other = 0x7f0500f0;
        public static int inv_bg_edit_text_chat = 0x7f0500f1;
        public static int inv_chat_gradient_end = 0x7f0500f2;
        public static int inv_chat_gradient_start = 0x7f0500f3;
        public static int inv_full_transparency = 0x7f0500f4;
        public static int inv_gradient_end = 0x7f0500f5;
        public static int inv_gradient_start = 0x7f0500f6;
        public static int inv_items_name_color_in_chat = 0x7f0500f7;
        public static int inv_not_active_text = 0x7f0500f8;
        public static int inv_players_color = 0x7f0500f9;
        public static int inv_this_text = 0x7f0500fa;
        public static int menuTextDisable = 0x7f050333;
        public static int menuTextEnable = 0x7f050334;
        public static int orange = 0x7f05036e;
        public static int primary_blue = 0x7f05036f;
        public static int primary_dark = 0x7f050370;
        public static int primary_red = 0x7f050375;
        public static int progress_gray = 0x7f05037a;
        public static int progress_gray_dark = 0x7f05037b;
        public static int purple_200 = 0x7f05037c;
        public static int purple_500 = 0x7f05037d;
        public static int purple_700 = 0x7f05037e;
        public static int red_7 = 0x7f05037f;
        public static int red_bg_queue_smi_dialog = 0x7f050380;
        public static int red_bg_queue_smi_dialog_15 = 0x7f050381;
        public static int red_bg_queue_smi_dialog_25 = 0x7f050382;
        public static int red_bg_queue_smi_dialog_50 = 0x7f050383;
        public static int red_bg_queue_smi_dialog_75 = 0x7f050384;
        public static int red_diagnostics = 0x7f050385;
        public static int shadow_black = 0x7f05038c;
        public static int shadow_white = 0x7f05038d;
        public static int speed = 0x7f05038e;
        public static int switch_track = 0x7f050395;
        public static int teal_200 = 0x7f050396;
        public static int teal_700 = 0x7f050397;
        public static int text_primary = 0x7f050398;
        public static int text_secondary = 0x7f050399;
        public static int transparent = 0x7f05039c;
        public static int wallet_bright_foreground_disabled_holo_light = 0x7f05039d;
        public static int wallet_bright_foreground_holo_dark = 0x7f05039e;
        public static int wallet_bright_foreground_holo_light = 0x7f05039f;
        public static int wallet_dim_foreground_disabled_holo_dark = 0x7f0503a0;
        public static int wallet_dim_foreground_holo_dark = 0x7f0503a1;
        public static int wallet_dim_foreground_inverse_disabled_holo_dark = 0x7f0503a2;
        public static int wallet_dim_foreground_inverse_holo_dark = 0x7f0503a3;
        public static int wallet_highlighted_text_holo_dark = 0x7f0503a4;
        public static int wallet_highlighted_text_holo_light = 0x7f0503a5;
        public static int wallet_hint_foreground_holo_dark = 0x7f0503a6;
        public static int wallet_hint_foreground_holo_light = 0x7f0503a7;
        public static int wallet_holo_blue_light = 0x7f0503a8;
        public static int wallet_link_text_light = 0x7f0503a9;
        public static int wanted_red = 0x7f0503aa;
        public static int wanted_red_light = 0x7f0503ab;
        public static int white = 0x7f0503ac;
        public static int white15 = 0x7f0503ad;
        public static int white25 = 0x7f0503ae;
        public static int white50 = 0x7f0503af;
        public static int white6 = 0x7f0503b0;
        public static int white80 = 0x7f0503b1;
        public static int yellow = 0x7f0503b2;
        public static int yellow_active_switch = 0x7f0503b3;
        public static int yellow_line = 0x7f0503b4;
        private color() {}
    }

    /** Dimension resources. */
    public static final class dimen {
        public static int bottom_margin = 0x7f0602e6;
        public static int button_height = 0x7f0602e7;
        public static int button_text_size = 0x7f0602e8;
        public static int button_width = 0x7f0602e9;
        public static int cache_padding = 0x7f0602ea;
        public static int fab_margin = 0x7f060329;
        public static int horizontal_margin = 0x7f060334;
        public static int hud_margin_start = 0x7f060335;
        public static int hud_margin_top = 0x7f060336;
        public static int icon_button_size = 0x7f060337;
        public static int margin_medium = 0x7f0604a5;
        public static int margin_small = 0x7f0604a6;
        public static int medium_text_size = 0x7f0604cc;
        public static int small_text_size = 0x7f0605a1;
        public static int text_large = 0x7f0605a2;
        public static int text_medium = 0x7f0605a3;
        public static int text_small = 0x7f0605a4;
        public static int title1_text_size = 0x7f0605a5;
        public static int title2_text_size = 0x7f0605a6;
        public static int title_margin_top = 0x7f0605a7;
        public static int very_small_text_size = 0x7f0605b0;
        private dimen() {}
    }

    /** Drawable (image) resources. */
    public static final class drawable {
        public static int attach_black_round_rect = 0x7f070078;
        public static int background = 0x7f07007b;
        public static int background_br_input = 0x7f07007c;
        public static int background_window_red = 0x7f07007d;
        public static int button = 0x7f070086;
        public static int button_br_red = 0x7f070087;
        public static int button_br_red_unfilled = 0x7f070088;
        public static int button_br_red_unfilled_ss = 0x7f070089;
        public static int download_background = 0x7f0700a2;
        public static int event_logo = 0x7f0700a3;
        public static int eventlogo = 0x7f0700a4;
        public static int fonevent = 0x7f0700a5;
        public static int helper_ic_dialog_select__0 = 0x7f0700a8;
        public static int ic_buttoncolor = 0x7f0700aa;
        public static int ic_dialog_bg = 0x7f0700b3;
        public static int ic_dialog_button_negative = 0x7f0700b4;
        public static int ic_dialog_button_positive = 0x7f0700b5;
        public static int ic_dialog_input_bg = 0x7f0700b6;
        public static int ic_dialog_list_bg = 0x7f0700b7;
        public static int ic_dialog_scrollbar_thumb = 0x7f0700b8;
        public static int ic_dialog_scrollbar_track = 0x7f0700b9;
        public static int ic_dialog_select = 0x7f0700ba;
        public static int ic_launcher_background = 0x7f0700bc;
        public static int ic_launcher_foreground = 0x7f0700bd;
        public static int logo2 = 0x7f0700c6;
        public static int logo3 = 0x7f0700c7;
        private drawable() {}
    }

    /** Font resources. */
    public static final class font {
        public static int actaywidebold = 0x7f080000;
        public static int akrobat_bold = 0x7f080001;
        public static int din_pro_black = 0x7f080002;
        public static int din_pro_medium = 0x7f080003;
        public static int montserrat_black = 0x7f080004;
        public static int montserrat_bold = 0x7f080005;
        public static int montserrat_bolditalic = 0x7f080006;
        public static int montserrat_medium = 0x7f080007;
        public static int montserrat_regular = 0x7f080008;
        public static int montsserat_semibold = 0x7f080009;
        public static int muller_bold = 0x7f08000a;
        public static int muller_medium = 0x7f08000b;
        public static int muller_regular = 0x7f08000c;
        public static int roboto_black = 0x7f08000d;
        public static int roboto_bold = 0x7f08000e;
        public static int roboto_medium = 0x7f08000f;
        public static int roboto_regular = 0x7f080010;
        public static int visby_round_cf_extra_bold = 0x7f080011;
        private font() {}
    }

    /** View IDs for UI components. */
    public static final class id {
        public static int attach_exit_butt = 0x7f090056;
        public static int attach_left_butt = 0x7f090057;
        public static int attach_leftright = 0x7f090058;
        public static int attach_leftright_butt = 0x7f090059;
        public static int attach_line2 = 0x7f09005a;
        public static int attach_line3 = 0x7f09005b;
        public static int attach_line4 = 0x7f09005c;
        public static int attach_line5 = 0x7f09005d;
        public static int attach_line6 = 0x7f09005e;
        public static int attach_line7 = 0x7f09005f;
        public static int attach_main_layot = 0x7f090060;
        public static int attach_pushpull = 0x7f090061;
        public static int attach_pushpull_icon = 0x7f090062;
        public static int attach_right_button = 0x7f090063;
        public static int attach_rotX = 0x7f090064;
        public static int attach_rotY = 0x7f090065;
        public static int attach_rotZ = 0x7f090066;
        public static int attach_rot_iconX = 0x7f090067;
        public static int attach_rot_iconY = 0x7f090068;
        public static int attach_save_butt = 0x7f090069;
        public static int attach_scale = 0x7f09006a;
        public static int attach_topbott = 0x7f09006b;
        public static int attach_topbott_icon = 0x7f09006c;
        public static int authorText = 0x7f09006d;
        public static int barProgress = 0x7f090072;
        public static int btnResumeDownload = 0x7f09007e;
        public static int btnWifiSettings = 0x7f09007f;
        public static int bugText = 0x7f090080;
        public static int button_negative = 0x7f090082;
        public static int button_negative_text = 0x7f090083;
        public static int button_positive = 0x7f090084;
        public static int button_positive_text = 0x7f090085;
        public static int constraintLayout17 = 0x7f09009f;
        public static int constraintLayout18 = 0x7f0900a0;
        public static int constraintLayout19 = 0x7f0900a1;
        public static int dark_screen = 0x7f0900b0;
        public static int dialog = 0x7f0900bd;
        public static int dialog_body = 0x7f0900be;
        public static int dialog_buttons = 0x7f0900c0;
        public static int dialog_caption = 0x7f0900c1;
        public static int dialog_field1 = 0x7f0900c2;
        public static int dialog_field2 = 0x7f0900c3;
        public static int dialog_field3 = 0x7f0900c4;
        public static int dialog_field4 = 0x7f0900c5;
        public static int dialog_input = 0x7f0900c6;
        public static int dialog_input_layout = 0x7f0900c7;
        public static int dialog_list = 0x7f0900c8;
        public static int dialog_list_layout = 0x7f0900c9;
        public static int dialog_list_recycler = 0x7f0900ca;
        public static int dialog_tablist_row = 0x7f0900cb;
        public static int dialog_text = 0x7f0900cc;
        public static int dialog_text_layout = 0x7f0900cd;
        public static int guideCenter = 0x7f09010c;
        public static int guideLeftMargin = 0x7f09010d;
        public static int guideRightMargin = 0x7f09010e;
        public static int imageView3 = 0x7f09011d;
        public static int item_bg = 0x7f090125;
        public static int item_field1 = 0x7f090126;
        public static int item_field2 = 0x7f090127;
        public static int item_field3 = 0x7f090128;
        public static int item_field4 = 0x7f090129;
        public static int layoutDownloader = 0x7f09012f;
        public static int layoutPacks = 0x7f090130;
        public static int layoutWifi = 0x7f090131;
        public static int main_fl_root = 0x7f09013e;
        public static int main_sv = 0x7f09013f;
        public static int packItem0 = 0x7f090195;
        public static int packItem1 = 0x7f090196;
        public static int packItem2 = 0x7f090197;
        public static int packItem3 = 0x7f090198;
        public static int packItem4 = 0x7f090199;
        public static int packItem5 = 0x7f09019a;
        public static int packItem6 = 0x7f09019b;
        public static int packItem7 = 0x7f09019c;
        public static int progressBar2 = 0x7f0901ac;
        public static int splashImage = 0x7f0901f3;
        public static int splashText = 0x7f0901f4;
        public static int startButton = 0x7f090200;
        public static int title1 = 0x7f09022b;
        public static int title2 = 0x7f09022c;
        public static int txtDownloading = 0x7f09023b;
        public static int txtPackName = 0x7f09023c;
        public static int txtProgressPercent = 0x7f09023d;
        public static int txtProgressStatus = 0x7f09023e;
        public static int txtWifi1 = 0x7f09023f;
        public static int txtWifi2 = 0x7f090240;
        public static int ui_layout = 0x7f090241;
        public static int viewGame = 0x7f090248;
        public static int viewMovie = 0x7f090249;
        public static int viewMovieText = 0x7f09024a;
        public static int viewSplash = 0x7f09024b;
        private id() {}
    }

    /** Layout resources defined in XML. */
    public static final class layout {
        public static int attachedit = 0x7f0c001c;
        public static int dialog = 0x7f0c002d;
        public static int dialog_item = 0x7f0c002e;
        public static int downloader = 0x7f0c002f;
        public static int downloader_item = 0x7f0c0030;
        public static int game = 0x7f0c0032;
        public static int loadingscreen = 0x7f0c0035;
        public static int main_activity = 0x7f0c003b;
        public static int main_render_screen = 0x7f0c003c;
        public static int splash = 0x7f0c0075;
        private layout() {}
    }

    /** Mipmap resources (app icons). */
    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
        private mipmap() {}
    }

    /** Raw resources (audio and other data). */
    public static final class raw {
        public static int loading_sound = 0x7f100001;
        private raw() {}
    }

    /** String resources (app name and text). */
    public static final class string {
        public static int app_name = 0x7f11001c;
        public static int asset_pack_main = 0x7f11001e;
        public static int asset_pack_sfx1 = 0x7f11001f;
        public static int asset_pack_sfx2 = 0x7f110020;
        public static int asset_pack_streams = 0x7f110021;
        public static int authors = 0x7f110022;
        public static int bug_info = 0x7f110029;
        public static int client_name = 0x7f110035;
        public static int com_crashlytics_android_build_id = 0x7f110036;
        public static int downloaderAssetsHeader = 0x7f11004a;
        public static int downloaderError = 0x7f11004b;
        public static int downloaderNoData = 0x7f11004c;
        public static int downloaderPausedCellular = 0x7f11004d;
        public static int downloaderPausedCellular2 = 0x7f11004e;
        public static int downloaderResumeCellular = 0x7f11004f;
        public static int downloaderStateAwaitingWifi = 0x7f110050;
        public static int downloaderStateCancelled = 0x7f110051;
        public static int downloaderStateCompleted = 0x7f110052;
        public static int downloaderStateConnecting = 0x7f110053;
        public static int downloaderStateFailed = 0x7f110054;
        public static int downloaderStateFetchingUrl = 0x7f110055;
        public static int downloaderStateIdle = 0x7f110056;
        public static int downloaderStateTransferring = 0x7f110057;
        public static int downloaderStateUnknown = 0x7f110058;
        public static int downloaderStatusPercentage = 0x7f110059;
        public static int downloaderStatusSize = 0x7f11005a;
        public static int downloaderWifiSettings = 0x7f11005b;
        public static int gcm_defaultSenderId = 0x7f110062;
        public static int google_api_key = 0x7f110063;
        public static int google_app_id = 0x7f110064;
        public static int google_crash_reporting_api_key = 0x7f110065;
        public static int google_storage_bucket = 0x7f110066;
        public static int play_bth = 0x7f1100d4;
        public static int project_id = 0x7f1100d5;
        public static int samp_ver = 0x7f1100d6;
        private string() {}
    }

    /** Style resources (themes and styles). */
    public static final class style {
        public static int BarraProgreso = 0x7f120009;
        public static int CustomDialog = 0x7f12011d;
        public static int DownloaderText = 0x7f12011e;
        public static int GameActivity = 0x7f12011f;
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 0x7f12021b;
        public static int Theme_SAMPLauncher = 0x7f12026e;
        public static int Theme_SAMPLauncher_AppBarOverlay = 0x7f12026f;
        public static int Theme_SAMPLauncher_NoActionBar = 0x7f120270;
        public static int Theme_SAMPLauncher_PopupOverlay = 0x7f120271;
        public static int tab_layout_title = 0x7f120457;
        private style() {}
    }

    /** Styleable attributes (array-based attribute mappings). */
    public static final class styleable {
        public static int   SeekArcTheme_seekArcStyle = 0x00000000;
        public static int[] SeekArc = {0x7f03003b, 0x7f03003d, 0x7f0300e3, 0x7f0301a9, 0x7f03030c,
        0x7f03039a, 0x7f03039d, 0x7f03039e, 0x7f0303b7, 0x7f0303ba, 0x7f030405, 0x7f03042b, 0x7f030495,
        0x7f03049b, 0x7f0304c9};
public static int   SeekArc_arcColor = 0;
public static int   SeekArc_arcWidth = 1;
public static int   SeekArc_clockwise = 2;
public static int   SeekArc_enabled = 3;
public static int   SeekArc_max = 4;
public static int   SeekArc_progress = 5;
public static int   SeekArc_progressColor = 6;
public static int   SeekArc_progressWidth = 7;
public static int   SeekArc_rotation = 8;
public static int   SeekArc_roundEdges = 9;
public static int   SeekArc_startAngle = 10;
public static int   SeekArc_sweepAngle = 11;
public static int   SeekArc_thumb = 12;
public static int   SeekArc_thumbOffset = 13;
public static int   SeekArc_touchInside = 14;
public static int[] SeekArcTheme = {
                0x7f0303c9
        };
        private styleable() {}
    }

    /** XML resources (data, backup rules, network security config). */
    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int network_security_config = 0x7f140002;
        public static int provider_paths = 0x7f140003;
        private xml() {}
    }
}
