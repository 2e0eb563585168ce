/*
 * Holds named int constants, grouped into nested classes by the kind of item their names describe:
 * drawables, dimensions, view ids, colors, strings, a style, integers and layouts. There are no
 * methods and no state, and other code reads values by qualified name, such as
 * AppResources.Id.unlock. Every field is public static final with a literal initializer, so each
 * one is a compile-time constant that the compiler copies into the classes that read it.
 */
package unnamed;

/**
 * The final modifier stops subclassing, but the implicit public constructor still allows an
 * instance, which holds nothing.
 */
public final class AppResources {
    /**
     * Reading a field such as AppResources.Drawable2.default_icon is resolved to its literal at
     * compile time and does not initialize Drawable2 at run time.
     */
    public static final class Drawable2 {
        public static final int default_icon = 2130837722;
        public static final int cl_loading = 2130837675;
        public static final int cl_button_shape = 2130837672;
        public static final int cl_ad_backgroud_shape = 2130837666;
        public static final int cl_ad_flag_top = 2130837668;
        public static final int cl_ad_flag_bottom = 2130837667;
        public static final int ad_bg_select = 2130837584;
        public static final int ad_bg_press = 2130837583;
        public static final int ad_bg = 2130837582;
        public static final int ad_activation_guide_bg = 2130837581;
        public static final int ad_gp_small_image = 2130837592;
        public static final int ad_gp_big_image = 2130837591;
        public static final int ad_loading_progress = 2130837593;
        public static final int ad_refresh_press = 2130837596;
        public static final int ad_refresh = 2130837594;
        public static final int ad_refresh_btn_selector = 2130837595;
        public static final int ad_google_play_icon = 2130837590;
        public static final int ad_google_back_icon = 2130837589;
        public static final int ad_google_back_bg = 2130837588;
        public static final int cl_dialog_text_bg_selector = 2130837673;
        public static final int cl_banner_top_conner_shape = 2130837670;
        public static final int cl_banner_shape = 2130837669;
        public static final int cl_turn_off_focus_shape = 2130837685;
        public static final int cl_setting_turn_off_selector = 2130837684;
        public static final int cl_ic_launcher = 2130837674;
        public static final int cl_rotate_anim = 2130837683;
        public static final int cl_btn_menu = 2130837671;
        public static final int cl_more_button = 2130837676;
        public static final int cl_power_saving_contiuous_2 = 2130837678;
        public static final int cl_power_saving_trickle_2 = 2130837682;
        public static final int cl_power_saving_speed_2 = 2130837680;
        public static final int cl_power_saving_trickle = 2130837681;
        public static final int cl_power_saving_speed = 2130837679;
        public static final int cl_power_saving_contiuous = 2130837677;
        public static final int cl_webview_progressbar = 2130837686;
    }

    /**
     * Because the values are inlined, a caller built against an older copy keeps the older number
     * until it is recompiled, even after a field here is edited.
     */
    public static final class Dimen {
        public static final int cl_ad_text_size = 2131296279;
        public static final int cl_ad_text_title_size = 2131296280;
        public static final int cl_datetime_margin_top = 2131296288;
        public static final int cl_datetime_margin_left = 2131296287;
        public static final int cl_datetime_hour_width = 2131296286;
        public static final int cl_datetime_hour_textsize = 2131296285;
        public static final int cl_datetime_hour_height = 2131296284;
        public static final int cl_percentage_padding_bottom_half = 2131296304;
        public static final int cl_percentage_padding_top = 2131296305;
        public static final int cl_datetime_turnoff_button_height = 2131296291;
        public static final int cl_datetime_turnoff_button_textsize = 2131296292;
        public static final int cl_percentage_leftminute_textsize = 2131296301;
        public static final int cl_percent_textsize_width = 2131296300;
        public static final int cl_percent_textsize_height = 2131296299;
        public static final int cl_speed_image_size = 2131296309;
        public static final int cl_speed_line_width = 2131296312;
        public static final int cl_speed_textsize = 2131296314;
        public static final int cl_speed_padding_bottom = 2131296313;
        public static final int cl_speed_line_margin_top = 2131296311;
        public static final int cl_speed_image_text_margin = 2131296310;
        public static final int cl_shimmer_text_size = 2131296308;
        public static final int cl_shimmer_margin_bottom = 2131296307;
        public static final int cl_percentage_margin_top = 2131296302;
        public static final int cl_percentage_textsize = 2131296306;
        public static final int cl_datetime_month_textsize = 2131296289;
        public static final int cl_datetime_turnoff_button_width = 2131296293;
        public static final int cl_datetime_turnoff_dialog_disable_textsize = 2131296295;
        public static final int cl_datetime_turnoff_dialog_disable_height = 2131296294;
        public static final int cl_datetime_turnoff_dialog_header_textsize = 2131296296;
        public static final int cl_datetime_setting_size = 2131296290;
        public static final int cl_datetime_turnoff_dialog_textsize = 2131296297;
        public static final int cl_percentage_padding_bottom_all = 2131296303;
        public static final int ad_icon_item_width = 2131296445;
        public static final int ad_icon_item_padding = 2131296444;
        public static final int ad_icon_item_height = 2131296443;
        public static final int ad_gp_install_btn_margin_top_include_btn_height = 2131296259;
        public static final int ad_gp_install_btn_margin_left_edge = 2131296258;
        public static final int ad_gp_install_btn_width = 2131296260;
        public static final int ad_gp_install_btn_height = 2131296257;
        public static final int cl_ad_charget_animation_total_height_icon = 2131296272;
        public static final int cl_ad_icon_style_margin_top = 2131296276;
        public static final int cl_ad_five_height = 2131296273;
        public static final int cl_ad_icon_text_margin = 2131296277;
        public static final int cl_ad_icon_margin_left = 2131296275;
        public static final int cl_ad_charge_animation_total_height = 2131296271;
        public static final int chargelocker_bubble_small = 2131296267;
        public static final int cl_shimmer_margin_bottom_nav = 2131296461;
        public static final int cl_ad_total_height_half = 2131296282;
        public static final int cl_ad_banner_height = 2131296269;
        public static final int cl_ad_header_height = 2131296274;
        public static final int cl_ad_banner_width = 2131296270;
        public static final int cl_ad_backgroud_height = 2131296268;
        public static final int chargelocker_bubble_big = 2131296266;
        public static final int cl_ad_total_height_half_icon = 2131296283;
        public static final int cl_ad_total_height = 2131296281;
        public static final int cl_percent_textsize = 2131296298;
        public static final int cl_ad_install_button_height = 2131296278;
    }

    /**
     * The values are plain ints, so nothing stops code from passing a Dimen or Color2 value where
     * an Id is expected; the compiler cannot catch a mix-up between groups.
     */
    public static final class Id {
        public static final int unlock = 2131624341;
        public static final int banner = 2131624343;
        public static final int wave_view = 2131624339;
        public static final int mainview = 2131624340;
        public static final int slide_icon = 2131624350;
        public static final int banner_imageview = 2131624348;
        public static final int relative_header = 2131624347;
        public static final int download = 2131624346;
        public static final int body = 2131624345;
        public static final int banner_layout = 2131624342;
        public static final int banner_mediaview = 2131624349;
        public static final int frame_layout = 2131624338;
        public static final int placeholder = 2131624356;
        public static final int filter_view = 2131624357;
        public static final int linear = 2131624358;
        public static final int text_linear = 2131624344;
        public static final int animation_view2_container = 2131624355;
        public static final int vertical_srollview = 2131624354;
        public static final int ad_backgroud_open_delete_relative = 2131624353;
        public static final int animation_view1_container = 2131624352;
        public static final int animation_view_container = 2131624351;
        public static final int percent = 2131624359;
        public static final int left_minites = 2131624360;
        public static final int hour_minute = 2131624361;
        public static final int month_year = 2131624362;
        public static final int turn_off_button = 2131624364;
        public static final int setting = 2131624363;
        public static final int texthead = 2131624367;
        public static final int dialog = 2131624366;
        public static final int progress_bar = 2131624365;
        public static final int line = 2131624368;
        public static final int positive = 2131624369;
        public static final int negative = 2131624370;
        public static final int power_saving_process_container = 2131624371;
        public static final int speed = 2131624372;
        public static final int power_saving_mode_line_1 = 2131624373;
        public static final int continuous = 2131624374;
        public static final int power_saving_mode_line_2 = 2131624375;
        public static final int trickle = 2131624376;
        public static final int title = 2131624011;
        public static final int icon = 2131624010;
        public static final int ad_refresh_progressbar = 2131624208;
        public static final int ad_activation_top_layout = 2131624206;
        public static final int dialog_refresh = 2131624207;
        public static final int dialog_recommends = 2131624209;
        public static final int dialog_cancel = 2131624212;
        public static final int gray_line = 2131624210;
        public static final int dialog_installed_app_name_textview = 2131624211;
        public static final int dialog_open = 2131624213;
        public static final int dialog_item_name = 2131624215;
        public static final int dialog_item_icon = 2131624214;
        public static final int manager_update_titlebar = 2131624220;
        public static final int image = 2131624007;
        public static final int small_window_layout = 2131624216;
        public static final int text = 2131624221;
        public static final int window_relative = 2131624217;
        public static final int float_window_image_big = 2131624218;
        public static final int float_window_view = 2131624219;
    }

    /**
     * Like every group here, these are constant variables and may serve as switch case labels. Two
     * labels with equal values in one switch would not compile.
     */
    public static final class Color2 {
        public static final int chargelocker_bg = 2131558445;
        public static final int chargelocker_wave_color = 2131558446;
        public static final int chargelocker_white = 2131558447;
        public static final int cl_ad_banner_backgroud = 2131558448;
        public static final int cl_mainpage_backgroud_color = 2131558458;
        public static final int cl_color_transparent = 2131558454;
        public static final int cl_progressbar_color = 2131558460;
        public static final int cl_datetime_hour_text_color = 2131558455;
        public static final int cl_datetime_turnoff_text_color = 2131558456;
        public static final int cl_battery_backgroud_color = 2131558452;
        public static final int cl_battery_text_minute_color = 2131558453;
        public static final int cl_percent_text_color = 2131558459;
        public static final int cl_ad_install_button_color = 2131558449;
        public static final int cl_ad_text_color = 2131558450;
        public static final int cl_ad_text_title_color = 2131558451;
        public static final int ad_color_aaaaaa = 2131558420;
        public static final int ad_color_8acb29 = 2131558419;
        public static final int ad_color_81b715 = 2131558418;
        public static final int ad_color_555555 = 2131558417;
        public static final int cl_dialog_text_bg_pressed = 2131558457;
        public static final int ad_open_text_color_selector = 2131558643;
        public static final int ad_cancel_text_color_selector = 2131558642;
    }

    /**
     * Because this nested class is named String, any code inside AppResources that writes String
     * means this class, not java.lang.String. Code there that needs text must write the full
     * java.lang.String name.
     */
    public static final class String {
        /**
         * Each field is an int and holds none of the words its name suggests.
         */
        public static final int ad_notification_message_open_app = 2131165661;
        public static final int ad_jump_tips = 2131165660;
        public static final int ad_click_tip = 2131165659;
        public static final int ad_activation_guide_dialog_cancel = 2131165655;
        public static final int ad_activation_guide_dialog_installed = 2131165656;
        public static final int ad_activation_guide_dialog_open = 2131165657;
        public static final int ad_activation_guide_dialog_top = 2131165658;
        public static final int no_googlemarket_tip = 2131165668;
        public static final int desksetting_net_error = 2131165667;
        public static final int cl_setting_positive = 2131165239;
        public static final int cl_datetime_setting_turnoff_text = 2131165226;
        public static final int cl_setting_text = 2131165240;
        public static final int cl_setting_text_head = 2131165241;
        public static final int cl_fb_ad_delete = 2131165227;
        public static final int cl_fb_ad_download = 2131165228;
        public static final int cl_fb_ad_open = 2131165229;
        /**
         * The month and weekday entries are separate fields, with no array or ordering linking
         * them. Code that maps a month or day number to one of them has to choose the field
         * itself.
         */
        public static final int cl_date_january = 2131165212;
        public static final int chargelocker_unlock_text = 2131165206;
        public static final int cl_setting_negative = 2131165238;
        public static final int cl_date_september = 2131165221;
        public static final int cl_date_august = 2131165208;
        public static final int cl_date_november = 2131165218;
        public static final int cl_power_saving_mode_contiuous = 2131165232;
        public static final int cl_power_saving_mode_speed = 2131165233;
        public static final int cl_date_friday = 2131165211;
        public static final int cl_date_monday = 2131165217;
        public static final int cl_date_tuesday = 2131165224;
        public static final int cl_date_may = 2131165216;
        public static final int cl_date_july = 2131165213;
        public static final int cl_date_march = 2131165215;
        public static final int cl_date_sunday = 2131165222;
        public static final int cl_date_february = 2131165210;
        public static final int cl_date_october = 2131165219;
        public static final int cl_date_saturday = 2131165220;
        public static final int app_name = 2131165205;
        public static final int cl_date_thursday = 2131165223;
        public static final int cl_date_december = 2131165209;
        public static final int cl_power_saving_time_charge_full = 2131165235;
        public static final int cl_power_saving_time_unit_hour = 2131165236;
        public static final int cl_power_saving_time_unit_minute = 2131165237;
        public static final int cl_date_april = 2131165207;
        public static final int cl_power_saving_charging_text = 2131165231;
        public static final int cl_power_saving_mode_trickle = 2131165234;
        public static final int cl_date_wednesday = 2131165225;
        public static final int cl_date_june = 2131165214;
        public static final int cl_power_percent_proportion = 2131165230;
    }

    /**
     * A single entry, reached as AppResources.Style.mydialog.
     */
    public static final class Style {
        public static final int mydialog = 2131427685;
    }

    /**
     * Named Integer, so inside AppResources the simple name Integer refers to this class. Code
     * here that needs boxing or parsing must write java.lang.Integer, because this class has no
     * valueOf or parseInt.
     */
    public static final class Integer {
        public static final int google_play_services_version = 2131361798;
        public static final int chargelocker_wave_alpha = 2131361797;
    }

    /**
     * Adding a layout entry means adding another public static final int field here, and callers
     * only see it after they are rebuilt.
     */
    public static final class Layout {
        public static final int cl_speed_tabview_layout = 2130903145;
        public static final int cl_setting_dialog_layout = 2130903144;
        public static final int cl_progressbar = 2130903143;
        public static final int cl_chardingview_mainpage_layout = 2130903142;
        public static final int cl_battery_percent_layout = 2130903141;
        public static final int cl_animation_views = 2130903140;
        public static final int cl_adicon_with_button_view = 2130903139;
        public static final int cl_adbanner_with_slideicon_view = 2130903138;
        public static final int cl_adbanner_with_slideicon_inbottom_view = 2130903137;
        public static final int cl_adbanner_with_slideicon_inbottom_mediaview = 2130903136;
        public static final int cl_adbanner_with_button_view = 2130903135;
        public static final int cl_adbanner_with_button_inbottom_linearlayout = 2130903134;
        public static final int charge_battery_activity_layout = 2130903133;
        public static final int ad_notification_open_app_layout = 2130903106;
        public static final int ad_jump_tips_layout = 2130903102;
        public static final int ad_google_guide_download_layout = 2130903101;
        public static final int ad_exit_google_float_window_small_layout = 2130903100;
        public static final int ad_activation_recommend_item = 2130903099;
        public static final int ad_activation_guide_dialog_layout = 2130903098;
    }
}
