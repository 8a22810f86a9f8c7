/*
 * Maps drawable resource names to fixed int identifiers, one public static final field per
 * drawable, with values that rise strictly in declaration order, so no two fields share a value.
 * Most fields are compile-time constants, so the compiler copies their values into any class that
 * reads them, and changing a value here takes effect only after those readers are recompiled. Four
 * fields get their values in the static block at the end instead. Those four are not constants:
 * reading one makes the JVM initialize this class first and then read the stored value. The class
 * holds no other state and has no methods, so no call order matters.
 */
package unnamed;

/**
 * Resource of type drawable
 */

public final class DrawableResources {
  /**
   * The first and lowest value in the table. Each later field holds a larger number, so a new
   * entry keeps that order only if it goes where its value fits between its neighbours.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230874;

  public static final int abc_action_bar_item_background_material = 2131230875;

  public static final int abc_btn_borderless_material = 2131230876;

  public static final int abc_btn_check_material = 2131230877;

  /**
   * No field in this class holds 2131230878, the value between abc_btn_check_material above
   * (2131230877) and this one (2131230879). Values here are unique and ascending but not
   * contiguous, so no identifier can be assumed to equal its predecessor plus one.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230879;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230880;

  public static final int abc_btn_colored_material = 2131230881;

  public static final int abc_btn_default_mtrl_shape = 2131230882;

  public static final int abc_btn_radio_material = 2131230883;

  /**
   * Same gap as in the check sequence above: abc_btn_radio_material is 2131230883 and this field
   * is 2131230885, so 2131230884 belongs to no field in this class.
   */
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230885;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230886;

  /**
   * This entry and the next are adjacent values, 2131230887 and 2131230888, even though their
   * numeric suffixes are far apart. The suffix in a name gives no reliable offset from any other
   * identifier.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230887;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230888;

  public static final int abc_cab_background_internal_bg = 2131230889;

  public static final int abc_cab_background_top_material = 2131230890;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230891;

  public static final int abc_control_background_material = 2131230892;

  public static final int abc_dialog_material_background = 2131230893;

  public static final int abc_edit_text_material = 2131230894;

  public static final int abc_ic_ab_back_material = 2131230895;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230896;

  public static final int abc_ic_clear_material = 2131230897;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230898;

  public static final int abc_ic_go_search_api_material = 2131230899;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230900;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230901;

  public static final int abc_ic_menu_overflow_material = 2131230902;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230903;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230904;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230905;

  public static final int abc_ic_search_api_material = 2131230906;

  public static final int abc_ic_star_black_16dp = 2131230907;

  public static final int abc_ic_star_black_36dp = 2131230908;

  public static final int abc_ic_star_black_48dp = 2131230909;

  public static final int abc_ic_star_half_black_16dp = 2131230910;

  public static final int abc_ic_star_half_black_36dp = 2131230911;

  public static final int abc_ic_star_half_black_48dp = 2131230912;

  public static final int abc_ic_voice_search_api_material = 2131230913;

  public static final int abc_item_background_holo_dark = 2131230914;

  public static final int abc_item_background_holo_light = 2131230915;

  public static final int abc_list_divider_material = 2131230916;

  public static final int abc_list_divider_mtrl_alpha = 2131230917;

  public static final int abc_list_focused_holo = 2131230918;

  public static final int abc_list_longpressed_holo = 2131230919;

  public static final int abc_list_pressed_holo_dark = 2131230920;

  public static final int abc_list_pressed_holo_light = 2131230921;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230922;

  public static final int abc_list_selector_background_transition_holo_light = 2131230923;

  public static final int abc_list_selector_disabled_holo_dark = 2131230924;

  public static final int abc_list_selector_disabled_holo_light = 2131230925;

  public static final int abc_list_selector_holo_dark = 2131230926;

  public static final int abc_list_selector_holo_light = 2131230927;

  /**
   * From abc_list_selector_holo_light (2131230927) through abc_vector_test (2131230959), each
   * value is exactly one above the one before it, with no gaps.
   */
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230928;

  public static final int abc_popup_background_mtrl_mult = 2131230929;

  public static final int abc_ratingbar_indicator_material = 2131230930;

  public static final int abc_ratingbar_material = 2131230931;

  public static final int abc_ratingbar_small_material = 2131230932;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230933;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230934;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230935;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230936;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230937;

  public static final int abc_seekbar_thumb_material = 2131230938;

  public static final int abc_seekbar_tick_mark_material = 2131230939;

  public static final int abc_seekbar_track_material = 2131230940;

  public static final int abc_spinner_mtrl_am_alpha = 2131230941;

  public static final int abc_spinner_textfield_background_material = 2131230942;

  public static final int abc_switch_thumb_material = 2131230943;

  public static final int abc_switch_track_mtrl_alpha = 2131230944;

  public static final int abc_tab_indicator_material = 2131230945;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230946;

  public static final int abc_text_cursor_material = 2131230947;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131230948;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230949;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230950;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230951;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230952;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230953;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230954;

  public static final int abc_textfield_default_mtrl_alpha = 2131230955;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230956;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230957;

  public static final int abc_textfield_search_material = 2131230958;

  /**
   * Last of the abc_ prefixed fields. The next value, 2131231131 for ic_audiotrack_dark, is 172
   * higher, so no field lies between them and the abc_ block stays separate from the ic_ block.
   */
  public static final int abc_vector_test = 2131230959;

  /**
   * Dark and light variants of the same name sit on adjacent values, with the dark one first. For
   * example, ic_audiotrack_dark is 2131231131 and ic_audiotrack_light is 2131231132. The same
   * pairing repeats for the dialog close, media, mr_button and vol_type icons below.
   */
  public static final int ic_audiotrack_dark = 2131231131;

  public static final int ic_audiotrack_light = 2131231132;

  public static final int ic_checked_checkbox = 2131231171;

  public static final int ic_dialog_close_dark = 2131231202;

  public static final int ic_dialog_close_light = 2131231203;

  /**
   * The sixteen collapse fields, suffixes 00 through 15, hold consecutive values. The value for
   * suffix n equals this field plus n. For example, suffix 05 is 2131231245 + 5 = 2131231250, and
   * suffix 15 is 2131231245 + 15 = 2131231260.
   */
  public static final int ic_group_collapse_00 = 2131231245;

  public static final int ic_group_collapse_01 = 2131231246;

  public static final int ic_group_collapse_02 = 2131231247;

  public static final int ic_group_collapse_03 = 2131231248;

  public static final int ic_group_collapse_04 = 2131231249;

  public static final int ic_group_collapse_05 = 2131231250;

  public static final int ic_group_collapse_06 = 2131231251;

  public static final int ic_group_collapse_07 = 2131231252;

  public static final int ic_group_collapse_08 = 2131231253;

  public static final int ic_group_collapse_09 = 2131231254;

  public static final int ic_group_collapse_10 = 2131231255;

  public static final int ic_group_collapse_11 = 2131231256;

  public static final int ic_group_collapse_12 = 2131231257;

  public static final int ic_group_collapse_13 = 2131231258;

  public static final int ic_group_collapse_14 = 2131231259;

  public static final int ic_group_collapse_15 = 2131231260;

  /**
   * The expand sequence starts right after the last collapse value, at 2131231260 + 1 =
   * 2131231261. The same rule holds here: suffix n is 2131231261 + n, so suffix 15 is 2131231276.
   */
  public static final int ic_group_expand_00 = 2131231261;

  public static final int ic_group_expand_01 = 2131231262;

  public static final int ic_group_expand_02 = 2131231263;

  public static final int ic_group_expand_03 = 2131231264;

  public static final int ic_group_expand_04 = 2131231265;

  public static final int ic_group_expand_05 = 2131231266;

  public static final int ic_group_expand_06 = 2131231267;

  public static final int ic_group_expand_07 = 2131231268;

  public static final int ic_group_expand_08 = 2131231269;

  public static final int ic_group_expand_09 = 2131231270;

  public static final int ic_group_expand_10 = 2131231271;

  public static final int ic_group_expand_11 = 2131231272;

  public static final int ic_group_expand_12 = 2131231273;

  public static final int ic_group_expand_13 = 2131231274;

  public static final int ic_group_expand_14 = 2131231275;

  public static final int ic_group_expand_15 = 2131231276;

  /**
   * The pause, play and stop fields each come as a dark and light pair. Pause and play are
   * adjacent (2131231307 to 2131231310), but stop starts at 2131231314, so no field here holds
   * 2131231311 through 2131231313.
   */
  public static final int ic_media_pause_dark = 2131231307;

  public static final int ic_media_pause_light = 2131231308;

  public static final int ic_media_play_dark = 2131231309;

  public static final int ic_media_play_light = 2131231310;

  /**
   * Stop pair values: 2131231314 for dark and 2131231315 for light, one apart like every other
   * dark and light pair in this class.
   */
  public static final int ic_media_stop_dark = 2131231314;

  public static final int ic_media_stop_light = 2131231315;

  /**
   * The connected sequence alternates dark and light for suffixes 00 through 30, so 62 fields
   * follow with no gaps. Suffix n dark is 2131231332 + 2n, and its light twin is one more. For
   * example, suffix 30 dark is 2131231332 + 60 = 2131231392, and its light is 2131231393.
   */
  public static final int ic_mr_button_connected_00_dark = 2131231332;

  public static final int ic_mr_button_connected_00_light = 2131231333;

  public static final int ic_mr_button_connected_01_dark = 2131231334;

  public static final int ic_mr_button_connected_01_light = 2131231335;

  public static final int ic_mr_button_connected_02_dark = 2131231336;

  public static final int ic_mr_button_connected_02_light = 2131231337;

  public static final int ic_mr_button_connected_03_dark = 2131231338;

  public static final int ic_mr_button_connected_03_light = 2131231339;

  public static final int ic_mr_button_connected_04_dark = 2131231340;

  public static final int ic_mr_button_connected_04_light = 2131231341;

  public static final int ic_mr_button_connected_05_dark = 2131231342;

  public static final int ic_mr_button_connected_05_light = 2131231343;

  public static final int ic_mr_button_connected_06_dark = 2131231344;

  public static final int ic_mr_button_connected_06_light = 2131231345;

  public static final int ic_mr_button_connected_07_dark = 2131231346;

  public static final int ic_mr_button_connected_07_light = 2131231347;

  public static final int ic_mr_button_connected_08_dark = 2131231348;

  public static final int ic_mr_button_connected_08_light = 2131231349;

  public static final int ic_mr_button_connected_09_dark = 2131231350;

  public static final int ic_mr_button_connected_09_light = 2131231351;

  public static final int ic_mr_button_connected_10_dark = 2131231352;

  public static final int ic_mr_button_connected_10_light = 2131231353;

  public static final int ic_mr_button_connected_11_dark = 2131231354;

  public static final int ic_mr_button_connected_11_light = 2131231355;

  public static final int ic_mr_button_connected_12_dark = 2131231356;

  public static final int ic_mr_button_connected_12_light = 2131231357;

  public static final int ic_mr_button_connected_13_dark = 2131231358;

  public static final int ic_mr_button_connected_13_light = 2131231359;

  public static final int ic_mr_button_connected_14_dark = 2131231360;

  public static final int ic_mr_button_connected_14_light = 2131231361;

  public static final int ic_mr_button_connected_15_dark = 2131231362;

  public static final int ic_mr_button_connected_15_light = 2131231363;

  public static final int ic_mr_button_connected_16_dark = 2131231364;

  public static final int ic_mr_button_connected_16_light = 2131231365;

  public static final int ic_mr_button_connected_17_dark = 2131231366;

  public static final int ic_mr_button_connected_17_light = 2131231367;

  public static final int ic_mr_button_connected_18_dark = 2131231368;

  public static final int ic_mr_button_connected_18_light = 2131231369;

  public static final int ic_mr_button_connected_19_dark = 2131231370;

  public static final int ic_mr_button_connected_19_light = 2131231371;

  public static final int ic_mr_button_connected_20_dark = 2131231372;

  public static final int ic_mr_button_connected_20_light = 2131231373;

  public static final int ic_mr_button_connected_21_dark = 2131231374;

  public static final int ic_mr_button_connected_21_light = 2131231375;

  public static final int ic_mr_button_connected_22_dark = 2131231376;

  public static final int ic_mr_button_connected_22_light = 2131231377;

  public static final int ic_mr_button_connected_23_dark = 2131231378;

  public static final int ic_mr_button_connected_23_light = 2131231379;

  public static final int ic_mr_button_connected_24_dark = 2131231380;

  public static final int ic_mr_button_connected_24_light = 2131231381;

  public static final int ic_mr_button_connected_25_dark = 2131231382;

  public static final int ic_mr_button_connected_25_light = 2131231383;

  public static final int ic_mr_button_connected_26_dark = 2131231384;

  public static final int ic_mr_button_connected_26_light = 2131231385;

  public static final int ic_mr_button_connected_27_dark = 2131231386;

  public static final int ic_mr_button_connected_27_light = 2131231387;

  public static final int ic_mr_button_connected_28_dark = 2131231388;

  public static final int ic_mr_button_connected_28_light = 2131231389;

  public static final int ic_mr_button_connected_29_dark = 2131231390;

  public static final int ic_mr_button_connected_29_light = 2131231391;

  public static final int ic_mr_button_connected_30_dark = 2131231392;

  public static final int ic_mr_button_connected_30_light = 2131231393;

  /**
   * The connecting sequence continues directly from the last connected value, 2131231393 + 1 =
   * 2131231394, and uses the same layout. Suffix n dark is 2131231394 + 2n, so suffix 30 dark is
   * 2131231454 and suffix 30 light is 2131231455.
   */
  public static final int ic_mr_button_connecting_00_dark = 2131231394;

  public static final int ic_mr_button_connecting_00_light = 2131231395;

  public static final int ic_mr_button_connecting_01_dark = 2131231396;

  public static final int ic_mr_button_connecting_01_light = 2131231397;

  public static final int ic_mr_button_connecting_02_dark = 2131231398;

  public static final int ic_mr_button_connecting_02_light = 2131231399;

  public static final int ic_mr_button_connecting_03_dark = 2131231400;

  public static final int ic_mr_button_connecting_03_light = 2131231401;

  public static final int ic_mr_button_connecting_04_dark = 2131231402;

  public static final int ic_mr_button_connecting_04_light = 2131231403;

  public static final int ic_mr_button_connecting_05_dark = 2131231404;

  public static final int ic_mr_button_connecting_05_light = 2131231405;

  public static final int ic_mr_button_connecting_06_dark = 2131231406;

  public static final int ic_mr_button_connecting_06_light = 2131231407;

  public static final int ic_mr_button_connecting_07_dark = 2131231408;

  public static final int ic_mr_button_connecting_07_light = 2131231409;

  public static final int ic_mr_button_connecting_08_dark = 2131231410;

  public static final int ic_mr_button_connecting_08_light = 2131231411;

  public static final int ic_mr_button_connecting_09_dark = 2131231412;

  public static final int ic_mr_button_connecting_09_light = 2131231413;

  public static final int ic_mr_button_connecting_10_dark = 2131231414;

  public static final int ic_mr_button_connecting_10_light = 2131231415;

  public static final int ic_mr_button_connecting_11_dark = 2131231416;

  public static final int ic_mr_button_connecting_11_light = 2131231417;

  public static final int ic_mr_button_connecting_12_dark = 2131231418;

  public static final int ic_mr_button_connecting_12_light = 2131231419;

  public static final int ic_mr_button_connecting_13_dark = 2131231420;

  public static final int ic_mr_button_connecting_13_light = 2131231421;

  public static final int ic_mr_button_connecting_14_dark = 2131231422;

  public static final int ic_mr_button_connecting_14_light = 2131231423;

  public static final int ic_mr_button_connecting_15_dark = 2131231424;

  public static final int ic_mr_button_connecting_15_light = 2131231425;

  public static final int ic_mr_button_connecting_16_dark = 2131231426;

  public static final int ic_mr_button_connecting_16_light = 2131231427;

  public static final int ic_mr_button_connecting_17_dark = 2131231428;

  public static final int ic_mr_button_connecting_17_light = 2131231429;

  public static final int ic_mr_button_connecting_18_dark = 2131231430;

  public static final int ic_mr_button_connecting_18_light = 2131231431;

  public static final int ic_mr_button_connecting_19_dark = 2131231432;

  public static final int ic_mr_button_connecting_19_light = 2131231433;

  public static final int ic_mr_button_connecting_20_dark = 2131231434;

  public static final int ic_mr_button_connecting_20_light = 2131231435;

  public static final int ic_mr_button_connecting_21_dark = 2131231436;

  public static final int ic_mr_button_connecting_21_light = 2131231437;

  public static final int ic_mr_button_connecting_22_dark = 2131231438;

  public static final int ic_mr_button_connecting_22_light = 2131231439;

  public static final int ic_mr_button_connecting_23_dark = 2131231440;

  public static final int ic_mr_button_connecting_23_light = 2131231441;

  public static final int ic_mr_button_connecting_24_dark = 2131231442;

  public static final int ic_mr_button_connecting_24_light = 2131231443;

  public static final int ic_mr_button_connecting_25_dark = 2131231444;

  public static final int ic_mr_button_connecting_25_light = 2131231445;

  public static final int ic_mr_button_connecting_26_dark = 2131231446;

  public static final int ic_mr_button_connecting_26_light = 2131231447;

  public static final int ic_mr_button_connecting_27_dark = 2131231448;

  public static final int ic_mr_button_connecting_27_light = 2131231449;

  public static final int ic_mr_button_connecting_28_dark = 2131231450;

  public static final int ic_mr_button_connecting_28_light = 2131231451;

  public static final int ic_mr_button_connecting_29_dark = 2131231452;

  public static final int ic_mr_button_connecting_29_light = 2131231453;

  public static final int ic_mr_button_connecting_30_dark = 2131231454;

  public static final int ic_mr_button_connecting_30_light = 2131231455;

  /**
   * The disabled, disconnected and grey entries follow the connecting frames with no gap, from
   * 2131231456 through 2131231460. After that the values jump to 2131231604 for
   * ic_unchecked_checkbox.
   */
  public static final int ic_mr_button_disabled_dark = 2131231456;

  public static final int ic_mr_button_disabled_light = 2131231457;

  public static final int ic_mr_button_disconnected_dark = 2131231458;

  public static final int ic_mr_button_disconnected_light = 2131231459;

  public static final int ic_mr_button_grey = 2131231460;

  public static final int ic_unchecked_checkbox = 2131231604;

  public static final int ic_vol_mute = 2131231606;

  public static final int ic_vol_type_speaker_dark = 2131231607;

  public static final int ic_vol_type_speaker_group_dark = 2131231608;

  public static final int ic_vol_type_speaker_group_light = 2131231609;

  public static final int ic_vol_type_speaker_light = 2131231610;

  public static final int ic_vol_type_tv_dark = 2131231611;

  public static final int ic_vol_type_tv_light = 2131231612;

  public static final int ic_vol_unmute = 2131231613;

  /**
   * The eight mr_button fields run from 2131231651 to 2131231658 with no gaps, with the dark
   * variant before the light one within each pair.
   */
  public static final int mr_button_connected_dark = 2131231651;

  public static final int mr_button_connected_light = 2131231652;

  public static final int mr_button_connecting_dark = 2131231653;

  public static final int mr_button_connecting_light = 2131231654;

  public static final int mr_button_dark = 2131231655;

  public static final int mr_button_dark_static = 2131231656;

  public static final int mr_button_light = 2131231657;

  public static final int mr_button_light_static = 2131231658;

  /**
   * Declared as a blank final, so it must be assigned exactly once in the static block below, or
   * the class will not compile. Because its value is not a constant expression, it cannot serve as
   * a switch case label or an annotation argument, while the fields with inline values can.
   */
  public static final int mr_cast_checkbox;

  public static final int mr_cast_group_seekbar_track = 2131231660;

  /**
   * Blank final like mr_cast_checkbox, and under the same limits: its value is set only in the
   * static block, readers fetch it at run time, and it cannot be used where Java requires a
   * constant expression.
   */
  public static final int mr_cast_mute_button;

  public static final int mr_cast_route_seekbar_track = 2131231662;

  public static final int mr_cast_stop = 2131231663;

  public static final int mr_cast_thumb = 2131231664;

  public static final int mr_dialog_close_dark = 2131231665;

  public static final int mr_dialog_close_light = 2131231666;

  public static final int mr_dialog_material_background_dark = 2131231667;

  public static final int mr_dialog_material_background_light = 2131231668;

  /**
   * Blank final, assigned in the static block. Its value, 2131231669, still fits the ascending
   * order between mr_dialog_material_background_light (2131231668) and mr_media_pause_dark
   * (2131231671).
   */
  public static final int mr_group_collapse;

  /**
   * Blank final, assigned 2131231670 in the static block, which is one above mr_group_collapse and
   * one below mr_media_pause_dark.
   */
  public static final int mr_group_expand;

  public static final int mr_media_pause_dark = 2131231671;

  public static final int mr_media_pause_light = 2131231672;

  public static final int mr_media_play_dark = 2131231673;

  public static final int mr_media_play_light = 2131231674;

  public static final int mr_media_stop_dark = 2131231675;

  public static final int mr_media_stop_light = 2131231676;

  public static final int mr_vol_type_audiotrack_dark = 2131231677;

  public static final int mr_vol_type_audiotrack_light = 2131231678;

  /**
   * The notification fields run from 2131231689 to 2131231698 with no gaps. The next one,
   * notification_tile_bg, is 2131231701, so 2131231699 and 2131231700 belong to no field here.
   */
  public static final int notification_action_background = 2131231689;

  public static final int notification_bg = 2131231690;

  public static final int notification_bg_low = 2131231691;

  public static final int notification_bg_low_normal = 2131231692;

  public static final int notification_bg_low_pressed = 2131231693;

  public static final int notification_bg_normal = 2131231694;

  public static final int notification_bg_normal_pressed = 2131231695;

  public static final int notification_icon_background = 2131231696;

  public static final int notification_template_icon_bg = 2131231697;

  public static final int notification_template_icon_low_bg = 2131231698;

  /**
   * 2131231701, three above notification_template_icon_low_bg (2131231698). The values keep rising
   * even where the names do not sort the same way.
   */
  public static final int notification_tile_bg = 2131231701;

  public static final int notify_panel_notification_icon_bg = 2131231702;

  /**
   * The two tooltip fields hold the highest values in the class, 2131231778 and 2131231779, so a
   * new drawable with a larger identifier belongs after them.
   */
  public static final int tooltip_frame_dark = 2131231778;

  public static final int tooltip_frame_light = 2131231779;

  static {
    // The JVM runs this block once, when the class is initialized, which happens before any code
    // can read these four fields. It fills them in declaration order. 2131231659 falls between
    // mr_button_light_static (2131231658) and mr_cast_group_seekbar_track (2131231660), so the
    // table stays sorted.
    mr_cast_checkbox = 2131231659;
    // 2131231661 sits between mr_cast_group_seekbar_track (2131231660) and
    // mr_cast_route_seekbar_track (2131231662). Writing the value at the field declaration instead
    // would turn it into a compile-time constant, and readers would then copy the value in when
    // they are compiled.
    mr_cast_mute_button = 2131231661;
    // Assigned here rather than inline, so classes that read mr_group_collapse see whatever value
    // this class holds at run time, with nothing copied into them by the compiler.
    mr_group_collapse = 2131231669;
    // The last assignment in the block. Removing any of these four lines leaves its blank final
    // field unassigned, and the class then fails to compile.
    mr_group_expand = 2131231670;
  }
}
