/*
 * Declares 953 named int constants in a final class that has no methods and no instance state.
 * Each constant is a public static final field set from a literal. Names run in character-code
 * order, with uppercase names before lowercase ones. Values rise strictly in that same order, from
 * 2131296256 at ALT to 2131297566 at zoom_out, so no two fields share a value and any of them can
 * appear together as case labels in one switch. The Java compiler copies each constant into every
 * class that reads it, so a changed value reaches a caller only after that caller is recompiled.
 */
package unnamed;

/**
 * Because the class is final, it cannot be subclassed. It declares no constructor, so Java
 * supplies a public no-argument one, but an instance would carry nothing since every member is
 * static. The fields are constant expressions, so reading one does not trigger initialization of
 * this class.
 */
public final class ViewIds {
  /**
   * The ten uppercase names, ALT through TOP_START, come first because uppercase letters have
   * lower character codes than lowercase ones. They hold the ten consecutive values 2131296256 to
   * 2131296265, with no gap.
   */
  public static final int ALT = 2131296256;

  public static final int BOTTOM_END = 2131296257;

  public static final int BOTTOM_START = 2131296258;

  public static final int CTRL = 2131296259;

  public static final int FUNCTION = 2131296260;

  public static final int META = 2131296261;

  public static final int SHIFT = 2131296262;

  public static final int SYM = 2131296263;

  /**
   * TOP_END sorts ahead of TOP_START because E precedes S, so it takes 2131296264 and TOP_START
   * takes the next integer. The same rule puts BOTTOM_END before BOTTOM_START.
   */
  public static final int TOP_END = 2131296264;

  public static final int TOP_START = 2131296265;

  /**
   * Values are not dense. TOP_START holds 2131296265 and this field holds 2131296280, so the 14
   * integers from 2131296266 to 2131296279 belong to no field in the class. Neighbouring fields
   * therefore cannot be assumed to differ by one.
   */
  public static final int accessibility_action_clickable_span = 2131296280;

  /**
   * The 32 accessibility_custom_action_ fields, with suffixes 0 through 31, fill the unbroken
   * range 2131296281 to 2131296312. They follow the string order of their names, not the numeric
   * order of the suffix: _1 at 2131296282 is followed by _10 through _19. The suffix is therefore
   * not an offset from _0. For suffix 5 the value is 2131296308, while _0 plus 5 gives 2131296286,
   * which belongs to _13.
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
   * _2 lands at 2131296293, directly after _19 at 2131296292, because the first differing
   * character (1 against 2) decides the order before length matters. In the same way, _3 follows
   * _29 and _4 follows _31.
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

  public static final int accessibility_custom_action_3 = 2131296304;

  public static final int accessibility_custom_action_30 = 2131296305;

  public static final int accessibility_custom_action_31 = 2131296306;

  public static final int accessibility_custom_action_4 = 2131296307;

  public static final int accessibility_custom_action_5 = 2131296308;

  public static final int accessibility_custom_action_6 = 2131296309;

  public static final int accessibility_custom_action_7 = 2131296310;

  public static final int accessibility_custom_action_8 = 2131296311;

  public static final int accessibility_custom_action_9 = 2131296312;

  /**
   * action0 precedes action_bar because the digit 0 (code 48) is below the underscore (95). The
   * underscore is in turn below every lowercase letter, so the action_ names from 2131296314 to
   * 2131296330 all come before actions at 2131296331.
   */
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

  /**
   * add holds 2131296342 and the next field holds 2131296347, so four integers (2131296343 to
   * 2131296346) lie between them. To keep values rising with name order, a name inserted here must
   * take one of those four. A name sorting between ALT and BOTTOM_END, whose values are
   * consecutive, has no free value.
   */
  public static final int add = 2131296342;

  public static final int add_roku_ip = 2131296347;

  public static final int add_selector = 2131296348;

  public static final int adjust_height = 2131296356;

  public static final int adjust_label = 2131296357;

  public static final int adjust_width = 2131296358;

  public static final int adjustments_label = 2131296359;

  public static final int admob_native_ad_icon_image = 2131296360;

  public static final int after_idle_mode_message = 2131296361;

  public static final int alertTitle = 2131296362;

  /**
   * all at 2131296363 and always at 2131296365 skip 2131296364, and always_do_this at 2131296367
   * skips 2131296366. Even a run of closely related names can leave single gaps.
   */
  public static final int all = 2131296363;

  public static final int always = 2131296365;

  public static final int always_do_this = 2131296367;

  public static final int always_do_this_checkbox_label = 2131296368;

  public static final int android_pay = 2131296369;

  public static final int android_pay_dark = 2131296370;

  public static final int android_pay_light = 2131296371;

  public static final int android_pay_light_with_border = 2131296372;

  public static final int answer_text = 2131296374;

  public static final int app_bar = 2131296376;

  public static final int async = 2131296380;

  public static final int attempt_to_sync = 2131296381;

  /**
   * audio_empty_message through audio_tracks run from 2131296382 to 2131296388 with no gaps.
   * audio_list_view at 2131296385 falls between audio_half and audio_one purely by spelling. As a
   * result, the audio_five, audio_half, audio_one and audio_tenth values (383, 384, 386, 387 at
   * the end) are not contiguous.
   */
  public static final int audio_empty_message = 2131296382;

  public static final int audio_five = 2131296383;

  public static final int audio_half = 2131296384;

  public static final int audio_list_view = 2131296385;

  public static final int audio_one = 2131296386;

  public static final int audio_tenth = 2131296387;

  public static final int audio_tracks = 2131296388;

  public static final int auto = 2131296389;

  public static final int back_button = 2131296392;

  /**
   * background_alpha and background_alpha_label take 2131296394 and 2131296395, just before the
   * color run. The shorter name comes first because a string that is a prefix of another sorts
   * before it.
   */
  public static final int background_alpha = 2131296394;

  public static final int background_alpha_label = 2131296395;

  /**
   * The fourteen background_color_ fields run without gaps from 2131296396 for black to 2131296409
   * for yellow, ordered by color word. The text_color_ block further down repeats the same
   * fourteen words in the same order. Every pair differs by exactly 976 (2131297372 minus
   * 2131296396): for example, background_color_red at 2131296406 pairs with text_color_red at
   * 2131297382.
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

  public static final int bad_characters_checkbox = 2131296415;

  public static final int banner_button_long_text = 2131296416;

  public static final int banner_button_short_text = 2131296417;

  public static final int banner_group = 2131296418;

  public static final int banner_image = 2131296419;

  public static final int banner_indicator = 2131296420;

  public static final int banner_pager = 2131296421;

  public static final int banner_text = 2131296422;

  public static final int banner_view = 2131296423;

  public static final int beginning = 2131296425;

  public static final int blocking = 2131296430;

  /**
   * blueTop (2131296431) and blue_top (2131296432) differ in a single character yet are separate
   * constants with separate values. Their order is set by T (84) sorting below the underscore
   * (95).
   */
  public static final int blueTop = 2131296431;

  public static final int blue_top = 2131296432;

  public static final int blurred_background_image_view = 2131296433;

  public static final int bold_text = 2131296434;

  public static final int book_now = 2131296435;

  /**
   * bottom, bottomBar, bottom_divider and bottom_line hold 2131296444 to 2131296447. The bare name
   * comes first, then the name continuing with an uppercase letter, then the underscore forms,
   * since uppercase letters sort below the underscore.
   */
  public static final int bottom = 2131296444;

  public static final int bottomBar = 2131296445;

  public static final int bottom_divider = 2131296446;

  public static final int bottom_line = 2131296447;

  public static final int browser_actions_header_text = 2131296450;

  public static final int browser_actions_menu_item_icon = 2131296451;

  public static final int browser_actions_menu_item_text = 2131296452;

  public static final int browser_actions_menu_items = 2131296453;

  public static final int browser_actions_menu_view = 2131296454;

  /**
   * button at 2131296456 begins a run that ends with button_play_pause_toggle at 2131296465. The
   * three buttonDefault names come first, then buttonPanel, then button_0 to button_3, because
   * every uppercase letter sorts below the underscore.
   */
  public static final int button = 2131296456;

  public static final int buttonDefaultNegative = 2131296457;

  public static final int buttonDefaultNeutral = 2131296458;

  public static final int buttonDefaultPositive = 2131296459;

  public static final int buttonPanel = 2131296460;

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

  /**
   * The nine cast_button_type_ fields hold 2131296474 to 2131296482 with no gaps, alphabetical by
   * suffix, so closed_caption is first and skip_previous last.
   */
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

  public static final int cast_icon = 2131296488;

  public static final int cast_notification_id = 2131296489;

  public static final int cast_seek_bar = 2131296490;

  /**
   * cc at 2131296492 leaves 2131296491 unassigned after cast_seek_bar at 2131296490. The center
   * names then fill 2131296493 to 2131296498.
   */
  public static final int cc = 2131296492;

  public static final int center = 2131296493;

  public static final int center_horizontal = 2131296494;

  public static final int center_line_vertical = 2131296495;

  public static final int center_of_row = 2131296496;

  public static final int center_upcoming = 2131296497;

  public static final int center_vertical = 2131296498;

  /**
   * change_log_list, change_log_scroll and change_scan are 2131296500 to 2131296502. Comparison
   * stops at the first difference, l against s, so both change_log_ names sort before change_scan
   * regardless of length.
   */
  public static final int change_log_list = 2131296500;

  public static final int change_log_scroll = 2131296501;

  public static final int change_scan = 2131296502;

  public static final int checkbox = 2131296504;

  public static final int checked = 2131296505;

  public static final int chip = 2131296506;

  public static final int chip_group = 2131296507;

  public static final int chronometer = 2131296508;

  public static final int circular = 2131296510;

  public static final int classic = 2131296511;

  public static final int clear_text = 2131296515;

  public static final int clip_horizontal = 2131296516;

  public static final int clip_vertical = 2131296517;

  public static final int closeButton = 2131296518;

  public static final int close_button = 2131296519;

  public static final int close_tooltip = 2131296520;

  public static final int codeImage = 2131296521;

  public static final int code_label = 2131296522;

  public static final int code_label_hint = 2131296523;

  public static final int code_line = 2131296524;

  public static final int collapseActionView = 2131296525;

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

  public static final int connect_dialog_device_list = 2131296543;

  public static final int connect_dialog_title = 2131296544;

  public static final int connect_hint = 2131296545;

  public static final int contact_support = 2131296546;

  /**
   * container at 2131296549 is followed by container_all, container_current and container_upcoming
   * at 2131296550 to 2131296552. contact_support sits just before it at 2131296546, since contac
   * sorts ahead of contai.
   */
  public static final int container = 2131296549;

  public static final int container_all = 2131296550;

  public static final int container_current = 2131296551;

  public static final int container_upcoming = 2131296552;

  public static final int content = 2131296553;

  public static final int contentListView = 2131296554;

  public static final int contentListViewFrame = 2131296555;

  public static final int contentPanel = 2131296556;

  public static final int contentScrollView = 2131296557;

  /**
   * control, controllers and controls_background take 2131296558 to 2131296560. control is a
   * prefix of controllers, and controllers precedes controls_background because l sorts before s.
   */
  public static final int control = 2131296558;

  public static final int controllers = 2131296559;

  public static final int controls_background = 2131296560;

  public static final int coordinator = 2131296561;

  public static final int current_directory = 2131296564;

  public static final int current_position = 2131296565;

  public static final int current_time = 2131296566;

  public static final int custom = 2131296567;

  public static final int customPanel = 2131296568;

  public static final int customViewFrame = 2131296569;

  public static final int cut = 2131296570;

  public static final int dark = 2131296571;

  public static final int date_picker_actions = 2131296575;

  public static final int debug_group = 2131296577;

  public static final int debug_mode_radio_group = 2131296578;

  public static final int decor_content_parent = 2131296579;

  public static final int default_activity_button = 2131296580;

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

  public static final int disableHome = 2131296603;

  public static final int domain_reporting_allow = 2131296605;

  public static final int domain_reporting_disallow = 2131296606;

  public static final int domain_reporting_paragraph = 2131296607;

  public static final int domain_reporting_title = 2131296608;

  public static final int donate_with = 2131296609;

  public static final int donate_with_google = 2131296610;

  /**
   * downloadOnTV and downloadOnTVImage (2131296613 and 2131296614) precede downloaded_sub_address
   * at 2131296624 because O sorts below e. The nine integers between them belong to no field, and
   * downloads at 2131296627 follows every downloaded_ name.
   */
  public static final int downloadOnTV = 2131296613;

  public static final int downloadOnTVImage = 2131296614;

  public static final int downloaded_sub_address = 2131296624;

  public static final int downloaded_sub_selector = 2131296625;

  public static final int downloaded_sub_time = 2131296626;

  public static final int downloads = 2131296627;

  public static final int doze_warning = 2131296632;

  public static final int dropdown_menu = 2131296635;

  public static final int duration = 2131296636;

  public static final int edit_query = 2131296638;

  public static final int edit_text_1 = 2131296639;

  public static final int edit_text_1_error = 2131296640;

  public static final int edit_text_1_label = 2131296641;

  /**
   * emptyView (2131296642) and empty_view (2131296647) are distinct constants five apart, with the
   * four integers between them assigned to no field. Similar names therefore say nothing about how
   * close their values are.
   */
  public static final int emptyView = 2131296642;

  public static final int empty_view = 2131296647;

  public static final int end = 2131296648;

  public static final int end_padder = 2131296649;

  public static final int end_text = 2131296650;

  public static final int end_text_container = 2131296651;

  public static final int episode = 2131296655;

  public static final int error_reporting_allow = 2131296656;

  public static final int error_reporting_disallow = 2131296657;

  public static final int error_reporting_paragraph = 2131296658;

  public static final int error_reporting_title = 2131296659;

  /**
   * The 24 exo_ fields fill 2131296661 to 2131296684 with no gaps, from exo_ad_overlay to exo_vr.
   * exo_controller and exo_controller_placeholder sit side by side because the shorter name is a
   * prefix of the longer, and the same holds for exo_progress and exo_progress_placeholder.
   */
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

  /**
   * expandHelp, expand_activities_button, expanded_controller_layout and expanded_menu (2131296685
   * to 2131296688) show three separator characters in code order: uppercase H (72), then the
   * underscore (95), then lowercase e (101).
   */
  public static final int expandHelp = 2131296685;

  public static final int expand_activities_button = 2131296686;

  public static final int expanded_controller_layout = 2131296687;

  public static final int expanded_menu = 2131296688;

  public static final int fade = 2131296693;

  public static final int fast_forward = 2131296697;

  public static final int fast_forward_space = 2131296698;

  public static final int feature_text = 2131296699;

  public static final int file_list = 2131296700;

  public static final int fill = 2131296704;

  public static final int fill_horizontal = 2131296705;

  public static final int fill_vertical = 2131296706;

  public static final int filled = 2131296707;

  public static final int filter_chip = 2131296708;

  public static final int find_subtitles_downloaded = 2131296709;

  public static final int find_subtitles_file = 2131296710;

  public static final int fire_tv_subtitles_warning = 2131296711;

  public static final int fit = 2131296712;

  public static final int fixed = 2131296714;

  public static final int fixed_height = 2131296715;

  public static final int fixed_width = 2131296716;

  public static final int font_family_spinner = 2131296717;

  public static final int forever = 2131296718;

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

  public static final int grayscale = 2131296732;

  public static final int grid = 2131296733;

  public static final int group_divider = 2131296734;

  public static final int happy_text = 2131296737;

  /**
   * The height_ fields sort as text, not as numbers. height_250 is 2131296738, height_280 is
   * 2131296739, height_50 is 2131296740 and height_90 is 2131296741. Comparing two of these values
   * therefore says nothing about the size of their numeric suffixes.
   */
  public static final int height_250 = 2131296738;

  public static final int height_280 = 2131296739;

  public static final int height_50 = 2131296740;

  public static final int height_90 = 2131296741;

  public static final int help = 2131296742;

  public static final int help_group = 2131296745;

  public static final int help_label = 2131296746;

  public static final int help_view = 2131296747;

  public static final int hexInput = 2131296748;

  public static final int holo_dark = 2131296752;

  public static final int holo_light = 2131296753;

  public static final int home = 2131296754;

  public static final int homeAsUp = 2131296755;

  public static final int horizontal = 2131296756;

  public static final int hybrid = 2131296757;

  /**
   * icon, iconContainer and iconView (2131296758 to 2131296760) precede icon_group at 2131296762.
   * The integer 2131296761 between them is assigned to no field.
   */
  public static final int icon = 2131296758;

  public static final int iconContainer = 2131296759;

  public static final int iconView = 2131296760;

  public static final int icon_group = 2131296762;

  public static final int icon_layout = 2131296763;

  public static final int icon_only = 2131296764;

  public static final int icon_view = 2131296765;

  public static final int icon_view_upcoming = 2131296766;

  public static final int ifRoom = 2131296767;

  public static final int image = 2131296768;

  public static final int image_title = 2131296775;

  public static final int img_subtitle_perfect = 2131296776;

  public static final int info = 2131296778;

  public static final int inmobi_native_main_image = 2131296779;

  public static final int inmobi_primary_ad_view_layout = 2131296780;

  public static final int install_line = 2131296782;

  public static final int invisible = 2131296783;

  public static final int ip_warning = 2131296784;

  public static final int ip_warning_group = 2131296785;

  public static final int ip_warning_image = 2131296786;

  public static final int italic = 2131296793;

  public static final int item_touch_helper_previous_elevation = 2131296795;

  public static final int jump_back_space = 2131296803;

  public static final int jump_forward_space = 2131296804;

  public static final int label = 2131296805;

  public static final int labeled = 2131296806;

  public static final int language = 2131296807;

  public static final int language_label = 2131296808;

  public static final int languages = 2131296809;

  public static final int largeLabel = 2131296810;

  public static final int left = 2131296816;

  public static final int lg_webos = 2131296817;

  public static final int light = 2131296818;

  public static final int line1 = 2131296819;

  public static final int line3 = 2131296820;

  public static final int linearLayout = 2131296821;

  public static final int linearLayout2 = 2131296822;

  /**
   * list, listMode, list_item, listview1 and listview2 run from 2131296824 to 2131296828, ordered
   * by M (77), then the underscore (95), then v (118).
   */
  public static final int list = 2131296824;

  public static final int listMode = 2131296825;

  public static final int list_item = 2131296826;

  public static final int listview1 = 2131296827;

  public static final int listview2 = 2131296828;

  public static final int live_indicator_dot = 2131296829;

  public static final int live_indicator_text = 2131296830;

  public static final int live_indicators = 2131296831;

  public static final int live_text = 2131296832;

  /**
   * loadingView (2131296833) and loading_view (2131296837) are separate values four apart, with
   * loading_indicator at 2131296834 between them.
   */
  public static final int loadingView = 2131296833;

  public static final int loading_indicator = 2131296834;

  public static final int loading_view = 2131296837;

  public static final int login = 2131296845;

  public static final int login_anonymous = 2131296846;

  public static final int login_error = 2131296847;

  public static final int logo_only = 2131296852;

  public static final int ly_txt = 2131296854;

  /**
   * ly_txt (2131296854) precedes lyaa (2131296855) because the underscore (95) is below a (97).
   * The same comparison places action_text before actions and change_log_ before change_scan.
   */
  public static final int lyaa = 2131296855;

  public static final int manual = 2131296859;

  public static final int manual_layout = 2131296860;

  public static final int manual_value = 2131296861;

  public static final int masked = 2131296862;

  public static final int match_parent = 2131296863;

  public static final int match_view = 2131296864;

  public static final int material = 2131296865;

  public static final int media_actions = 2131296866;

  public static final int media_route_menu_item = 2131296867;

  public static final int message = 2131296869;

  public static final int middle = 2131296870;

  /**
   * minMax at 2131296871 precedes mini at 2131296872 despite being longer, because M (77) is below
   * i (105). The mini_ names then follow miniController1.
   */
  public static final int minMax = 2131296871;

  public static final int mini = 2131296872;

  public static final int miniController1 = 2131296873;

  public static final int mini_battery_warning = 2131296874;

  public static final int mini_controller_layout = 2131296876;

  public static final int mini_controller_stop = 2131296877;

  public static final int mini_controller_title = 2131296878;

  public static final int mini_controller_toggle_play = 2131296879;

  public static final int mini_expand_arrow = 2131296880;

  public static final int minus = 2131296881;

  public static final int missingDeviceMoreInfo = 2131296882;

  public static final int missing_device_contact_support = 2131296883;

  public static final int monochrome = 2131296886;

  public static final int month_grid = 2131296887;

  public static final int month_navigation_bar = 2131296888;

  public static final int month_navigation_fragment_toggle = 2131296889;

  public static final int month_navigation_next = 2131296890;

  public static final int month_navigation_previous = 2131296891;

  public static final int month_title = 2131296892;

  /**
   * mr_art at 2131296900 follows month_title at 2131296892 after seven unassigned integers. It
   * opens an unbroken run of 81 values up to 2131296980, made up of the 52 mr_ fields, the 20
   * mtrl_ fields, multiply, and eight native_ names.
   */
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

  /**
   * The eight mtrl_calendar_ names come before mtrl_card_checked_layer_id because calendar and
   * card first differ at l against r. Within them, day_selector_frame precedes days_of_week
   * because the underscore is below s.
   */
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

  /**
   * navigation_header_container jumps to 2131297008 from 2131296980 on the previous field. That
   * gap of 27 unassigned integers (2131296981 to 2131297007) is wider than the 14 after TOP_START
   * or the 21 before video_name.
   */
  public static final int navigation_header_container = 2131297008;

  public static final int never = 2131297009;

  public static final int next = 2131297010;

  /**
   * After the prefix no, noAppLabel, no_subtitles, none, none_debug and normal are ordered by A,
   * then the underscore, then n. Six integers (2131297012 to 2131297017) are skipped after
   * noAppLabel, and the rest take 2131297018 to 2131297021.
   */
  public static final int noAppLabel = 2131297011;

  public static final int no_subtitles = 2131297018;

  public static final int none = 2131297019;

  public static final int none_debug = 2131297020;

  public static final int normal = 2131297021;

  public static final int notification_background = 2131297022;

  public static final int notification_main_column = 2131297023;

  public static final int notification_main_column_container = 2131297024;

  public static final int off = 2131297025;

  /**
   * on, on_label, on_screen_debug, on_switch and one take 2131297026 to 2131297030. one comes last
   * because e (101) is above the underscore (95). off at 2131297025 precedes them all because f
   * sorts before n.
   */
  public static final int on = 2131297026;

  public static final int on_label = 2131297027;

  public static final int on_screen_debug = 2131297028;

  public static final int on_switch = 2131297029;

  public static final int one = 2131297030;

  public static final int openButton = 2131297031;

  public static final int openTV = 2131297032;

  public static final int open_subtitles_button = 2131297033;

  public static final int open_subtitles_checkbox = 2131297034;

  public static final int outline = 2131297037;

  public static final int packed = 2131297038;

  public static final int pageview = 2131297040;

  public static final int parallax = 2131297041;

  /**
   * parent, parentPanel and parent_matrix take the adjacent values 2131297042 to 2131297044,
   * following the same prefix, then uppercase, then underscore pattern as bottom and button.
   */
  public static final int parent = 2131297042;

  public static final int parentPanel = 2131297043;

  public static final int parent_matrix = 2131297044;

  public static final int password = 2131297045;

  public static final int password_layout = 2131297046;

  public static final int password_toggle = 2131297047;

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

  /**
   * playPauseView (2131297062) sorts ahead of play_pause (2131297064) because P is below the
   * underscore. 2131297063 between them is assigned to no field. play_pause_toggle at 2131297065
   * follows directly because play_pause is its prefix.
   */
  public static final int playPauseView = 2131297062;

  public static final int play_pause = 2131297064;

  public static final int play_pause_toggle = 2131297065;

  public static final int play_toggle = 2131297067;

  public static final int play_upcoming = 2131297068;

  public static final int play_view = 2131297069;

  public static final int playback_control_invisible_view = 2131297070;

  public static final int playback_controls = 2131297071;

  public static final int playback_rate = 2131297072;

  public static final int playback_rate_group = 2131297073;

  public static final int playback_rate_label = 2131297074;

  public static final int playback_speed = 2131297075;

  /**
   * The ten playingNotification fields fill 2131297076 to 2131297085 with no gaps, ordered by what
   * follows the shared prefix, so BkwButton is first and Title last. playing_title at 2131297086
   * comes after them because N sorts below the underscore.
   */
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
   * plus at 2131297096 follows playing_title at 2131297086 after nine unassigned integers
   * (2131297087 to 2131297095).
   */
  public static final int plus = 2131297096;

  public static final int position_slider = 2131297097;

  public static final int premium_no_thanks = 2131297101;

  public static final int premium_required_functionality = 2131297102;

  public static final int premium_trial = 2131297103;

  public static final int previous = 2131297105;

  public static final int privacy_link = 2131297106;

  public static final int production = 2131297107;

  /**
   * progress, progressBar, progress_circular, progress_horizontal, progressbar1 and
   * progressbar_controls occupy 2131297108 to 2131297113. They are ordered by B, then the
   * underscore, then b as the character following progress.
   */
  public static final int progress = 2131297108;

  public static final int progressBar = 2131297109;

  public static final int progress_circular = 2131297110;

  public static final int progress_horizontal = 2131297111;

  public static final int progressbar1 = 2131297112;

  public static final int progressbar_controls = 2131297113;

  public static final int provider = 2131297115;

  public static final int proxy_in_use = 2131297117;

  /**
   * The ten r fields hold 2131297119 to 2131297128 in text order: r0_5, r0_75, r1, r1_1 through
   * r1_5, r1_75, then r2. r1 precedes r1_1 because it is a prefix, and r1_5 precedes r1_75 because
   * 5 is below 7.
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

  /**
   * radio at 2131297129 opens a gap-free run to 2131297150. It continues with six radio_button_
   * fields, where _no takes the lower value for each digit, then six radio_buttons_ fields with
   * _error before _label. Then come radio_group_1 to radio_group_3 and six more names from
   * radio_imagery to radio_unwantedBehavior. radio_button_ precedes radio_buttons_ because the
   * underscore (95) is below s (115).
   */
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

  /**
   * radio_playAudio is placed by its lowercase p, between misleading and shaky. The capital A
   * inside the name would only matter against another name sharing the prefix radio_play.
   */
  public static final int radio_playAudio = 2131297148;

  public static final int radio_shaky = 2131297149;

  public static final int radio_unwantedBehavior = 2131297150;

  public static final int rate_app = 2131297151;

  public static final int register = 2131297156;

  public static final int relativeLayout = 2131297157;

  public static final int reloadButton = 2131297158;

  public static final int remote_debug = 2131297159;

  public static final int remove_ads_button = 2131297161;

  public static final int repeat = 2131297171;

  public static final int report_problem = 2131297172;

  public static final int rescan_button = 2131297173;

  public static final int rewind = 2131297182;

  public static final int rewind_space = 2131297183;

  public static final int right = 2131297184;

  public static final int right_icon = 2131297185;

  public static final int right_side = 2131297186;

  public static final int root = 2131297187;

  public static final int rotate_ccw = 2131297188;

  public static final int rotate_cw = 2131297189;

  public static final int rounded = 2131297190;

  public static final int samsung = 2131297196;

  public static final int sandbox = 2131297197;

  public static final int satellite = 2131297198;

  public static final int save_image_matrix = 2131297199;

  public static final int save_non_transition_alpha = 2131297200;

  public static final int save_scale_type = 2131297201;

  public static final int scale = 2131297202;

  public static final int scan_configuration_device_list = 2131297203;

  public static final int scan_configuration_title = 2131297204;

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

  public static final int search_voice_btn = 2131297230;

  public static final int season = 2131297231;

  /**
   * The ten seconds fields sort as text. seconds10 is 2131297232 and seconds120 is 2131297233,
   * followed by seconds20, seconds25, seconds30 and seconds40. seconds5 then sits at 2131297238,
   * ahead of seconds50, seconds60 and seconds90. seconds120 is second because its 1 and 2 are
   * compared against the 1 and 0 of seconds10 and then against the 2 of seconds20, before length
   * is considered.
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

  public static final int select_dialog_listview = 2131297246;

  public static final int selected = 2131297248;

  public static final int selected_indicator = 2131297249;

  public static final int selectionDetails = 2131297250;

  public static final int shortcut = 2131297262;

  public static final int showCustom = 2131297263;

  public static final int showHome = 2131297264;

  public static final int showTitle = 2131297265;

  public static final int skip_back = 2131297268;

  public static final int skip_forward = 2131297269;

  public static final int skip_to = 2131297270;

  public static final int slide = 2131297271;

  public static final int slideshowDialogButton = 2131297272;

  public static final int slideshowRadioGroup = 2131297273;

  public static final int smallLabel = 2131297274;

  public static final int snackbar_action = 2131297275;

  public static final int snackbar_text = 2131297276;

  public static final int spacer = 2131297287;

  public static final int spherical_view = 2131297288;

  public static final int split_action_bar = 2131297290;

  public static final int spread = 2131297291;

  public static final int spread_inside = 2131297292;

  public static final int src_atop = 2131297293;

  public static final int src_in = 2131297294;

  public static final int src_over = 2131297295;

  public static final int standard = 2131297296;

  public static final int start = 2131297297;

  public static final int start_text = 2131297300;

  public static final int start_text_container = 2131297301;

  public static final int status_bar_latest_event_content = 2131297302;

  public static final int status_text = 2131297303;

  /**
   * step_1 through step_6 are the consecutive values 2131297304 to 2131297309. Here, unlike the
   * seconds or height fields, suffix order and value order agree, because single digits compare
   * the same as text and as numbers.
   */
  public static final int step_1 = 2131297304;

  public static final int step_2 = 2131297305;

  public static final int step_3 = 2131297306;

  public static final int step_4 = 2131297307;

  public static final int step_5 = 2131297308;

  public static final int step_6 = 2131297309;

  public static final int still_need_help = 2131297310;

  public static final int stop = 2131297311;

  public static final int stop_upcoming = 2131297312;

  public static final int storeLine = 2131297315;

  public static final int stretch = 2131297316;

  public static final int strict_sandbox = 2131297317;

  /**
   * subTitleView (2131297319) heads the sub names because uppercase T is below every lowercase
   * letter. submenuarrow and submit_area follow, ordered by e against i, and then
   * subscene_checkbox.
   */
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

  /**
   * subtitles at 2131297329 comes after every subtitle_ name (the last is subtitle_view at
   * 2131297328) because s (115) is above the underscore. subtract_selector at 2131297337 follows
   * the whole subtitles_ run because r sorts after i.
   */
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

  /**
   * tabMode (2131297341), tab_host (2131297344) and tabhost (2131297348) are three distinct
   * constants. Two unassigned integers follow the first and three follow the second.
   */
  public static final int tabMode = 2131297341;

  public static final int tab_host = 2131297344;

  public static final int tabhost = 2131297348;

  /**
   * The eight tag_ fields run from 2131297351 to 2131297358 with no gaps.
   * tag_unhandled_key_event_manager precedes tag_unhandled_key_listeners because e sorts before l.
   */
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

  /**
   * text at 2131297363 is followed by text2 and then textContainer at 2131297365, because the
   * digit 2 (50) is below every letter. textSpacerNoButtons skips to 2131297367.
   */
  public static final int text = 2131297363;

  public static final int text2 = 2131297364;

  public static final int textContainer = 2131297365;

  public static final int textSpacerNoButtons = 2131297367;

  public static final int textSpacerNoTitle = 2131297368;

  public static final int textSubtitle = 2131297370;

  public static final int textTitle = 2131297371;

  /**
   * The fourteen text_color_ fields, 2131297372 to 2131297385, match the background_color_ block
   * word for word. Each value is 976 above its twin: black is 2131297372 against 2131296396, and
   * yellow is 2131297385 against 2131296409.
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

  /**
   * The text_edge_color_ block starts right after text_color_yellow and has fifteen names over
   * 2131297386 to 2131297400: the fourteen color words plus row. By spelling, row lands between
   * red (2131297396) and teal (2131297398). Its color values are therefore 14 above the
   * text_color_ ones up to red and 15 above from teal on. For example, black is 2131297386 against
   * 2131297372, and teal is 2131297398 against 2131297383.
   */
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
   * The six text_scale_ fields are 2131297406 to 2131297411 in text order: larger, largest,
   * largest_2, normal, smaller, smallest. largest_2 directly follows largest as its extension, and
   * normal falls between the larger and smaller names.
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
   * Unlike the audio_ names, timing_five, timing_half, timing_one and timing_tenth take four
   * consecutive values (2131297420 to 2131297423), because no other timing_ name sorts among them.
   */
  public static final int timing_five = 2131297420;

  public static final int timing_half = 2131297421;

  public static final int timing_one = 2131297422;

  public static final int timing_tenth = 2131297423;

  /**
   * title (2131297424) leads titleDividerNoCustom, titleFrame and titleView, followed by
   * title_template, title_view and title_view_upcoming up to 2131297430. titleView and title_view
   * are separate constants, 2131297427 and 2131297429.
   */
  public static final int title = 2131297424;

  public static final int titleDividerNoCustom = 2131297425;

  public static final int titleFrame = 2131297426;

  public static final int titleView = 2131297427;

  public static final int title_template = 2131297428;

  public static final int title_view = 2131297429;

  public static final int title_view_upcoming = 2131297430;

  public static final int toggle_wifi = 2131297431;

  public static final int toolbar = 2131297432;

  public static final int toolbar_layout = 2131297434;

  public static final int tooltip = 2131297435;

  public static final int tooltip_arrow_down = 2131297436;

  public static final int tooltip_arrow_up = 2131297437;

  public static final int tooltip_container = 2131297438;

  public static final int tooltip_content_layout = 2131297439;

  public static final int tooltip_outer_layout = 2131297440;

  public static final int tooltip_text = 2131297441;

  /**
   * top, topBar, topPanel and top_icon take 2131297442 to 2131297445. touch_outside at 2131297447
   * skips 2131297446.
   */
  public static final int top = 2131297442;

  public static final int topBar = 2131297443;

  public static final int topPanel = 2131297444;

  public static final int top_icon = 2131297445;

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

  /**
   * up (2131297476), url (2131297478) and useLogo (2131297479) are followed by username at
   * 2131297488, after eight unassigned integers (2131297480 to 2131297487).
   */
  public static final int up = 2131297476;

  public static final int url = 2131297478;

  public static final int useLogo = 2131297479;

  public static final int username = 2131297488;

  public static final int username_layout = 2131297489;

  public static final int version_text = 2131297491;

  public static final int vertical = 2131297492;

  public static final int vewd = 2131297493;

  public static final int videoTutorial = 2131297498;

  public static final int videoTutorialButton = 2131297499;

  /**
   * video_name at 2131297521 follows videoTutorialButton at 2131297499 after 21 unassigned
   * integers. videoTutorial and videoTutorialButton precede it because uppercase T is below the
   * underscore.
   */
  public static final int video_name = 2131297521;

  public static final int view_offset_helper = 2131297528;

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

  /**
   * webViewContainer (2131297542) comes before the web_receiver_ names, which start at 2131297547.
   * webpage_sub_address at 2131297552 comes after them. The order follows V, then the underscore,
   * then p as the character after web.
   */
  public static final int webViewContainer = 2131297542;

  public static final int web_receiver_5 = 2131297547;

  public static final int web_receiver_6 = 2131297548;

  public static final int web_receiver_default = 2131297549;

  public static final int web_receiver_feature_warning = 2131297550;

  public static final int web_receiver_subtitles_help = 2131297551;

  public static final int webpage_sub_address = 2131297552;

  public static final int webpage_sub_selector = 2131297553;

  public static final int webpage_sub_time = 2131297554;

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
   * zoom_out closes the class with 2131297566, the largest value here. It lies 16186081 below
   * Integer.MAX_VALUE (2147483647), so every value is a positive int. The difference between any
   * two of them is at most 1310, so subtracting one from another cannot overflow.
   */
  public static final int zoom_out = 2131297566;
}
