package com.gardelia.video.castitall;

/**
 * This class holds only static int ids, one per name. It is final, so it cannot be subclassed.
 * Every value is unique, and the values run one apart in the order the names are declared. Names
 * are sorted by character code, not by word or number. Fields with an initializer are compile-time
 * constants that get copied into any class that uses them. Changing one of those numbers has no
 * effect on already compiled callers until they are rebuilt.
 */
public final class ResourceIds {
    /**
     * The sequence starts here at 2131296256. Uppercase letters sort before lowercase ones, so the
     * ten all-uppercase names take the first ten slots, 2131296256 through 2131296265.
     */
    public static final int ALT = 2131296256;
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    public static final int CTRL = 2131296259;
    public static final int FUNCTION = 2131296260;
    public static final int META = 2131296261;
    public static final int SHIFT = 2131296262;
    public static final int SYM = 2131296263;
    public static final int TOP_END = 2131296264;
    public static final int TOP_START = 2131296265;
    /**
     * The lowercase names begin at 2131296266, one past TOP_START, the last uppercase name.
     */
    public static final int about_link_alex = 2131296266;
    public static final int about_link_app_intro = 2131296267;
    public static final int about_link_benji = 2131296268;
    public static final int about_link_designer = 2131296269;
    public static final int about_link_feedback = 2131296270;
    public static final int about_link_glide = 2131296271;
    public static final int about_link_help_translate = 2131296272;
    public static final int about_link_material_dialogs = 2131296273;
    public static final int about_link_okhttp = 2131296274;
    public static final int about_link_open_subtitles = 2131296275;
    public static final int about_link_privacy = 2131296276;
    public static final int about_link_ramon_rosin = 2131296277;
    public static final int about_link_rodolfi = 2131296278;
    public static final int about_link_server_cast = 2131296279;
    public static final int accessibility_action_clickable_span = 2131296280;
    /**
     * The numbered custom actions are sorted by spelling, not by number. After _1 at 2131296282
     * come _10 to _19 at 2131296283 to 2131296292, and only then _2 at 2131296293.
     */
    public static final int accessibility_custom_action_0 = 2131296281;
    public static final int accessibility_custom_action_1 = 2131296282;
    public static final int accessibility_custom_action_10 = 2131296283;
    public static final int accessibility_custom_action_11 = 2131296284;
    public static final int accessibility_custom_action_12 = 2131296285;
    public static final int accessibility_custom_action_13 = 2131296286;
    public static final int accessibility_custom_action_14 = 2131296287;
    public static final int accessibility_custom_action_15 = 2131296288;
    public static final int accessibility_custom_action_16 = 2131296289;
    public static final int accessibility_custom_action_17 = 2131296290;
    public static final int accessibility_custom_action_18 = 2131296291;
    public static final int accessibility_custom_action_19 = 2131296292;
    /**
     * An id cannot be found by adding the numeric suffix to the id of _0. _0 is 2131296281, and
     * 2131296281 + 2 = 2131296283, which is _10; the id of _2 is 2131296293.
     */
    public static final int accessibility_custom_action_2 = 2131296293;
    public static final int accessibility_custom_action_20 = 2131296294;
    public static final int accessibility_custom_action_21 = 2131296295;
    public static final int accessibility_custom_action_22 = 2131296296;
    public static final int accessibility_custom_action_23 = 2131296297;
    public static final int accessibility_custom_action_24 = 2131296298;
    public static final int accessibility_custom_action_25 = 2131296299;
    public static final int accessibility_custom_action_26 = 2131296300;
    public static final int accessibility_custom_action_27 = 2131296301;
    public static final int accessibility_custom_action_28 = 2131296302;
    public static final int accessibility_custom_action_29 = 2131296303;
    /**
     * _3 at 2131296304 is followed by _30 and _31 at 2131296305 and 2131296306. _4 to _9 close the
     * group at 2131296307 to 2131296312.
     */
    public static final int accessibility_custom_action_3 = 2131296304;
    public static final int accessibility_custom_action_30 = 2131296305;
    public static final int accessibility_custom_action_31 = 2131296306;
    public static final int accessibility_custom_action_4 = 2131296307;
    public static final int accessibility_custom_action_5 = 2131296308;
    public static final int accessibility_custom_action_6 = 2131296309;
    public static final int accessibility_custom_action_7 = 2131296310;
    public static final int accessibility_custom_action_8 = 2131296311;
    public static final int accessibility_custom_action_9 = 2131296312;
    public static final int action0 = 2131296313;
    public static final int action_bar = 2131296314;
    public static final int action_bar_activity_content = 2131296315;
    public static final int action_bar_container = 2131296316;
    public static final int action_bar_root = 2131296317;
    public static final int action_bar_spinner = 2131296318;
    public static final int action_bar_subtitle = 2131296319;
    public static final int action_bar_title = 2131296320;
    public static final int action_container = 2131296321;
    public static final int action_context_bar = 2131296322;
    public static final int action_divider = 2131296323;
    public static final int action_image = 2131296324;
    public static final int action_menu_divider = 2131296325;
    public static final int action_menu_presenter = 2131296326;
    public static final int action_mode_bar = 2131296327;
    public static final int action_mode_bar_stub = 2131296328;
    public static final int action_mode_close_button = 2131296329;
    public static final int action_text = 2131296330;
    public static final int actions = 2131296331;
    public static final int activity_chooser_view_content = 2131296332;
    public static final int ad_and_buy = 2131296333;
    public static final int ad_background_image_view = 2131296334;
    public static final int ad_container = 2131296335;
    public static final int ad_image_view = 2131296336;
    public static final int ad_in_progress_label = 2131296337;
    public static final int ad_label = 2131296338;
    public static final int ad_layout = 2131296339;
    public static final int ad_skip_button = 2131296340;
    public static final int ad_skip_text = 2131296341;
    public static final int add = 2131296342;
    public static final int addToPlaylist = 2131296343;
    public static final int add_bookmark = 2131296344;
    /**
     * This field has no initializer, so it is not a compile-time constant. It gets 2131296345 in
     * the static block, the slot between add_bookmark and add_list_iptv. It cannot appear as a
     * switch case label, while its neighbours can.
     */
    public static final int add_list;
    public static final int add_list_iptv = 2131296346;
    public static final int add_roku_ip = 2131296347;
    public static final int add_selector = 2131296348;
    public static final int add_to_homescreen = 2131296349;
    public static final int add_to_queue = 2131296350;
    public static final int add_user_agent = 2131296351;
    /**
     * The ordering here is by character code: addressBar 2131296352, addressBarAndControls
     * 2131296353, addressCardBackground 2131296354, address_bar_card 2131296355. A shorter name
     * comes before its longer extensions, and uppercase letters come before the underscore.
     */
    public static final int addressBar = 2131296352;
    public static final int addressBarAndControls = 2131296353;
    public static final int addressCardBackground = 2131296354;
    public static final int address_bar_card = 2131296355;
    public static final int adjust_height = 2131296356;
    public static final int adjust_label = 2131296357;
    public static final int adjust_width = 2131296358;
    public static final int adjustments_label = 2131296359;
    public static final int admob_native_ad_icon_image = 2131296360;
    public static final int after_idle_mode_message = 2131296361;
    public static final int alertTitle = 2131296362;
    public static final int all = 2131296363;
    public static final int already_have_premium = 2131296364;
    public static final int always = 2131296365;
    public static final int alwaysRestore = 2131296366;
    public static final int always_do_this = 2131296367;
    public static final int always_do_this_checkbox_label = 2131296368;
    public static final int android_pay = 2131296369;
    public static final int android_pay_dark = 2131296370;
    public static final int android_pay_light = 2131296371;
    public static final int android_pay_light_with_border = 2131296372;
    public static final int answer = 2131296373;
    public static final int answer_text = 2131296374;
    public static final int answer_up_down = 2131296375;
    public static final int app_bar = 2131296376;
    public static final int app_label = 2131296377;
    public static final int appbarLayout = 2131296378;
    public static final int arrow_text = 2131296379;
    public static final int async = 2131296380;
    public static final int attempt_to_sync = 2131296381;
    public static final int audio_empty_message = 2131296382;
    /**
     * The audio_ entries are sorted by spelling, not by any quantity the words name.
     * audio_list_view at 2131296385 lands between audio_half at 2131296384 and audio_one at
     * 2131296386.
     */
    public static final int audio_five = 2131296383;
    public static final int audio_half = 2131296384;
    public static final int audio_list_view = 2131296385;
    public static final int audio_one = 2131296386;
    public static final int audio_tenth = 2131296387;
    public static final int audio_tracks = 2131296388;
    public static final int auto = 2131296389;
    public static final int autocomplete_fill_text = 2131296390;
    public static final int autocomplete_label = 2131296391;
    public static final int back_button = 2131296392;
    public static final int background = 2131296393;
    public static final int background_alpha = 2131296394;
    public static final int background_alpha_label = 2131296395;
    /**
     * The background colours span 2131296396 for black to 2131296409 for yellow, fourteen ids in
     * the same order as the text colours. Adding 976 to a background colour id gives the text
     * colour of the same name, for example 2131296396 + 976 = 2131297372.
     */
    public static final int background_color_black = 2131296396;
    public static final int background_color_blue_grey = 2131296397;
    public static final int background_color_brown = 2131296398;
    public static final int background_color_cyan = 2131296399;
    public static final int background_color_green = 2131296400;
    public static final int background_color_indigo = 2131296401;
    public static final int background_color_light_blue = 2131296402;
    public static final int background_color_orange = 2131296403;
    public static final int background_color_pink = 2131296404;
    public static final int background_color_purple = 2131296405;
    public static final int background_color_red = 2131296406;
    public static final int background_color_teal = 2131296407;
    public static final int background_color_white = 2131296408;
    public static final int background_color_yellow = 2131296409;
    public static final int background_image = 2131296410;
    public static final int background_image_view = 2131296411;
    public static final int background_place_holder_image_view = 2131296412;
    public static final int background_style_spinner = 2131296413;
    public static final int backup = 2131296414;
    public static final int bad_characters_checkbox = 2131296415;
    public static final int banner_button_long_text = 2131296416;
    public static final int banner_button_short_text = 2131296417;
    public static final int banner_group = 2131296418;
    public static final int banner_image = 2131296419;
    public static final int banner_indicator = 2131296420;
    public static final int banner_pager = 2131296421;
    public static final int banner_text = 2131296422;
    public static final int banner_view = 2131296423;
    public static final int barrier = 2131296424;
    public static final int beginning = 2131296425;
    public static final int below_browser = 2131296426;
    public static final int block_ads = 2131296427;
    public static final int block_future_js_dialogs = 2131296428;
    public static final int block_future_js_dialogs_label = 2131296429;
    public static final int blocking = 2131296430;
    /**
     * blueTop at 2131296431 comes before blue_top at 2131296432 because 'T' sorts before '_'. The
     * two names differ only in that character and still hold distinct ids.
     */
    public static final int blueTop = 2131296431;
    public static final int blue_top = 2131296432;
    public static final int blurred_background_image_view = 2131296433;
    public static final int bold_text = 2131296434;
    public static final int book_now = 2131296435;
    public static final int bookmark_address = 2131296436;
    public static final int bookmark_context = 2131296437;
    public static final int bookmark_icon = 2131296438;
    public static final int bookmark_info = 2131296439;
    public static final int bookmark_list = 2131296440;
    public static final int bookmark_search_empty = 2131296441;
    public static final int bookmark_title = 2131296442;
    public static final int bookmarks_empty = 2131296443;
    public static final int bottom = 2131296444;
    public static final int bottomBar = 2131296445;
    public static final int bottom_divider = 2131296446;
    public static final int bottom_line = 2131296447;
    public static final int bottom_separator = 2131296448;
    public static final int browserLayout = 2131296449;
    public static final int browser_actions_header_text = 2131296450;
    public static final int browser_actions_menu_item_icon = 2131296451;
    public static final int browser_actions_menu_item_text = 2131296452;
    public static final int browser_actions_menu_items = 2131296453;
    public static final int browser_actions_menu_view = 2131296454;
    public static final int browser_banner = 2131296455;
    public static final int button = 2131296456;
    public static final int buttonDefaultNegative = 2131296457;
    public static final int buttonDefaultNeutral = 2131296458;
    public static final int buttonDefaultPositive = 2131296459;
    public static final int buttonPanel = 2131296460;
    /**
     * Digits sort before letters, so button_0 to button_3 take 2131296461 to 2131296464.
     * button_play_pause_toggle follows at 2131296465.
     */
    public static final int button_0 = 2131296461;
    public static final int button_1 = 2131296462;
    public static final int button_2 = 2131296463;
    public static final int button_3 = 2131296464;
    public static final int button_play_pause_toggle = 2131296465;
    public static final int buyButton = 2131296466;
    public static final int buy_now = 2131296467;
    public static final int buy_with = 2131296468;
    public static final int buy_with_google = 2131296469;
    public static final int cancel_action = 2131296470;
    public static final int cancel_button = 2131296471;
    public static final int card = 2131296472;
    public static final int cardText = 2131296473;
    public static final int cast_button_type_closed_caption = 2131296474;
    public static final int cast_button_type_custom = 2131296475;
    public static final int cast_button_type_empty = 2131296476;
    public static final int cast_button_type_forward_30_seconds = 2131296477;
    public static final int cast_button_type_mute_toggle = 2131296478;
    public static final int cast_button_type_play_pause_toggle = 2131296479;
    public static final int cast_button_type_rewind_30_seconds = 2131296480;
    public static final int cast_button_type_skip_next = 2131296481;
    public static final int cast_button_type_skip_previous = 2131296482;
    public static final int cast_device_volume = 2131296483;
    public static final int cast_device_volume_label = 2131296484;
    public static final int cast_featurehighlight_help_text_body_view = 2131296485;
    public static final int cast_featurehighlight_help_text_header_view = 2131296486;
    public static final int cast_featurehighlight_view = 2131296487;
    /**
     * Like add_list, this is a blank final assigned in the static block. Its value 2131296488 sits
     * between cast_featurehighlight_view at 2131296487 and cast_notification_id at 2131296489.
     * Making it a constant again would require recompiling every class that reads it before a
     * later change takes effect.
     */
    public static final int cast_icon;
    public static final int cast_notification_id = 2131296489;
    public static final int cast_seek_bar = 2131296490;
    public static final int cast_video = 2131296491;
    public static final int cc = 2131296492;
    public static final int center = 2131296493;
    public static final int center_horizontal = 2131296494;
    public static final int center_line_vertical = 2131296495;
    public static final int center_of_row = 2131296496;
    public static final int center_upcoming = 2131296497;
    public static final int center_vertical = 2131296498;
    public static final int chains = 2131296499;
    public static final int change_log_list = 2131296500;
    public static final int change_log_scroll = 2131296501;
    public static final int change_scan = 2131296502;
    public static final int channels = 2131296503;
    public static final int checkbox = 2131296504;
    public static final int checked = 2131296505;
    public static final int chip = 2131296506;
    public static final int chip_group = 2131296507;
    public static final int chronometer = 2131296508;
    public static final int circle = 2131296509;
    public static final int circular = 2131296510;
    public static final int classic = 2131296511;
    public static final int clear_all_history = 2131296512;
    public static final int clear_all_most_visited = 2131296513;
    public static final int clear_all_recent_videos = 2131296514;
    public static final int clear_text = 2131296515;
    public static final int clip_horizontal = 2131296516;
    public static final int clip_vertical = 2131296517;
    /**
     * closeButton at 2131296518 and close_button at 2131296519 are separate ids. Code that passes
     * one where the other is meant compiles but matches a different entry.
     */
    public static final int closeButton = 2131296518;
    public static final int close_button = 2131296519;
    public static final int close_tooltip = 2131296520;
    public static final int codeImage = 2131296521;
    public static final int code_label = 2131296522;
    public static final int code_label_hint = 2131296523;
    public static final int code_line = 2131296524;
    public static final int collapseActionView = 2131296525;
    /**
     * Within each colour channel, the bare name comes first, then its Label and Value forms. For A
     * these are 2131296526, 2131296527 and 2131296528. colorChooserCustomFrame at 2131296532 falls
     * between the B and G groups because 'C' sorts between 'B' and 'G'.
     */
    public static final int colorA = 2131296526;
    public static final int colorALabel = 2131296527;
    public static final int colorAValue = 2131296528;
    public static final int colorB = 2131296529;
    public static final int colorBLabel = 2131296530;
    public static final int colorBValue = 2131296531;
    public static final int colorChooserCustomFrame = 2131296532;
    public static final int colorG = 2131296533;
    public static final int colorGLabel = 2131296534;
    public static final int colorGValue = 2131296535;
    public static final int colorIndicator = 2131296536;
    public static final int colorR = 2131296537;
    public static final int colorRLabel = 2131296538;
    public static final int colorRValue = 2131296539;
    public static final int compatibility_mode_group = 2131296540;
    public static final int confirm_button = 2131296541;
    public static final int connect = 2131296542;
    public static final int connect_dialog_device_list = 2131296543;
    public static final int connect_dialog_title = 2131296544;
    public static final int connect_hint = 2131296545;
    public static final int contact_support = 2131296546;
    public static final int contact_support_line = 2131296547;
    public static final int contact_us = 2131296548;
    public static final int container = 2131296549;
    public static final int container_all = 2131296550;
    public static final int container_current = 2131296551;
    public static final int container_upcoming = 2131296552;
    public static final int content = 2131296553;
    public static final int contentListView = 2131296554;
    public static final int contentListViewFrame = 2131296555;
    public static final int contentPanel = 2131296556;
    public static final int contentScrollView = 2131296557;
    public static final int control = 2131296558;
    public static final int controllers = 2131296559;
    public static final int controls_background = 2131296560;
    public static final int coordinator = 2131296561;
    public static final int copy_to_clipboard = 2131296562;
    public static final int create_shortcut = 2131296563;
    public static final int current_directory = 2131296564;
    public static final int current_position = 2131296565;
    public static final int current_time = 2131296566;
    public static final int custom = 2131296567;
    public static final int customPanel = 2131296568;
    public static final int customViewFrame = 2131296569;
    public static final int cut = 2131296570;
    public static final int dark = 2131296571;
    public static final int darkMode = 2131296572;
    public static final int darkModeGroup = 2131296573;
    public static final int data_shortcut = 2131296574;
    public static final int date_picker_actions = 2131296575;
    public static final int day_label = 2131296576;
    public static final int debug_group = 2131296577;
    public static final int debug_mode_radio_group = 2131296578;
    public static final int decor_content_parent = 2131296579;
    public static final int default_activity_button = 2131296580;
    public static final int default_layout = 2131296581;
    public static final int delete = 2131296582;
    public static final int description = 2131296583;
    public static final int design_bottom_sheet = 2131296584;
    public static final int design_menu_item_action_area = 2131296585;
    public static final int design_menu_item_action_area_stub = 2131296586;
    public static final int design_menu_item_text = 2131296587;
    public static final int design_navigation_view = 2131296588;
    public static final int device_add_ip = 2131296589;
    public static final int device_description = 2131296590;
    public static final int device_icon = 2131296591;
    public static final int device_image = 2131296592;
    public static final int device_list_contact_support = 2131296593;
    public static final int device_list_scan_list = 2131296594;
    public static final int device_list_troubleshooter = 2131296595;
    public static final int device_name = 2131296596;
    public static final int device_selected = 2131296597;
    public static final int device_title = 2131296598;
    public static final int device_type = 2131296599;
    public static final int dialog_button = 2131296600;
    public static final int dimensions = 2131296601;
    public static final int direct = 2131296602;
    public static final int disableHome = 2131296603;
    public static final int disable_intercept = 2131296604;
    public static final int domain_reporting_allow = 2131296605;
    public static final int domain_reporting_disallow = 2131296606;
    public static final int domain_reporting_paragraph = 2131296607;
    public static final int domain_reporting_title = 2131296608;
    public static final int donate_with = 2131296609;
    public static final int donate_with_google = 2131296610;
    public static final int done = 2131296611;
    public static final int download = 2131296612;
    public static final int downloadOnTV = 2131296613;
    public static final int downloadOnTVImage = 2131296614;
    public static final int download_complete_overflow_menu = 2131296615;
    public static final int download_error = 2131296616;
    public static final int download_header = 2131296617;
    public static final int download_pause = 2131296618;
    public static final int download_progress_bar = 2131296619;
    public static final int download_progress_text = 2131296620;
    public static final int download_remove = 2131296621;
    public static final int download_retry = 2131296622;
    public static final int download_shortcut = 2131296623;
    public static final int downloaded_sub_address = 2131296624;
    public static final int downloaded_sub_selector = 2131296625;
    public static final int downloaded_sub_time = 2131296626;
    public static final int downloads = 2131296627;
    public static final int downloads_empty = 2131296628;
    public static final int downloads_item_layout = 2131296629;
    public static final int downloads_list = 2131296630;
    /**
     * This field and dragHandle are blank finals set in the static block, to 2131296631 and
     * 2131296633. The constant doze_warning at 2131296632 sits between them because "dozeI" sorts
     * before "doze_" in character order.
     */
    public static final int dozeIcon;
    public static final int doze_warning = 2131296632;
    public static final int dragHandle;
    public static final int drawer_layout = 2131296634;
    public static final int dropdown_menu = 2131296635;
    public static final int duration = 2131296636;
    public static final int edit_bookmark = 2131296637;
    public static final int edit_query = 2131296638;
    public static final int edit_text_1 = 2131296639;
    public static final int edit_text_1_error = 2131296640;
    public static final int edit_text_1_label = 2131296641;
    public static final int emptyView = 2131296642;
    /**
     * This is a blank final set to 2131296643. It follows emptyView at 2131296642 because a name
     * comes directly before any longer name that starts with it. It precedes empty_circle at
     * 2131296644 because an uppercase letter sorts before an underscore.
     */
    public static final int emptyViewGroup;
    public static final int empty_circle = 2131296644;
    public static final int empty_image = 2131296645;
    public static final int empty_text = 2131296646;
    /**
     * This is a blank final set to 2131296647 in the static block. It comes after empty_text at
     * 2131296646 and before end at 2131296648.
     */
    public static final int empty_view;
    public static final int end = 2131296648;
    public static final int end_padder = 2131296649;
    public static final int end_text = 2131296650;
    public static final int end_text_container = 2131296651;
    public static final int enterAlways = 2131296652;
    public static final int enterAlwaysCollapsed = 2131296653;
    public static final int entireToolbarLayout = 2131296654;
    public static final int episode = 2131296655;
    public static final int error_reporting_allow = 2131296656;
    public static final int error_reporting_disallow = 2131296657;
    public static final int error_reporting_paragraph = 2131296658;
    public static final int error_reporting_title = 2131296659;
    public static final int exitUntilCollapsed = 2131296660;
    public static final int exo_ad_overlay = 2131296661;
    public static final int exo_artwork = 2131296662;
    public static final int exo_buffering = 2131296663;
    public static final int exo_content_frame = 2131296664;
    public static final int exo_controller = 2131296665;
    public static final int exo_controller_placeholder = 2131296666;
    public static final int exo_duration = 2131296667;
    public static final int exo_error_message = 2131296668;
    public static final int exo_ffwd = 2131296669;
    public static final int exo_next = 2131296670;
    public static final int exo_overlay = 2131296671;
    public static final int exo_pause = 2131296672;
    public static final int exo_play = 2131296673;
    public static final int exo_position = 2131296674;
    public static final int exo_prev = 2131296675;
    public static final int exo_progress = 2131296676;
    public static final int exo_progress_placeholder = 2131296677;
    public static final int exo_repeat_toggle = 2131296678;
    public static final int exo_rew = 2131296679;
    public static final int exo_shuffle = 2131296680;
    public static final int exo_shutter = 2131296681;
    public static final int exo_subtitles = 2131296682;
    public static final int exo_track_selection_view = 2131296683;
    public static final int exo_vr = 2131296684;
    public static final int expandHelp = 2131296685;
    public static final int expand_activities_button = 2131296686;
    public static final int expanded_controller_layout = 2131296687;
    public static final int expanded_menu = 2131296688;
    public static final int explorer_item_layout = 2131296689;
    public static final int explorer_item_more = 2131296690;
    public static final int explorer_list = 2131296691;
    public static final int external_storage_shortcut = 2131296692;
    public static final int fade = 2131296693;
    public static final int faq_answer_list = 2131296694;
    public static final int faq_list = 2131296695;
    public static final int faq_question = 2131296696;
    public static final int fast_forward = 2131296697;
    public static final int fast_forward_space = 2131296698;
    public static final int feature_text = 2131296699;
    public static final int file_list = 2131296700;
    public static final int file_list_item_file_name = 2131296701;
    public static final int file_list_item_image = 2131296702;
    public static final int filename = 2131296703;
    public static final int fill = 2131296704;
    public static final int fill_horizontal = 2131296705;
    public static final int fill_vertical = 2131296706;
    public static final int filled = 2131296707;
    public static final int filter_chip = 2131296708;
    public static final int find_subtitles_downloaded = 2131296709;
    public static final int find_subtitles_file = 2131296710;
    public static final int fire_tv_subtitles_warning = 2131296711;
    public static final int fit = 2131296712;
    public static final int fitToContents = 2131296713;
    public static final int fixed = 2131296714;
    public static final int fixed_height = 2131296715;
    public static final int fixed_width = 2131296716;
    public static final int font_family_spinner = 2131296717;
    public static final int forever = 2131296718;
    public static final int fullScreenVideo = 2131296719;
    public static final int get_premium = 2131296720;
    public static final int ghost_view = 2131296721;
    public static final int glide_custom_view_target_tag = 2131296722;
    public static final int goBackwardButton = 2131296723;
    public static final int goForwardButton = 2131296724;
    public static final int gone = 2131296725;
    public static final int googleMaterial2 = 2131296726;
    public static final int google_wallet_classic = 2131296727;
    public static final int google_wallet_grayscale = 2131296728;
    public static final int google_wallet_monochrome = 2131296729;
    public static final int grant_permission = 2131296730;
    public static final int gray_circle = 2131296731;
    public static final int grayscale = 2131296732;
    public static final int grid = 2131296733;
    public static final int group_divider = 2131296734;
    public static final int groups = 2131296735;
    public static final int guideForCard = 2131296736;
    public static final int happy_text = 2131296737;
    /**
     * The heights sort by spelling, so height_50 at 2131296740 comes after height_280 at
     * 2131296739, and height_90 is last at 2131296741.
     */
    public static final int height_250 = 2131296738;
    public static final int height_280 = 2131296739;
    public static final int height_50 = 2131296740;
    public static final int height_90 = 2131296741;
    public static final int help = 2131296742;
    public static final int helpCard = 2131296743;
    public static final int helpCardClose = 2131296744;
    public static final int help_group = 2131296745;
    public static final int help_label = 2131296746;
    public static final int help_view = 2131296747;
    public static final int hexInput = 2131296748;
    public static final int hideable = 2131296749;
    public static final int history_list = 2131296750;
    public static final int history_menu = 2131296751;
    public static final int holo_dark = 2131296752;
    public static final int holo_light = 2131296753;
    public static final int home = 2131296754;
    public static final int homeAsUp = 2131296755;
    public static final int horizontal = 2131296756;
    public static final int hybrid = 2131296757;
    public static final int icon = 2131296758;
    public static final int iconContainer = 2131296759;
    public static final int iconView = 2131296760;
    public static final int icon_frame = 2131296761;
    public static final int icon_group = 2131296762;
    public static final int icon_layout = 2131296763;
    public static final int icon_only = 2131296764;
    public static final int icon_view = 2131296765;
    public static final int icon_view_upcoming = 2131296766;
    public static final int ifRoom = 2131296767;
    public static final int image = 2131296768;
    public static final int imageCentered = 2131296769;
    public static final int image_item = 2131296770;
    public static final int image_item_more = 2131296771;
    public static final int image_layout = 2131296772;
    public static final int image_name = 2131296773;
    public static final int image_search_empty = 2131296774;
    public static final int image_title = 2131296775;
    public static final int img_subtitle_perfect = 2131296776;
    public static final int indicator_container = 2131296777;
    public static final int info = 2131296778;
    public static final int inmobi_native_main_image = 2131296779;
    public static final int inmobi_primary_ad_view_layout = 2131296780;
    public static final int inside_layout = 2131296781;
    public static final int install_line = 2131296782;
    public static final int invisible = 2131296783;
    public static final int ip_warning = 2131296784;
    public static final int ip_warning_group = 2131296785;
    public static final int ip_warning_image = 2131296786;
    public static final int iptv_item_layout = 2131296787;
    public static final int iptv_item_more = 2131296788;
    public static final int iptv_list = 2131296789;
    public static final int iptv_poster = 2131296790;
    public static final int issuesHelpButton = 2131296791;
    public static final int issuesLabel = 2131296792;
    public static final int italic = 2131296793;
    public static final int item_layout = 2131296794;
    public static final int item_touch_helper_previous_elevation = 2131296795;
    /**
     * This is a blank final set to 2131296796 in the static block, the slot between
     * item_touch_helper_previous_elevation and javascript_description.
     */
    public static final int itemsRecycler;
    public static final int javascript_description = 2131296797;
    public static final int javascript_dialog_content = 2131296798;
    public static final int javascript_dialog_left_button = 2131296799;
    public static final int javascript_dialog_right_button = 2131296800;
    public static final int javascript_dialog_title = 2131296801;
    public static final int javascript_prompt = 2131296802;
    public static final int jump_back_space = 2131296803;
    public static final int jump_forward_space = 2131296804;
    public static final int label = 2131296805;
    public static final int labeled = 2131296806;
    public static final int language = 2131296807;
    public static final int language_label = 2131296808;
    public static final int languages = 2131296809;
    public static final int largeLabel = 2131296810;
    public static final int last_played_play_button = 2131296811;
    public static final int last_played_play_row = 2131296812;
    public static final int last_played_progress_bar = 2131296813;
    public static final int last_played_progress_label = 2131296814;
    public static final int learn_about_premium = 2131296815;
    public static final int left = 2131296816;
    public static final int lg_webos = 2131296817;
    public static final int light = 2131296818;
    /**
     * line3 at 2131296820 is the next id after line1 at 2131296819. linearLayout follows at
     * 2131296821 because '3' sorts before 'a'.
     */
    public static final int line1 = 2131296819;
    public static final int line3 = 2131296820;
    public static final int linearLayout = 2131296821;
    public static final int linearLayout2 = 2131296822;
    public static final int linearLayout3 = 2131296823;
    public static final int list = 2131296824;
    public static final int listMode = 2131296825;
    public static final int list_item = 2131296826;
    public static final int listview1 = 2131296827;
    public static final int listview2 = 2131296828;
    public static final int live_indicator_dot = 2131296829;
    public static final int live_indicator_text = 2131296830;
    public static final int live_indicators = 2131296831;
    public static final int live_text = 2131296832;
    public static final int loadingView = 2131296833;
    public static final int loading_indicator = 2131296834;
    public static final int loading_list_progress = 2131296835;
    public static final int loading_progress = 2131296836;
    public static final int loading_view = 2131296837;
    public static final int local_images_empty = 2131296838;
    public static final int local_images_list = 2131296839;
    public static final int local_media_no_permission = 2131296840;
    public static final int local_videos_empty = 2131296841;
    public static final int local_videos_item_layout = 2131296842;
    public static final int local_videos_item_more = 2131296843;
    public static final int local_videos_list = 2131296844;
    public static final int login = 2131296845;
    public static final int login_anonymous = 2131296846;
    public static final int login_error = 2131296847;
    public static final int login_issue_fix_mode = 2131296848;
    public static final int login_issue_fix_mode_text = 2131296849;
    public static final int login_issue_no_mode = 2131296850;
    public static final int login_issue_no_mode_text = 2131296851;
    public static final int logo_only = 2131296852;
    public static final int lottie_layer_name = 2131296853;
    public static final int ly_txt = 2131296854;
    public static final int lyaa = 2131296855;
    public static final int main = 2131296856;
    public static final int main_bookmark_info = 2131296857;
    public static final int main_tab_layout = 2131296858;
    public static final int manual = 2131296859;
    public static final int manual_layout = 2131296860;
    public static final int manual_value = 2131296861;
    public static final int masked = 2131296862;
    public static final int match_parent = 2131296863;
    public static final int match_view = 2131296864;
    public static final int material = 2131296865;
    public static final int media_actions = 2131296866;
    public static final int media_route_menu_item = 2131296867;
    public static final int menu_item_search = 2131296868;
    public static final int message = 2131296869;
    public static final int middle = 2131296870;
    public static final int minMax = 2131296871;
    public static final int mini = 2131296872;
    public static final int miniController1 = 2131296873;
    public static final int mini_battery_warning = 2131296874;
    /**
     * This is a blank final set to 2131296875 in the static block. The three mini_controller_
     * names that start with it hold 2131296876 to 2131296878 as ordinary constants.
     */
    public static final int mini_controller;
    public static final int mini_controller_layout = 2131296876;
    public static final int mini_controller_stop = 2131296877;
    public static final int mini_controller_title = 2131296878;
    public static final int mini_controller_toggle_play = 2131296879;
    public static final int mini_expand_arrow = 2131296880;
    public static final int minus = 2131296881;
    public static final int missingDeviceMoreInfo = 2131296882;
    public static final int missing_device_contact_support = 2131296883;
    public static final int mnt_shortcut = 2131296884;
    public static final int modify_list = 2131296885;
    public static final int monochrome = 2131296886;
    public static final int month_grid = 2131296887;
    public static final int month_navigation_bar = 2131296888;
    public static final int month_navigation_fragment_toggle = 2131296889;
    public static final int month_navigation_next = 2131296890;
    public static final int month_navigation_previous = 2131296891;
    public static final int month_title = 2131296892;
    public static final int more_button_layout = 2131296893;
    public static final int more_options = 2131296894;
    public static final int most_viewed_list = 2131296895;
    public static final int most_visited_label = 2131296896;
    public static final int most_visited_layout = 2131296897;
    public static final int most_visited_list = 2131296898;
    public static final int most_visited_menu = 2131296899;
    public static final int mr_art = 2131296900;
    public static final int mr_cast_checkbox = 2131296901;
    public static final int mr_cast_close_button = 2131296902;
    public static final int mr_cast_divider = 2131296903;
    public static final int mr_cast_group_icon = 2131296904;
    public static final int mr_cast_group_name = 2131296905;
    public static final int mr_cast_group_progress_bar = 2131296906;
    public static final int mr_cast_header_name = 2131296907;
    public static final int mr_cast_list = 2131296908;
    public static final int mr_cast_meta_art = 2131296909;
    public static final int mr_cast_meta_background = 2131296910;
    public static final int mr_cast_meta_black_scrim = 2131296911;
    public static final int mr_cast_meta_subtitle = 2131296912;
    public static final int mr_cast_meta_title = 2131296913;
    public static final int mr_cast_mute_button = 2131296914;
    public static final int mr_cast_route_icon = 2131296915;
    public static final int mr_cast_route_name = 2131296916;
    public static final int mr_cast_route_progress_bar = 2131296917;
    public static final int mr_cast_stop_button = 2131296918;
    public static final int mr_cast_volume_layout = 2131296919;
    public static final int mr_cast_volume_slider = 2131296920;
    public static final int mr_chooser_list = 2131296921;
    public static final int mr_chooser_route_desc = 2131296922;
    public static final int mr_chooser_route_icon = 2131296923;
    public static final int mr_chooser_route_name = 2131296924;
    public static final int mr_chooser_title = 2131296925;
    public static final int mr_close = 2131296926;
    public static final int mr_control_divider = 2131296927;
    public static final int mr_control_playback_ctrl = 2131296928;
    public static final int mr_control_subtitle = 2131296929;
    public static final int mr_control_title = 2131296930;
    public static final int mr_control_title_container = 2131296931;
    public static final int mr_custom_control = 2131296932;
    public static final int mr_default_control = 2131296933;
    public static final int mr_dialog_area = 2131296934;
    public static final int mr_expandable_area = 2131296935;
    public static final int mr_group_expand_collapse = 2131296936;
    public static final int mr_group_volume_route_name = 2131296937;
    public static final int mr_media_main_control = 2131296938;
    public static final int mr_name = 2131296939;
    public static final int mr_picker_close_button = 2131296940;
    public static final int mr_picker_header_name = 2131296941;
    public static final int mr_picker_list = 2131296942;
    public static final int mr_picker_route_icon = 2131296943;
    public static final int mr_picker_route_name = 2131296944;
    public static final int mr_picker_route_progress_bar = 2131296945;
    public static final int mr_playback_control = 2131296946;
    public static final int mr_title_bar = 2131296947;
    public static final int mr_volume_control = 2131296948;
    public static final int mr_volume_group_list = 2131296949;
    public static final int mr_volume_item_icon = 2131296950;
    public static final int mr_volume_slider = 2131296951;
    public static final int mtrl_calendar_day_selector_frame = 2131296952;
    public static final int mtrl_calendar_days_of_week = 2131296953;
    public static final int mtrl_calendar_frame = 2131296954;
    public static final int mtrl_calendar_main_pane = 2131296955;
    public static final int mtrl_calendar_months = 2131296956;
    public static final int mtrl_calendar_selection_frame = 2131296957;
    public static final int mtrl_calendar_text_input_frame = 2131296958;
    public static final int mtrl_calendar_year_selector_frame = 2131296959;
    public static final int mtrl_card_checked_layer_id = 2131296960;
    public static final int mtrl_child_content_container = 2131296961;
    public static final int mtrl_internal_children_alpha_tag = 2131296962;
    public static final int mtrl_picker_fullscreen = 2131296963;
    public static final int mtrl_picker_header = 2131296964;
    public static final int mtrl_picker_header_selection_text = 2131296965;
    public static final int mtrl_picker_header_title_and_selection = 2131296966;
    public static final int mtrl_picker_header_toggle = 2131296967;
    public static final int mtrl_picker_text_input_date = 2131296968;
    public static final int mtrl_picker_text_input_range_end = 2131296969;
    public static final int mtrl_picker_text_input_range_start = 2131296970;
    public static final int mtrl_picker_title_text = 2131296971;
    public static final int multiply = 2131296972;
    public static final int native_ad_ad_label = 2131296973;
    public static final int native_ad_choices_relative_layout = 2131296974;
    public static final int native_ad_icon_image = 2131296975;
    public static final int native_ad_sponsored_view_id = 2131296976;
    public static final int native_ad_text = 2131296977;
    public static final int native_ad_title = 2131296978;
    public static final int native_call_to_action = 2131296979;
    public static final int native_privacy_information_icon_image = 2131296980;
    public static final int nav_about = 2131296981;
    public static final int nav_back_menu_item = 2131296982;
    public static final int nav_backup_restore = 2131296983;
    public static final int nav_beta = 2131296984;
    public static final int nav_bookmarks = 2131296985;
    public static final int nav_browser = 2131296986;
    public static final int nav_community = 2131296987;
    public static final int nav_downloads = 2131296988;
    public static final int nav_drawer_header_main_layout = 2131296989;
    public static final int nav_drawer_items = 2131296990;
    public static final int nav_exit = 2131296991;
    public static final int nav_exit_and_clear = 2131296992;
    public static final int nav_faq = 2131296993;
    public static final int nav_forward_menu_item = 2131296994;
    public static final int nav_history = 2131296995;
    public static final int nav_iptv = 2131296996;
    public static final int nav_kodi = 2131296997;
    public static final int nav_local_media = 2131296998;
    public static final int nav_most_visited = 2131296999;
    public static final int nav_playlist = 2131297000;
    public static final int nav_premium = 2131297001;
    public static final int nav_rate_us = 2131297002;
    public static final int nav_recent_videos = 2131297003;
    public static final int nav_recommend = 2131297004;
    public static final int nav_settings = 2131297005;
    public static final int nav_try_premium = 2131297006;
    public static final int nav_whats_new = 2131297007;
    public static final int navigation_header_container = 2131297008;
    public static final int never = 2131297009;
    public static final int next = 2131297010;
    public static final int noAppLabel = 2131297011;
    public static final int noItemsFound = 2131297012;
    public static final int noRestore = 2131297013;
    public static final int noScroll = 2131297014;
    public static final int noVideosImage = 2131297015;
    public static final int no_channels_found_image = 2131297016;
    public static final int no_channels_found_label = 2131297017;
    public static final int no_subtitles = 2131297018;
    public static final int none = 2131297019;
    public static final int none_debug = 2131297020;
    public static final int normal = 2131297021;
    public static final int notification_background = 2131297022;
    public static final int notification_main_column = 2131297023;
    public static final int notification_main_column_container = 2131297024;
    public static final int off = 2131297025;
    public static final int on = 2131297026;
    public static final int on_label = 2131297027;
    public static final int on_screen_debug = 2131297028;
    public static final int on_switch = 2131297029;
    public static final int one = 2131297030;
    public static final int openButton = 2131297031;
    public static final int openTV = 2131297032;
    public static final int open_subtitles_button = 2131297033;
    public static final int open_subtitles_checkbox = 2131297034;
    public static final int open_web_page = 2131297035;
    public static final int open_with = 2131297036;
    public static final int outline = 2131297037;
    public static final int packed = 2131297038;
    public static final int page_icon = 2131297039;
    public static final int pageview = 2131297040;
    public static final int parallax = 2131297041;
    public static final int parent = 2131297042;
    public static final int parentPanel = 2131297043;
    public static final int parent_matrix = 2131297044;
    public static final int password = 2131297045;
    public static final int password_layout = 2131297046;
    public static final int password_toggle = 2131297047;
    public static final int peekHeight = 2131297048;
    public static final int percent = 2131297049;
    public static final int personalized_ads_reporting_allow = 2131297050;
    public static final int personalized_ads_reporting_disallow = 2131297051;
    public static final int personalized_ads_reporting_paragraph = 2131297052;
    public static final int personalized_ads_reporting_title = 2131297053;
    public static final int phone_audio = 2131297054;
    public static final int phone_audio_group = 2131297055;
    public static final int phone_audio_label = 2131297056;
    public static final int phone_audio_view = 2131297057;
    public static final int phone_volume = 2131297058;
    public static final int phone_volume_label = 2131297059;
    public static final int pin = 2131297060;
    public static final int playAll = 2131297061;
    public static final int playPauseView = 2131297062;
    public static final int play_live_stream = 2131297063;
    public static final int play_pause = 2131297064;
    public static final int play_pause_toggle = 2131297065;
    public static final int play_queue_without_start = 2131297066;
    public static final int play_toggle = 2131297067;
    public static final int play_upcoming = 2131297068;
    public static final int play_view = 2131297069;
    public static final int playback_control_invisible_view = 2131297070;
    public static final int playback_controls = 2131297071;
    public static final int playback_rate = 2131297072;
    public static final int playback_rate_group = 2131297073;
    public static final int playback_rate_label = 2131297074;
    public static final int playback_speed = 2131297075;
    public static final int playingNotificationBkwButton = 2131297076;
    public static final int playingNotificationButtonsLayout = 2131297077;
    public static final int playingNotificationDismiss = 2131297078;
    public static final int playingNotificationFastFwdButton = 2131297079;
    public static final int playingNotificationFwdButton = 2131297080;
    public static final int playingNotificationImage = 2131297081;
    public static final int playingNotificationLayout = 2131297082;
    public static final int playingNotificationPlayButton = 2131297083;
    public static final int playingNotificationRewindButton = 2131297084;
    public static final int playingNotificationTitle = 2131297085;
    public static final int playing_title = 2131297086;
    /**
     * In this run, blank finals and constants alternate. playlistItemLayout to playlistTitle take
     * 2131297087 to 2131297090 from the static block. The constant playlist_address holds
     * 2131297091, the blank final playlist_title takes 2131297092, and the constant
     * playlists_item_layout holds 2131297093. Turning one kind into the other changes whether
     * dependent classes need recompiling to see a new value.
     */
    public static final int playlistItemLayout;
    public static final int playlistItemMore;
    public static final int playlistPoster;
    public static final int playlistTitle;
    public static final int playlist_address = 2131297091;
    public static final int playlist_title;
    public static final int playlists_item_layout = 2131297093;
    /**
     * This field and playlists_list are blank finals that take 2131297094 and 2131297095, the two
     * slots before plus at 2131297096.
     */
    public static final int playlists_item_more;
    public static final int playlists_list;
    public static final int plus = 2131297096;
    public static final int position_slider = 2131297097;
    public static final int premiumImage = 2131297098;
    public static final int premiumLabel = 2131297099;
    public static final int premium_illustration = 2131297100;
    public static final int premium_no_thanks = 2131297101;
    public static final int premium_required_functionality = 2131297102;
    public static final int premium_trial = 2131297103;
    public static final int premium_what_you_get = 2131297104;
    public static final int previous = 2131297105;
    public static final int privacy_link = 2131297106;
    public static final int production = 2131297107;
    public static final int progress = 2131297108;
    public static final int progressBar = 2131297109;
    public static final int progress_circular = 2131297110;
    public static final int progress_horizontal = 2131297111;
    public static final int progressbar1 = 2131297112;
    public static final int progressbar_controls = 2131297113;
    public static final int promotion_text = 2131297114;
    public static final int provider = 2131297115;
    public static final int proxy_group = 2131297116;
    public static final int proxy_in_use = 2131297117;
    public static final int question_layout = 2131297118;
    /**
     * The order here is by spelling. r1 at 2131297121 precedes r1_1 at 2131297122 because a name
     * sorts before any longer name that starts with it. r1_75 at 2131297127 closes that prefix,
     * and r2 follows at 2131297128.
     */
    public static final int r0_5 = 2131297119;
    public static final int r0_75 = 2131297120;
    public static final int r1 = 2131297121;
    public static final int r1_1 = 2131297122;
    public static final int r1_2 = 2131297123;
    public static final int r1_3 = 2131297124;
    public static final int r1_4 = 2131297125;
    public static final int r1_5 = 2131297126;
    public static final int r1_75 = 2131297127;
    public static final int r2 = 2131297128;
    public static final int radio = 2131297129;
    public static final int radio_button_1_no = 2131297130;
    public static final int radio_button_1_yes = 2131297131;
    public static final int radio_button_2_no = 2131297132;
    public static final int radio_button_2_yes = 2131297133;
    public static final int radio_button_3_no = 2131297134;
    public static final int radio_button_3_yes = 2131297135;
    public static final int radio_buttons_1_error = 2131297136;
    public static final int radio_buttons_1_label = 2131297137;
    public static final int radio_buttons_2_error = 2131297138;
    public static final int radio_buttons_2_label = 2131297139;
    public static final int radio_buttons_3_error = 2131297140;
    public static final int radio_buttons_3_label = 2131297141;
    public static final int radio_group_1 = 2131297142;
    public static final int radio_group_2 = 2131297143;
    public static final int radio_group_3 = 2131297144;
    public static final int radio_imagery = 2131297145;
    public static final int radio_inappropriate = 2131297146;
    public static final int radio_misleading = 2131297147;
    public static final int radio_playAudio = 2131297148;
    public static final int radio_shaky = 2131297149;
    public static final int radio_unwantedBehavior = 2131297150;
    public static final int rate_app = 2131297151;
    public static final int recent_empty = 2131297152;
    public static final int recent_videos_list = 2131297153;
    public static final int recycler_view = 2131297154;
    public static final int refresh = 2131297155;
    public static final int register = 2131297156;
    public static final int relativeLayout = 2131297157;
    public static final int reloadButton = 2131297158;
    public static final int remote_debug = 2131297159;
    public static final int remove = 2131297160;
    public static final int remove_ads_button = 2131297161;
    public static final int remove_bookmark = 2131297162;
    public static final int remove_from_app = 2131297163;
    public static final int remove_from_disk = 2131297164;
    public static final int remove_homepage = 2131297165;
    public static final int remove_item = 2131297166;
    public static final int remove_on_played = 2131297167;
    public static final int remove_queue_item = 2131297168;
    public static final int rename = 2131297169;
    public static final int rename_video = 2131297170;
    public static final int repeat = 2131297171;
    public static final int report_problem = 2131297172;
    public static final int rescan_button = 2131297173;
    public static final int restart = 2131297174;
    public static final int restore = 2131297175;
    public static final int restoreCard = 2131297176;
    public static final int restoreMessage = 2131297177;
    public static final int restoreOnce = 2131297178;
    public static final int resume_from_last_played_layout = 2131297179;
    public static final int resume_from_web_page_layout = 2131297180;
    public static final int reverse = 2131297181;
    public static final int rewind = 2131297182;
    public static final int rewind_space = 2131297183;
    public static final int right = 2131297184;
    public static final int right_icon = 2131297185;
    public static final int right_side = 2131297186;
    public static final int root = 2131297187;
    public static final int rotate_ccw = 2131297188;
    public static final int rotate_cw = 2131297189;
    public static final int rounded = 2131297190;
    public static final int route_video_through_phone = 2131297191;
    public static final int route_video_through_phone_label = 2131297192;
    public static final int sale_first_line = 2131297193;
    public static final int sale_second_line = 2131297194;
    public static final int sale_tag = 2131297195;
    public static final int samsung = 2131297196;
    public static final int sandbox = 2131297197;
    public static final int satellite = 2131297198;
    public static final int save_image_matrix = 2131297199;
    public static final int save_non_transition_alpha = 2131297200;
    public static final int save_scale_type = 2131297201;
    public static final int scale = 2131297202;
    public static final int scan_configuration_device_list = 2131297203;
    public static final int scan_configuration_title = 2131297204;
    public static final int scan_for_videos = 2131297205;
    public static final int scanning_for_label = 2131297206;
    public static final int scanning_label = 2131297207;
    public static final int scanning_progress = 2131297208;
    public static final int scanning_protocols = 2131297209;
    public static final int screen = 2131297210;
    public static final int scroll = 2131297211;
    public static final int scrollIndicatorDown = 2131297212;
    public static final int scrollIndicatorUp = 2131297213;
    public static final int scrollView = 2131297214;
    public static final int scrollable = 2131297215;
    public static final int sdcard_shortcut = 2131297216;
    public static final int searchApp = 2131297217;
    public static final int searchAppImage = 2131297218;
    public static final int search_badge = 2131297219;
    public static final int search_bar = 2131297220;
    public static final int search_button = 2131297221;
    public static final int search_close_btn = 2131297222;
    public static final int search_edit_frame = 2131297223;
    public static final int search_go_btn = 2131297224;
    public static final int search_mag_icon = 2131297225;
    public static final int search_plate = 2131297226;
    public static final int search_results_layout = 2131297227;
    public static final int search_src_text = 2131297228;
    public static final int search_view = 2131297229;
    public static final int search_voice_btn = 2131297230;
    public static final int season = 2131297231;
    /**
     * The seconds entries are sorted by spelling, not by number. seconds120 at 2131297233 comes
     * directly after seconds10 at 2131297232, and seconds5 at 2131297238 comes after seconds40 at
     * 2131297237. A list built by walking these ids in order therefore does not ascend by the
     * number in the name.
     */
    public static final int seconds10 = 2131297232;
    public static final int seconds120 = 2131297233;
    public static final int seconds20 = 2131297234;
    public static final int seconds25 = 2131297235;
    public static final int seconds30 = 2131297236;
    public static final int seconds40 = 2131297237;
    public static final int seconds5 = 2131297238;
    public static final int seconds50 = 2131297239;
    public static final int seconds60 = 2131297240;
    public static final int seconds90 = 2131297241;
    public static final int seek_bar = 2131297242;
    public static final int seek_bar_indicators = 2131297243;
    public static final int seekbar = 2131297244;
    public static final int seekbar_value = 2131297245;
    public static final int select_dialog_listview = 2131297246;
    public static final int select_file = 2131297247;
    public static final int selected = 2131297248;
    public static final int selected_indicator = 2131297249;
    public static final int selectionDetails = 2131297250;
    public static final int sendVideosWelcome = 2131297251;
    public static final int server_address = 2131297252;
    public static final int server_address_layout = 2131297253;
    public static final int server_title = 2131297254;
    public static final int server_title_layout = 2131297255;
    public static final int set_homepage = 2131297256;
    public static final int settings = 2131297257;
    public static final int settings_group = 2131297258;
    public static final int settings_toolbar = 2131297259;
    public static final int share_invite = 2131297260;
    public static final int share_webpage = 2131297261;
    public static final int shortcut = 2131297262;
    public static final int showCustom = 2131297263;
    public static final int showHome = 2131297264;
    public static final int showTitle = 2131297265;
    public static final int skip = 2131297266;
    public static final int skipCollapsed = 2131297267;
    public static final int skip_back = 2131297268;
    public static final int skip_forward = 2131297269;
    public static final int skip_to = 2131297270;
    public static final int slide = 2131297271;
    public static final int slideshowDialogButton = 2131297272;
    public static final int slideshowRadioGroup = 2131297273;
    public static final int smallLabel = 2131297274;
    public static final int snackbar_action = 2131297275;
    public static final int snackbar_text = 2131297276;
    public static final int snap = 2131297277;
    public static final int snapMargins = 2131297278;
    public static final int sort = 2131297279;
    public static final int sort_ascending = 2131297280;
    public static final int sort_by = 2131297281;
    public static final int sort_by_mod_date = 2131297282;
    public static final int sort_by_name = 2131297283;
    public static final int sort_by_size = 2131297284;
    public static final int sort_descending = 2131297285;
    public static final int sort_order = 2131297286;
    public static final int spacer = 2131297287;
    public static final int spherical_view = 2131297288;
    public static final int spinner = 2131297289;
    public static final int split_action_bar = 2131297290;
    public static final int spread = 2131297291;
    public static final int spread_inside = 2131297292;
    public static final int src_atop = 2131297293;
    public static final int src_in = 2131297294;
    public static final int src_over = 2131297295;
    public static final int standard = 2131297296;
    public static final int start = 2131297297;
    public static final int start_screen = 2131297298;
    public static final int start_screen_illustration = 2131297299;
    public static final int start_text = 2131297300;
    public static final int start_text_container = 2131297301;
    public static final int status_bar_latest_event_content = 2131297302;
    public static final int status_text = 2131297303;
    public static final int step_1 = 2131297304;
    public static final int step_2 = 2131297305;
    public static final int step_3 = 2131297306;
    public static final int step_4 = 2131297307;
    public static final int step_5 = 2131297308;
    public static final int step_6 = 2131297309;
    public static final int still_need_help = 2131297310;
    public static final int stop = 2131297311;
    public static final int stop_upcoming = 2131297312;
    public static final int storage_0000_0000_shortcut = 2131297313;
    public static final int storage_shortcut = 2131297314;
    public static final int storeLine = 2131297315;
    public static final int stretch = 2131297316;
    public static final int strict_sandbox = 2131297317;
    public static final int strong = 2131297318;
    public static final int subTitleView = 2131297319;
    public static final int submenuarrow = 2131297320;
    public static final int submit_area = 2131297321;
    public static final int subscene_checkbox = 2131297322;
    public static final int subtitle_file_list_item_file_name = 2131297323;
    public static final int subtitle_file_list_item_image = 2131297324;
    public static final int subtitle_search_result = 2131297325;
    public static final int subtitle_style = 2131297326;
    public static final int subtitle_timing = 2131297327;
    public static final int subtitle_view = 2131297328;
    public static final int subtitles = 2131297329;
    public static final int subtitles_from_page = 2131297330;
    public static final int subtitles_group = 2131297331;
    public static final int subtitles_label = 2131297332;
    public static final int subtitles_view = 2131297333;
    public static final int subtitles_warning = 2131297334;
    public static final int subtitles_web_receiver_warning = 2131297335;
    public static final int subtitles_webos_warning = 2131297336;
    public static final int subtract_selector = 2131297337;
    public static final int surface_view = 2131297338;
    public static final int switchWidget = 2131297339;
    public static final int system = 2131297340;
    public static final int tabMode = 2131297341;
    public static final int tab_address = 2131297342;
    public static final int tab_close = 2131297343;
    public static final int tab_host = 2131297344;
    public static final int tab_icon = 2131297345;
    public static final int tab_layout = 2131297346;
    public static final int tab_title = 2131297347;
    public static final int tabhost = 2131297348;
    public static final int tabs_icon = 2131297349;
    public static final int tabs_pager = 2131297350;
    public static final int tag_accessibility_actions = 2131297351;
    public static final int tag_accessibility_clickable_spans = 2131297352;
    public static final int tag_accessibility_heading = 2131297353;
    public static final int tag_accessibility_pane_title = 2131297354;
    public static final int tag_screen_reader_focusable = 2131297355;
    public static final int tag_transition_group = 2131297356;
    public static final int tag_unhandled_key_event_manager = 2131297357;
    public static final int tag_unhandled_key_listeners = 2131297358;
    public static final int terrain = 2131297359;
    public static final int test = 2131297360;
    public static final int test_checkbox_android_button_tint = 2131297361;
    public static final int test_checkbox_app_button_tint = 2131297362;
    public static final int text = 2131297363;
    public static final int text2 = 2131297364;
    public static final int textContainer = 2131297365;
    public static final int textEnd = 2131297366;
    public static final int textSpacerNoButtons = 2131297367;
    public static final int textSpacerNoTitle = 2131297368;
    public static final int textStart = 2131297369;
    public static final int textSubtitle = 2131297370;
    public static final int textTitle = 2131297371;
    /**
     * The fourteen text colours run from black at 2131297372 to yellow at 2131297385 in
     * alphabetical order. The background and edge groups follow the same colour order, so an
     * offset from black names the same colour in all three groups.
     */
    public static final int text_color_black = 2131297372;
    public static final int text_color_blue_grey = 2131297373;
    public static final int text_color_brown = 2131297374;
    public static final int text_color_cyan = 2131297375;
    public static final int text_color_green = 2131297376;
    public static final int text_color_indigo = 2131297377;
    public static final int text_color_light_blue = 2131297378;
    public static final int text_color_orange = 2131297379;
    public static final int text_color_pink = 2131297380;
    public static final int text_color_purple = 2131297381;
    public static final int text_color_red = 2131297382;
    public static final int text_color_teal = 2131297383;
    public static final int text_color_white = 2131297384;
    public static final int text_color_yellow = 2131297385;
    public static final int text_edge_color_black = 2131297386;
    public static final int text_edge_color_blue_grey = 2131297387;
    public static final int text_edge_color_brown = 2131297388;
    public static final int text_edge_color_cyan = 2131297389;
    public static final int text_edge_color_green = 2131297390;
    public static final int text_edge_color_indigo = 2131297391;
    public static final int text_edge_color_light_blue = 2131297392;
    public static final int text_edge_color_orange = 2131297393;
    public static final int text_edge_color_pink = 2131297394;
    public static final int text_edge_color_purple = 2131297395;
    public static final int text_edge_color_red = 2131297396;
    /**
     * text_edge_color_row at 2131297397 sits among the colour names by spelling, between red and
     * teal. As a result, the edge group spans fifteen ids, 2131297386 to 2131297400, one more than
     * the other colour groups. An offset from text_edge_color_black matches the other groups only
     * up to red.
     */
    public static final int text_edge_color_row = 2131297397;
    public static final int text_edge_color_teal = 2131297398;
    public static final int text_edge_color_white = 2131297399;
    public static final int text_edge_color_yellow = 2131297400;
    public static final int text_edge_spinner = 2131297401;
    public static final int text_empty_message = 2131297402;
    public static final int text_input_end_icon = 2131297403;
    public static final int text_input_start_icon = 2131297404;
    public static final int text_list_view = 2131297405;
    /**
     * The text_scale_ entries are alphabetical. text_scale_normal at 2131297409 sits between
     * text_scale_largest_2 at 2131297408 and text_scale_smaller at 2131297410, not in the middle
     * of any size order.
     */
    public static final int text_scale_larger = 2131297406;
    public static final int text_scale_largest = 2131297407;
    public static final int text_scale_largest_2 = 2131297408;
    public static final int text_scale_normal = 2131297409;
    public static final int text_scale_smaller = 2131297410;
    public static final int text_scale_smallest = 2131297411;
    public static final int textinput_counter = 2131297412;
    public static final int textinput_error = 2131297413;
    public static final int textinput_helper_text = 2131297414;
    public static final int texts = 2131297415;
    public static final int texture_view = 2131297416;
    public static final int textview1 = 2131297417;
    public static final int textview2 = 2131297418;
    public static final int time = 2131297419;
    /**
     * timing_five, timing_half, timing_one and timing_tenth take 2131297420 to 2131297423 in
     * spelling order, the same order used for the audio_ group.
     */
    public static final int timing_five = 2131297420;
    public static final int timing_half = 2131297421;
    public static final int timing_one = 2131297422;
    public static final int timing_tenth = 2131297423;
    public static final int title = 2131297424;
    public static final int titleDividerNoCustom = 2131297425;
    public static final int titleFrame = 2131297426;
    public static final int titleView = 2131297427;
    public static final int title_template = 2131297428;
    public static final int title_view = 2131297429;
    public static final int title_view_upcoming = 2131297430;
    public static final int toggle_wifi = 2131297431;
    public static final int toolbar = 2131297432;
    public static final int toolbar_buttons = 2131297433;
    public static final int toolbar_layout = 2131297434;
    public static final int tooltip = 2131297435;
    public static final int tooltip_arrow_down = 2131297436;
    public static final int tooltip_arrow_up = 2131297437;
    public static final int tooltip_container = 2131297438;
    public static final int tooltip_content_layout = 2131297439;
    public static final int tooltip_outer_layout = 2131297440;
    public static final int tooltip_text = 2131297441;
    public static final int top = 2131297442;
    public static final int topBar = 2131297443;
    public static final int topPanel = 2131297444;
    public static final int top_icon = 2131297445;
    public static final int top_layout = 2131297446;
    public static final int touch_outside = 2131297447;
    public static final int transition_current_scene = 2131297448;
    public static final int transition_layout_save = 2131297449;
    public static final int transition_position = 2131297450;
    public static final int transition_scene_layoutid_cache = 2131297451;
    public static final int transition_transform = 2131297452;
    public static final int troubleshooting_answer_dialog_contact_support = 2131297453;
    public static final int troubleshooting_answer_dialog_extra_details = 2131297454;
    public static final int troubleshooting_answer_dialog_title = 2131297455;
    public static final int troubleshooting_answers = 2131297456;
    public static final int troubleshooting_question = 2131297457;
    public static final int troubleshooting_title = 2131297458;
    public static final int tune = 2131297459;
    public static final int tune_group = 2131297460;
    public static final int tune_icon = 2131297461;
    public static final int tune_label = 2131297462;
    public static final int tv_browser_label = 2131297463;
    public static final int tv_code = 2131297464;
    public static final int tv_code_title = 2131297465;
    public static final int tv_code_title_label = 2131297466;
    public static final int tv_list_label = 2131297467;
    public static final int txt_subtitle_lang = 2131297468;
    public static final int txt_subtitle_name = 2131297469;
    public static final int txt_subtitle_rating = 2131297470;
    public static final int unchecked = 2131297471;
    public static final int unhappy_text = 2131297472;
    public static final int uniform = 2131297473;
    public static final int unlabeled = 2131297474;
    public static final int unsorted = 2131297475;
    public static final int up = 2131297476;
    public static final int updateButton = 2131297477;
    public static final int url = 2131297478;
    public static final int useLogo = 2131297479;
    public static final int user_agent_default = 2131297480;
    public static final int user_agent_list = 2131297481;
    public static final int user_agent_name = 2131297482;
    public static final int user_agent_selector = 2131297483;
    public static final int user_agent_selector_layout = 2131297484;
    public static final int user_agent_spinner = 2131297485;
    public static final int user_agent_string = 2131297486;
    public static final int useragent_chooser = 2131297487;
    public static final int username = 2131297488;
    public static final int username_layout = 2131297489;
    public static final int version_label = 2131297490;
    public static final int version_text = 2131297491;
    public static final int vertical = 2131297492;
    public static final int vewd = 2131297493;
    /**
     * videoFile, videoHost, videoPoster and videoTitle are blank finals assigned 2131297494 to
     * 2131297497 in the static block. The constants videoTutorial and videoTutorialButton follow
     * at 2131297498 and 2131297499.
     */
    public static final int videoFile;
    public static final int videoHost;
    public static final int videoPoster;
    public static final int videoTitle;
    public static final int videoTutorial = 2131297498;
    public static final int videoTutorialButton = 2131297499;
    /**
     * This blank final takes 2131297500 in the static block. The constant video_ad_mode follows at
     * 2131297501.
     */
    public static final int videoType;
    public static final int video_ad_mode = 2131297501;
    public static final int video_ad_mode_1_text = 2131297502;
    public static final int video_ad_mode_2_text = 2131297503;
    public static final int video_ad_mode_3_text = 2131297504;
    public static final int video_ad_mode_mode_1 = 2131297505;
    public static final int video_ad_mode_mode_2 = 2131297506;
    public static final int video_ad_mode_mode_3 = 2131297507;
    public static final int video_ad_mode_no_mode = 2131297508;
    public static final int video_ad_mode_no_mode_text = 2131297509;
    public static final int video_domain = 2131297510;
    public static final int video_error_apologies = 2131297511;
    public static final int video_error_extension_problem = 2131297512;
    public static final int video_error_image = 2131297513;
    public static final int video_error_instructions = 2131297514;
    public static final int video_failed_try_suggestion = 2131297515;
    public static final int video_host = 2131297516;
    public static final int video_list = 2131297517;
    public static final int video_list_icon = 2131297518;
    public static final int video_list_item_layout = 2131297519;
    public static final int video_list_item_more = 2131297520;
    public static final int video_name = 2131297521;
    public static final int video_poster = 2131297522;
    public static final int video_progress = 2131297523;
    public static final int video_search_empty = 2131297524;
    public static final int video_title = 2131297525;
    public static final int video_type = 2131297526;
    public static final int view_more = 2131297527;
    public static final int view_offset_helper = 2131297528;
    public static final int view_pager = 2131297529;
    public static final int visible = 2131297530;
    public static final int volume = 2131297531;
    public static final int volume_control = 2131297532;
    public static final int volume_group = 2131297533;
    public static final int volume_highest = 2131297534;
    public static final int volume_item_container = 2131297535;
    public static final int volume_label = 2131297536;
    public static final int volume_lowest = 2131297537;
    public static final int volume_view = 2131297538;
    public static final int warning_1 = 2131297539;
    public static final int warning_2 = 2131297540;
    public static final int weak = 2131297541;
    public static final int webViewContainer = 2131297542;
    public static final int web_page_play_button = 2131297543;
    public static final int web_page_play_row = 2131297544;
    public static final int web_page_progress_bar = 2131297545;
    public static final int web_page_progress_label = 2131297546;
    public static final int web_receiver_5 = 2131297547;
    public static final int web_receiver_6 = 2131297548;
    public static final int web_receiver_default = 2131297549;
    public static final int web_receiver_feature_warning = 2131297550;
    public static final int web_receiver_subtitles_help = 2131297551;
    public static final int webpage_sub_address = 2131297552;
    public static final int webpage_sub_selector = 2131297553;
    public static final int webpage_sub_time = 2131297554;
    public static final int welcome_message = 2131297555;
    public static final int welcome_paragraph = 2131297556;
    public static final int what_is_premium = 2131297557;
    public static final int when_playing = 2131297558;
    public static final int wide = 2131297559;
    public static final int withText = 2131297560;
    public static final int wrap = 2131297561;
    public static final int wrap_content = 2131297562;
    public static final int year = 2131297563;
    public static final int zoom = 2131297564;
    public static final int zoom_in = 2131297565;
    /**
     * The sequence ends here at 2131297566. That gives 2131297566 − 2131296256 + 1 = 1311 ids,
     * matching the 1311 fields declared. All values are positive and below Integer.MAX_VALUE, with
     * 2147483647 − 2131297566 = 16186081 to spare.
     */
    public static final int zoom_out = 2131297566;

    // Assigned here rather than inline so these ids are not compile-time constants.
    static {
        // These twenty assignments give values to the fields declared without an initializer. Java
        // requires each such static final to be assigned exactly once in a static initializer.
        // Leaving one out, or assigning it twice, is a compile error. None of them may be read by
        // simple name in this block before its own assignment.
        add_list = 2131296345;
        cast_icon = 2131296488;
        dozeIcon = 2131296631;
        dragHandle = 2131296633;
        emptyViewGroup = 2131296643;
        empty_view = 2131296647;
        itemsRecycler = 2131296796;
        mini_controller = 2131296875;
        playlistItemLayout = 2131297087;
        playlistItemMore = 2131297088;
        playlistPoster = 2131297089;
        playlistTitle = 2131297090;
        playlist_title = 2131297092;
        playlists_item_more = 2131297094;
        playlists_list = 2131297095;
        videoFile = 2131297494;
        videoHost = 2131297495;
        videoPoster = 2131297496;
        videoTitle = 2131297497;
        // videoType takes 2131297500, the slot between videoTutorialButton at 2131297499 and
        // video_ad_mode at 2131297501. It is separated from videoTitle at 2131297497 because
        // "videoTu" sorts before "videoTy".
        videoType = 2131297500;
    }
}
