/*
 * Maps several hundred names to fixed int values, each a public static final field of one final
 * class, so other code can refer to a value by name instead of by its number. There are no methods
 * and no mutable state. Each field is a compile-time constant, so the Java compiler copies its
 * value into every caller; editing a value here reaches a caller only after that caller is
 * recompiled too. Declarations run in ASCII order of their names, and the values rise with them
 * from 0x7f08009a to 0x7f080439, with gaps between some neighbours.
 */
package unnamed;

/**
 * Every field is a constant expression of type int, so each can be a case label in a switch or an
 * annotation element value. Such a switch compiles only while the values it lists stay distinct,
 * and the strictly rising values keep every value here distinct. Every value's top byte is 0x7f,
 * which leaves the sign bit clear, so each constant is a positive int.
 */
public final class DrawableResources2 {
  /**
   * The first block, through abc_vector_test, holds 86 names on consecutive values 0x7f08009a to
   * 0x7f0800ef: 0xef minus 0x9a is 0x55, or 85, plus one for the first entry. No value inside this
   * range is free, so placing a new name here in sorted order would mean shifting every later
   * value.
   */
  public static final int abc_ab_share_pack_mtrl_alpha=
    0x7f08009a;

  public static final int abc_action_bar_item_background_material=
    0x7f08009b;

  public static final int abc_btn_borderless_material=
    0x7f08009c;

  public static final int abc_btn_check_material=
    0x7f08009d;

  public static final int abc_btn_check_material_anim=
    0x7f08009e;

  /**
   * The suffixes 000 and 015 on this pair are not offsets. The two values, 0x7f08009f and
   * 0x7f0800a0, differ by one, so adding the suffix difference of 15 to the first value gives
   * 0x7f0800ae, which is abc_edit_text_material, not the second constant of the pair.
   */
  public static final int abc_btn_check_to_on_mtrl_000=
    0x7f08009f;

  public static final int abc_btn_check_to_on_mtrl_015=
    0x7f0800a0;

  public static final int abc_btn_colored_material=
    0x7f0800a1;

  public static final int abc_btn_default_mtrl_shape=
    0x7f0800a2;

  public static final int abc_btn_radio_material=
    0x7f0800a3;

  public static final int abc_btn_radio_material_anim=
    0x7f0800a4;

  public static final int abc_btn_radio_to_on_mtrl_000=
    0x7f0800a5;

  public static final int abc_btn_radio_to_on_mtrl_015=
    0x7f0800a6;

  /**
   * As with the check pair above, the suffixes 00001 and 00012 say nothing about the values:
   * 0x7f0800a7 and 0x7f0800a8 are adjacent, while the suffixes differ by 11.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001=
    0x7f0800a7;

  public static final int abc_btn_switch_to_on_mtrl_00012=
    0x7f0800a8;

  public static final int abc_cab_background_internal_bg=
    0x7f0800a9;

  public static final int abc_cab_background_top_material=
    0x7f0800aa;

  public static final int abc_cab_background_top_mtrl_alpha=
    0x7f0800ab;

  public static final int abc_control_background_material=
    0x7f0800ac;

  public static final int abc_dialog_material_background=
    0x7f0800ad;

  public static final int abc_edit_text_material=
    0x7f0800ae;

  public static final int abc_ic_ab_back_material=
    0x7f0800af;

  public static final int abc_ic_arrow_drop_right_black_24dp=
    0x7f0800b0;

  public static final int abc_ic_clear_material=
    0x7f0800b1;

  public static final int abc_ic_commit_search_api_mtrl_alpha=
    0x7f0800b2;

  public static final int abc_ic_go_search_api_material=
    0x7f0800b3;

  public static final int abc_ic_menu_copy_mtrl_am_alpha=
    0x7f0800b4;

  public static final int abc_ic_menu_cut_mtrl_alpha=
    0x7f0800b5;

  public static final int abc_ic_menu_overflow_material=
    0x7f0800b6;

  public static final int abc_ic_menu_paste_mtrl_am_alpha=
    0x7f0800b7;

  public static final int abc_ic_menu_selectall_mtrl_alpha=
    0x7f0800b8;

  public static final int abc_ic_menu_share_mtrl_alpha=
    0x7f0800b9;

  public static final int abc_ic_search_api_material=
    0x7f0800ba;

  public static final int abc_ic_star_black_16dp=
    0x7f0800bb;

  public static final int abc_ic_star_black_36dp=
    0x7f0800bc;

  public static final int abc_ic_star_black_48dp=
    0x7f0800bd;

  public static final int abc_ic_star_half_black_16dp=
    0x7f0800be;

  public static final int abc_ic_star_half_black_36dp=
    0x7f0800bf;

  public static final int abc_ic_star_half_black_48dp=
    0x7f0800c0;

  public static final int abc_ic_voice_search_api_material=
    0x7f0800c1;

  public static final int abc_item_background_holo_dark=
    0x7f0800c2;

  public static final int abc_item_background_holo_light=
    0x7f0800c3;

  public static final int abc_list_divider_material=
    0x7f0800c4;

  public static final int abc_list_divider_mtrl_alpha=
    0x7f0800c5;

  public static final int abc_list_focused_holo=
    0x7f0800c6;

  public static final int abc_list_longpressed_holo=
    0x7f0800c7;

  public static final int abc_list_pressed_holo_dark=
    0x7f0800c8;

  public static final int abc_list_pressed_holo_light=
    0x7f0800c9;

  public static final int abc_list_selector_background_transition_holo_dark=
    0x7f0800ca;

  public static final int abc_list_selector_background_transition_holo_light=
    0x7f0800cb;

  public static final int abc_list_selector_disabled_holo_dark=
    0x7f0800cc;

  public static final int abc_list_selector_disabled_holo_light=
    0x7f0800cd;

  public static final int abc_list_selector_holo_dark=
    0x7f0800ce;

  public static final int abc_list_selector_holo_light=
    0x7f0800cf;

  public static final int abc_menu_hardkey_panel_mtrl_mult=
    0x7f0800d0;

  public static final int abc_popup_background_mtrl_mult=
    0x7f0800d1;

  public static final int abc_ratingbar_indicator_material=
    0x7f0800d2;

  public static final int abc_ratingbar_material=
    0x7f0800d3;

  public static final int abc_ratingbar_small_material=
    0x7f0800d4;

  public static final int abc_scrubber_control_off_mtrl_alpha=
    0x7f0800d5;

  /**
   * This pair follows the same rule: suffixes 000 and 005, values 0x7f0800d6 and 0x7f0800d7, one
   * apart.
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_000=
    0x7f0800d6;

  public static final int abc_scrubber_control_to_pressed_mtrl_005=
    0x7f0800d7;

  public static final int abc_scrubber_primary_mtrl_alpha=
    0x7f0800d8;

  public static final int abc_scrubber_track_mtrl_alpha=
    0x7f0800d9;

  public static final int abc_seekbar_thumb_material=
    0x7f0800da;

  public static final int abc_seekbar_tick_mark_material=
    0x7f0800db;

  public static final int abc_seekbar_track_material=
    0x7f0800dc;

  public static final int abc_spinner_mtrl_am_alpha=
    0x7f0800dd;

  public static final int abc_spinner_textfield_background_material=
    0x7f0800de;

  public static final int abc_switch_thumb_material=
    0x7f0800df;

  public static final int abc_switch_track_mtrl_alpha=
    0x7f0800e0;

  public static final int abc_tab_indicator_material=
    0x7f0800e1;

  public static final int abc_tab_indicator_mtrl_alpha=
    0x7f0800e2;

  public static final int abc_text_cursor_material=
    0x7f0800e3;

  public static final int abc_text_select_handle_left_mtrl_dark=
    0x7f0800e4;

  public static final int abc_text_select_handle_left_mtrl_light=
    0x7f0800e5;

  public static final int abc_text_select_handle_middle_mtrl_dark=
    0x7f0800e6;

  public static final int abc_text_select_handle_middle_mtrl_light=
    0x7f0800e7;

  public static final int abc_text_select_handle_right_mtrl_dark=
    0x7f0800e8;

  public static final int abc_text_select_handle_right_mtrl_light=
    0x7f0800e9;

  public static final int abc_textfield_activated_mtrl_alpha=
    0x7f0800ea;

  public static final int abc_textfield_default_mtrl_alpha=
    0x7f0800eb;

  public static final int abc_textfield_search_activated_mtrl_alpha=
    0x7f0800ec;

  public static final int abc_textfield_search_default_mtrl_alpha=
    0x7f0800ed;

  public static final int abc_textfield_search_material=
    0x7f0800ee;

  public static final int abc_vector_test=
    0x7f0800ef;

  /**
   * The values carry on without a break across the change of name prefix. 0x7f0800ef, the last
   * value in the first block, is followed directly by 0x7f0800f0 here.
   */
  public static final int actionbar_bg=
    0x7f0800f0;

  public static final int actionbar_bg_gradient_light=
    0x7f0800f1;

  public static final int album_art_placeholder=
    0x7f0800f2;

  public static final int album_art_placeholder_large=
    0x7f0800f3;

  /**
   * The value jumps from 0x7f0800f3 to 0x7f0800f5, so no constant in this class has 0x7f0800f4.
   * Code must not assume that neighbouring names hold consecutive values.
   */
  public static final int avd_hide_password=
    0x7f0800f5;

  public static final int avd_show_password=
    0x7f0800f6;

  /**
   * Three values, 0x7f0800f7 through 0x7f0800f9, fall between the previous constant and this one,
   * and no field here has any of them.
   */
  public static final int battery_warning_illus=
    0x7f0800fa;

  /**
   * The eight btn_ constants take the consecutive values 0x7f0800fb through 0x7f080102. Sorting
   * places each checkbox or radio state next to its matching animation name, so in each group of
   * four the order comes from the names alone.
   */
  public static final int btn_checkbox_checked_mtrl=
    0x7f0800fb;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation=
    0x7f0800fc;

  public static final int btn_checkbox_unchecked_mtrl=
    0x7f0800fd;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation=
    0x7f0800fe;

  public static final int btn_radio_off_mtrl=
    0x7f0800ff;

  public static final int btn_radio_off_to_on_mtrl_animation=
    0x7f080100;

  public static final int btn_radio_on_mtrl=
    0x7f080101;

  public static final int btn_radio_on_to_off_mtrl_animation=
    0x7f080102;

  /**
   * ASCII puts digits before the underscore ('1' is 0x31, '_' is 0x5f). That is why buffering1 and
   * buffering2 come before buffering_inverted, and why buffering_inverted gets the largest of the
   * four values, 0x7f080106.
   */
  public static final int buffering=
    0x7f080103;

  public static final int buffering1=
    0x7f080104;

  public static final int buffering2=
    0x7f080105;

  public static final int buffering_inverted=
    0x7f080106;

  /**
   * The cast_ prefix covers 65 constants on consecutive values 0x7f080107 to 0x7f080147: 0x147
   * minus 0x107 is 0x40, or 64, plus one. The four cast_abc_ scrubber names here sit on 0x7f080107
   * to 0x7f08010a, away from their abc_scrubber_ namesakes at 0x7f0800d5 to 0x7f0800d8, because
   * the prefix alone sets their place in the order.
   */
  public static final int cast_abc_scrubber_control_off_mtrl_alpha=
    0x7f080107;

  public static final int cast_abc_scrubber_control_to_pressed_mtrl_000=
    0x7f080108;

  public static final int cast_abc_scrubber_control_to_pressed_mtrl_005=
    0x7f080109;

  public static final int cast_abc_scrubber_primary_mtrl_alpha=
    0x7f08010a;

  public static final int cast_album_art_placeholder=
    0x7f08010b;

  public static final int cast_album_art_placeholder_large=
    0x7f08010c;

  public static final int cast_expanded_controller_actionbar_bg_gradient_light=
    0x7f08010d;

  public static final int cast_expanded_controller_bg_gradient_light=
    0x7f08010e;

  public static final int cast_expanded_controller_live_indicator_drawable=
    0x7f08010f;

  public static final int cast_expanded_controller_seekbar_thumb=
    0x7f080110;

  public static final int cast_expanded_controller_seekbar_track=
    0x7f080111;

  /**
   * The expanded and mini controller icon sets do not line up by a fixed offset. The expanded set
   * has nine names from 0x7f080112 to 0x7f08011a. The mini set has thirteen, from 0x7f08011b to
   * 0x7f080127, and its _large variants slot in after their base names.
   */
  public static final int cast_ic_expanded_controller_closed_caption=
    0x7f080112;

  public static final int cast_ic_expanded_controller_forward30=
    0x7f080113;

  public static final int cast_ic_expanded_controller_mute=
    0x7f080114;

  public static final int cast_ic_expanded_controller_pause=
    0x7f080115;

  public static final int cast_ic_expanded_controller_play=
    0x7f080116;

  public static final int cast_ic_expanded_controller_rewind30=
    0x7f080117;

  public static final int cast_ic_expanded_controller_skip_next=
    0x7f080118;

  public static final int cast_ic_expanded_controller_skip_previous=
    0x7f080119;

  public static final int cast_ic_expanded_controller_stop=
    0x7f08011a;

  public static final int cast_ic_mini_controller_closed_caption=
    0x7f08011b;

  public static final int cast_ic_mini_controller_forward30=
    0x7f08011c;

  public static final int cast_ic_mini_controller_mute=
    0x7f08011d;

  public static final int cast_ic_mini_controller_pause=
    0x7f08011e;

  /**
   * Each _large name directly follows its base name because it extends that name. Here pause is
   * 0x7f08011e, pause_large 0x7f08011f, play 0x7f080120 and play_large 0x7f080121.
   */
  public static final int cast_ic_mini_controller_pause_large=
    0x7f08011f;

  public static final int cast_ic_mini_controller_play=
    0x7f080120;

  public static final int cast_ic_mini_controller_play_large=
    0x7f080121;

  public static final int cast_ic_mini_controller_rewind30=
    0x7f080122;

  public static final int cast_ic_mini_controller_skip_next=
    0x7f080123;

  public static final int cast_ic_mini_controller_skip_prev=
    0x7f080124;

  public static final int cast_ic_mini_controller_stop=
    0x7f080125;

  public static final int cast_ic_mini_controller_stop_large=
    0x7f080126;

  /**
   * Only for these three names does the suffix match an offset: value = 0x7f080127 + n for n from
   * 0 to 2, so n = 2 gives 0x7f080129. The next name, cast_ic_notification_connecting, continues
   * at 0x7f08012a because of where it sorts, not because of any index.
   */
  public static final int cast_ic_notification_0=
    0x7f080127;

  public static final int cast_ic_notification_1=
    0x7f080128;

  public static final int cast_ic_notification_2=
    0x7f080129;

  public static final int cast_ic_notification_connecting=
    0x7f08012a;

  public static final int cast_ic_notification_disconnect=
    0x7f08012b;

  /**
   * A bare name sorts before names that extend it. So cast_ic_notification_forward takes
   * 0x7f08012c, ahead of forward10 at 0x7f08012d and forward30 at 0x7f08012e. The rewind trio
   * follows the same pattern at 0x7f080132 to 0x7f080134.
   */
  public static final int cast_ic_notification_forward=
    0x7f08012c;

  public static final int cast_ic_notification_forward10=
    0x7f08012d;

  public static final int cast_ic_notification_forward30=
    0x7f08012e;

  public static final int cast_ic_notification_on=
    0x7f08012f;

  public static final int cast_ic_notification_pause=
    0x7f080130;

  public static final int cast_ic_notification_play=
    0x7f080131;

  public static final int cast_ic_notification_rewind=
    0x7f080132;

  public static final int cast_ic_notification_rewind10=
    0x7f080133;

  public static final int cast_ic_notification_rewind30=
    0x7f080134;

  public static final int cast_ic_notification_skip_next=
    0x7f080135;

  public static final int cast_ic_notification_skip_prev=
    0x7f080136;

  public static final int cast_ic_notification_small_icon=
    0x7f080137;

  public static final int cast_ic_notification_stop_live_stream=
    0x7f080138;

  public static final int cast_ic_stop_circle_filled_grey600=
    0x7f080139;

  public static final int cast_ic_stop_circle_filled_white=
    0x7f08013a;

  public static final int cast_icon=
    0x7f08013b;

  /**
   * The three numbered mono_dark icons follow value = 0x7f08013c + n for n from 0 to 2. The
   * unnumbered cast_icon_mono_dark sorts later, at 0x7f080141, because 'm' comes after 'a' and 'd'
   * in ASCII.
   */
  public static final int cast_icon_0_mono_dark=
    0x7f08013c;

  public static final int cast_icon_1_mono_dark=
    0x7f08013d;

  public static final int cast_icon_2_mono_dark=
    0x7f08013e;

  public static final int cast_icon_animation=
    0x7f08013f;

  public static final int cast_icon_disabled_mono_dark=
    0x7f080140;

  public static final int cast_icon_mono_dark=
    0x7f080141;

  public static final int cast_icon_off_mono_dark=
    0x7f080142;

  public static final int cast_mini_controller_gradient_light=
    0x7f080143;

  public static final int cast_mini_controller_progress_drawable=
    0x7f080144;

  public static final int cast_player_bg_gradient_light=
    0x7f080145;

  public static final int cast_skip_ad_label_border=
    0x7f080146;

  public static final int cast_tooltip_background=
    0x7f080147;

  public static final int cc=
    0x7f080148;

  /**
   * The value jumps from 0x7f080148 to 0x7f08014c, so no field here has 0x7f080149, 0x7f08014a or
   * 0x7f08014b.
   */
  public static final int circle_background_blue=
    0x7f08014c;

  public static final int circle_background_grey_50=
    0x7f08014d;

  public static final int circle_background_light_gray=
    0x7f08014e;

  public static final int circle_background_white=
    0x7f08014f;

  /**
   * circle_background_white_12_percent extends circle_background_white, so it sorts directly after
   * it and takes the next value, 0x7f080150.
   */
  public static final int circle_background_white_12_percent=
    0x7f080150;

  /**
   * The common_ prefix spans 19 consecutive values, 0x7f080151 to 0x7f080163.
   */
  public static final int common_full_open_on_phone=
    0x7f080151;

  /**
   * The names from here to the end of the common_ prefix come in groups of four: a base name, then
   * its focused, normal and normal_background variants, in that sorted order, on four consecutive
   * values. A disabled name sits between the dark and light groups and takes one value. That gives
   * 4+1+4+4+1+4 = 18 values, from 0x7f080152 to 0x7f080163.
   */
  public static final int common_google_signin_btn_icon_dark=
    0x7f080152;

  public static final int common_google_signin_btn_icon_dark_focused=
    0x7f080153;

  public static final int common_google_signin_btn_icon_dark_normal=
    0x7f080154;

  public static final int common_google_signin_btn_icon_dark_normal_background=
    0x7f080155;

  public static final int common_google_signin_btn_icon_disabled=
    0x7f080156;

  public static final int common_google_signin_btn_icon_light=
    0x7f080157;

  public static final int common_google_signin_btn_icon_light_focused=
    0x7f080158;

  public static final int common_google_signin_btn_icon_light_normal=
    0x7f080159;

  public static final int common_google_signin_btn_icon_light_normal_background=
    0x7f08015a;

  public static final int common_google_signin_btn_text_dark=
    0x7f08015b;

  public static final int common_google_signin_btn_text_dark_focused=
    0x7f08015c;

  public static final int common_google_signin_btn_text_dark_normal=
    0x7f08015d;

  public static final int common_google_signin_btn_text_dark_normal_background=
    0x7f08015e;

  public static final int common_google_signin_btn_text_disabled=
    0x7f08015f;

  public static final int common_google_signin_btn_text_light=
    0x7f080160;

  public static final int common_google_signin_btn_text_light_focused=
    0x7f080161;

  public static final int common_google_signin_btn_text_light_normal=
    0x7f080162;

  public static final int common_google_signin_btn_text_light_normal_background=
    0x7f080163;

  /**
   * The value skips 0x7f080164 and 0x7f080165, so it rises by three from the last common_
   * constant.
   */
  public static final int default_video=
    0x7f080166;

  /**
   * The six design_ constants hold 0x7f080167 through 0x7f08016c with no gap. The two visibility
   * names and the password name sort together by their shared prefix.
   */
  public static final int design_bottom_navigation_item_background=
    0x7f080167;

  public static final int design_fab_background=
    0x7f080168;

  public static final int design_ic_visibility=
    0x7f080169;

  public static final int design_ic_visibility_off=
    0x7f08016a;

  public static final int design_password_eye=
    0x7f08016b;

  public static final int design_snackbar_background=
    0x7f08016c;

  /**
   * Three values, 0x7f08016d through 0x7f08016f, are not taken by any field here. The exo_ prefix
   * then covers 29 consecutive values, 0x7f080170 to 0x7f08018c.
   */
  public static final int exo_controls_fastforward=
    0x7f080170;

  public static final int exo_controls_fullscreen_enter=
    0x7f080171;

  public static final int exo_controls_fullscreen_exit=
    0x7f080172;

  public static final int exo_controls_next=
    0x7f080173;

  public static final int exo_controls_pause=
    0x7f080174;

  public static final int exo_controls_play=
    0x7f080175;

  public static final int exo_controls_previous=
    0x7f080176;

  /**
   * The repeat_ names sort alphabetically as all, off, one. Their values, 0x7f080177 to
   * 0x7f080179, follow that order, not any order of repeat modes.
   */
  public static final int exo_controls_repeat_all=
    0x7f080177;

  public static final int exo_controls_repeat_off=
    0x7f080178;

  public static final int exo_controls_repeat_one=
    0x7f080179;

  public static final int exo_controls_rewind=
    0x7f08017a;

  public static final int exo_controls_shuffle=
    0x7f08017b;

  public static final int exo_edit_mode_logo=
    0x7f08017c;

  /**
   * The eight exo_icon_ names hold 0x7f08017d to 0x7f080184. The eight exo_notification_ names
   * after them hold 0x7f080185 to 0x7f08018c. Their name sets differ, so no single offset maps one
   * set onto the other.
   */
  public static final int exo_icon_fastforward=
    0x7f08017d;

  public static final int exo_icon_next=
    0x7f08017e;

  public static final int exo_icon_pause=
    0x7f08017f;

  public static final int exo_icon_play=
    0x7f080180;

  public static final int exo_icon_previous=
    0x7f080181;

  public static final int exo_icon_rewind=
    0x7f080182;

  public static final int exo_icon_stop=
    0x7f080183;

  public static final int exo_icon_vr=
    0x7f080184;

  public static final int exo_notification_fastforward=
    0x7f080185;

  public static final int exo_notification_next=
    0x7f080186;

  public static final int exo_notification_pause=
    0x7f080187;

  public static final int exo_notification_play=
    0x7f080188;

  public static final int exo_notification_previous=
    0x7f080189;

  public static final int exo_notification_rewind=
    0x7f08018a;

  public static final int exo_notification_small_icon=
    0x7f08018b;

  public static final int exo_notification_stop=
    0x7f08018c;

  /**
   * These two names differ only in one word and take the consecutive values 0x7f08018d and
   * 0x7f08018e.
   */
  public static final int googleg_disabled_color_18=
    0x7f08018d;

  public static final int googleg_standard_color_18=
    0x7f08018e;

  public static final int gradient_buttons_background=
    0x7f08018f;

  public static final int gray_circle=
    0x7f080190;

  /**
   * The value skips 0x7f080191. This is the first ic_ name, and the ic_ prefix runs to 0x7f08038d
   * with several gaps.
   */
  public static final int ic_add_black_24dp=
    0x7f080192;

  /**
   * The value jumps from 0x7f080192 to 0x7f080196, so 0x7f080193 to 0x7f080195 belong to no field
   * in this class.
   */
  public static final int ic_apple=
    0x7f080196;

  public static final int ic_archive_black_24dp=
    0x7f080197;

  public static final int ic_arrow_back_black_24dp=
    0x7f080198;

  /**
   * 0x7f080199 and 0x7f08019a fall between the previous constant and this one, and no field here
   * has them.
   */
  public static final int ic_audiotrack_dark=
    0x7f08019b;

  public static final int ic_audiotrack_light=
    0x7f08019c;

  /**
   * The ic_av_ names hold 18 consecutive values, 0x7f08019d to 0x7f0801ae. Pause and play each
   * have the same six suffixes in the same order, so each play value equals its pause value plus
   * 6. For example, pause_over_video 0x7f0801a1 plus 6 is 0x7f0801a7, play_over_video. Stop has no
   * over_video names, so that offset does not extend to stop.
   */
  public static final int ic_av_close_sm_dark=
    0x7f08019d;

  public static final int ic_av_pause=
    0x7f08019e;

  public static final int ic_av_pause_dark=
    0x7f08019f;

  public static final int ic_av_pause_light=
    0x7f0801a0;

  public static final int ic_av_pause_over_video=
    0x7f0801a1;

  public static final int ic_av_pause_over_video_large=
    0x7f0801a2;

  public static final int ic_av_pause_sm_dark=
    0x7f0801a3;

  public static final int ic_av_play=
    0x7f0801a4;

  public static final int ic_av_play_dark=
    0x7f0801a5;

  public static final int ic_av_play_light=
    0x7f0801a6;

  public static final int ic_av_play_over_video=
    0x7f0801a7;

  public static final int ic_av_play_over_video_large=
    0x7f0801a8;

  public static final int ic_av_play_sm_dark=
    0x7f0801a9;

  public static final int ic_av_stop=
    0x7f0801aa;

  public static final int ic_av_stop_dark=
    0x7f0801ab;

  public static final int ic_av_stop_light=
    0x7f0801ac;

  public static final int ic_av_stop_sm_dark=
    0x7f0801ad;

  public static final int ic_av_stop_sm_light=
    0x7f0801ae;

  /**
   * ic_av_timer sorts after every ic_av_stop name because 't' follows 's', so it takes 0x7f0801af,
   * the value right after stop_sm_light.
   */
  public static final int ic_av_timer_black_24dp=
    0x7f0801af;

  public static final int ic_back_material=
    0x7f0801b0;

  public static final int ic_backward_40dp=
    0x7f0801b1;

  /**
   * The value jumps from 0x7f0801b1 to 0x7f0801b4, skipping 0x7f0801b2 and 0x7f0801b3.
   */
  public static final int ic_bookmark_24px=
    0x7f0801b4;

  /**
   * Three values, 0x7f0801b5 to 0x7f0801b7, fall before this one and belong to no field here.
   */
  public static final int ic_browser_close_40dp=
    0x7f0801b8;

  /**
   * 0x7f0801b9 is skipped here.
   */
  public static final int ic_calendar_black_24dp=
    0x7f0801ba;

  /**
   * After skipping 0x7f0801bb, the numbered names follow value = 0x7f0801bc + n for n from 0 to 2.
   * The unnumbered ic_cast_24dp sorts after them, because '_' follows the digits in ASCII, and
   * takes 0x7f0801bf.
   */
  public static final int ic_cast0_24dp=
    0x7f0801bc;

  public static final int ic_cast1_24dp=
    0x7f0801bd;

  public static final int ic_cast2_24dp=
    0x7f0801be;

  public static final int ic_cast_24dp=
    0x7f0801bf;

  /**
   * 0x7f0801c0 is skipped, so ic_cast_black_32dp is not adjacent to ic_cast_24dp.
   */
  public static final int ic_cast_black_32dp=
    0x7f0801c1;

  public static final int ic_cast_connected_24dp=
    0x7f0801c2;

  /**
   * ic_checked_checkbox sorts before ic_checkmark_in_cicle because 'e' precedes 'm' after the
   * shared "check". Their values are 0x7f0801c3 and 0x7f0801c4.
   */
  public static final int ic_checked_checkbox=
    0x7f0801c3;

  public static final int ic_checkmark_in_cicle=
    0x7f0801c4;

  /**
   * The value skips 0x7f0801c5 and 0x7f0801c6. The four ic_clear_ names then hold 0x7f0801c7 to
   * 0x7f0801ca, black before white and 24dp before 48dp within each colour.
   */
  public static final int ic_clear_black_24dp=
    0x7f0801c7;

  public static final int ic_clear_black_48dp=
    0x7f0801c8;

  public static final int ic_clear_white_24dp=
    0x7f0801c9;

  public static final int ic_clear_white_48dp=
    0x7f0801ca;

  /**
   * 0x7f0801cb and 0x7f0801cc are not taken by any field here.
   */
  public static final int ic_close_24px=
    0x7f0801cd;

  /**
   * After skipping 0x7f0801ce, the closed-caption names run without a break to 0x7f0801da. Each
   * colour's bare name, where one exists, comes first, and its 24dp, 36dp and 48dp variants follow
   * in that order because "24" < "36" < "48" in ASCII.
   */
  public static final int ic_closed_caption_blue=
    0x7f0801cf;

  public static final int ic_closed_caption_googblue_24dp=
    0x7f0801d0;

  public static final int ic_closed_caption_googblue_36dp=
    0x7f0801d1;

  public static final int ic_closed_caption_googblue_48dp=
    0x7f0801d2;

  public static final int ic_closed_caption_grey=
    0x7f0801d3;

  public static final int ic_closed_caption_grey600_24dp=
    0x7f0801d4;

  public static final int ic_closed_caption_grey600_36dp=
    0x7f0801d5;

  public static final int ic_closed_caption_grey600_48dp=
    0x7f0801d6;

  public static final int ic_closed_caption_white=
    0x7f0801d7;

  public static final int ic_closed_caption_white_24dp=
    0x7f0801d8;

  public static final int ic_closed_caption_white_36dp=
    0x7f0801d9;

  public static final int ic_closed_caption_white_48dp=
    0x7f0801da;

  /**
   * 0x7f0801db is skipped before this constant.
   */
  public static final int ic_crop_rotate_black_24dp=
    0x7f0801dc;

  /**
   * Three values, 0x7f0801dd to 0x7f0801df, are skipped. The volume muted and on names then hold
   * 0x7f0801e0 and 0x7f0801e1.
   */
  public static final int ic_device_access_volume_muted=
    0x7f0801e0;

  public static final int ic_device_access_volume_on=
    0x7f0801e1;

  public static final int ic_dialog_close_dark=
    0x7f0801e2;

  public static final int ic_dialog_close_light=
    0x7f0801e3;

  /**
   * The value skips 0x7f0801e4 to 0x7f0801e6. The grey drag name precedes the white one, at
   * 0x7f0801e7 and 0x7f0801e8.
   */
  public static final int ic_drag_updown_grey_24dp=
    0x7f0801e7;

  public static final int ic_drag_updown_white_24dp=
    0x7f0801e8;

  public static final int ic_edit_black_24dp=
    0x7f0801e9;

  public static final int ic_email_black_24dp=
    0x7f0801ea;

  public static final int ic_email_white_24dp=
    0x7f0801eb;

  public static final int ic_error_black_24dp=
    0x7f0801ec;

  public static final int ic_error_outline_black_24dp=
    0x7f0801ed;

  /**
   * 0x7f0801ee is skipped here.
   */
  public static final int ic_expand_less_black_24dp=
    0x7f0801ef;

  /**
   * Each fast_ name has three variants, black_24dp, black_24px and white_24dp. "dp" sorts before
   * "px", which puts _24dp ahead of _24px. The rewind values are the forward values plus 3:
   * 0x7f0801f0 + 3 = 0x7f0801f3.
   */
  public static final int ic_fast_forward_black_24dp=
    0x7f0801f0;

  public static final int ic_fast_forward_black_24px=
    0x7f0801f1;

  public static final int ic_fast_forward_white_24dp=
    0x7f0801f2;

  public static final int ic_fast_rewind_black_24dp=
    0x7f0801f3;

  public static final int ic_fast_rewind_black_24px=
    0x7f0801f4;

  public static final int ic_fast_rewind_white_24dp=
    0x7f0801f5;

  /**
   * This is the widest gap in the ic_ range: the value jumps from 0x7f0801f5 to 0x7f080207, so the
   * 17 values 0x7f0801f6 to 0x7f080206 belong to no field in this class.
   */
  public static final int ic_folder_black_24dp=
    0x7f080207;

  /**
   * The four ic_forward_ names hold 0x7f080208 to 0x7f08020b. The suffixes _10, _30, _40dp and
   * _white sort by their first differing character, '1' < '3' < '4' < 'w'.
   */
  public static final int ic_forward_10_white_48dp=
    0x7f080208;

  public static final int ic_forward_30_white_48dp=
    0x7f080209;

  public static final int ic_forward_40dp=
    0x7f08020a;

  public static final int ic_forward_white_48dp=
    0x7f08020b;

  public static final int ic_google_chrome=
    0x7f08020c;

  /**
   * The sixteen collapse frames follow value = 0x7f08020d + n, so n = 15 gives 0x7f08021c. The
   * two-digit zero padding keeps sort order equal to numeric order. Without it, "10" would sort
   * before "2" and the values would no longer rise with the frame number.
   */
  public static final int ic_group_collapse_00=
    0x7f08020d;

  public static final int ic_group_collapse_01=
    0x7f08020e;

  public static final int ic_group_collapse_02=
    0x7f08020f;

  public static final int ic_group_collapse_03=
    0x7f080210;

  public static final int ic_group_collapse_04=
    0x7f080211;

  public static final int ic_group_collapse_05=
    0x7f080212;

  public static final int ic_group_collapse_06=
    0x7f080213;

  public static final int ic_group_collapse_07=
    0x7f080214;

  public static final int ic_group_collapse_08=
    0x7f080215;

  public static final int ic_group_collapse_09=
    0x7f080216;

  public static final int ic_group_collapse_10=
    0x7f080217;

  public static final int ic_group_collapse_11=
    0x7f080218;

  public static final int ic_group_collapse_12=
    0x7f080219;

  public static final int ic_group_collapse_13=
    0x7f08021a;

  public static final int ic_group_collapse_14=
    0x7f08021b;

  public static final int ic_group_collapse_15=
    0x7f08021c;

  /**
   * The sixteen expand frames follow value = 0x7f08021d + n. Each expand_n is its collapse_n plus
   * 0x10: collapse_03 is 0x7f080210, and 0x7f080210 + 0x10 is 0x7f080220, expand_03.
   */
  public static final int ic_group_expand_00=
    0x7f08021d;

  public static final int ic_group_expand_01=
    0x7f08021e;

  public static final int ic_group_expand_02=
    0x7f08021f;

  public static final int ic_group_expand_03=
    0x7f080220;

  public static final int ic_group_expand_04=
    0x7f080221;

  public static final int ic_group_expand_05=
    0x7f080222;

  public static final int ic_group_expand_06=
    0x7f080223;

  public static final int ic_group_expand_07=
    0x7f080224;

  public static final int ic_group_expand_08=
    0x7f080225;

  public static final int ic_group_expand_09=
    0x7f080226;

  public static final int ic_group_expand_10=
    0x7f080227;

  public static final int ic_group_expand_11=
    0x7f080228;

  public static final int ic_group_expand_12=
    0x7f080229;

  public static final int ic_group_expand_13=
    0x7f08022a;

  public static final int ic_group_expand_14=
    0x7f08022b;

  public static final int ic_group_expand_15=
    0x7f08022c;

  public static final int ic_headset_black_24dp=
    0x7f08022d;

  /**
   * The six ic_help_ names hold 0x7f08022e to 0x7f080233. The outline variants sort between black
   * and white because "outline" falls between "black" and "white" after "help_".
   */
  public static final int ic_help_black_24dp=
    0x7f08022e;

  public static final int ic_help_outline_black_24dp=
    0x7f08022f;

  public static final int ic_help_outline_black_36dp=
    0x7f080230;

  public static final int ic_help_outline_white_24dp=
    0x7f080231;

  public static final int ic_help_outline_white_36dp=
    0x7f080232;

  public static final int ic_help_white_24dp=
    0x7f080233;

  /**
   * The value skips 0x7f080234 and 0x7f080235.
   */
  public static final int ic_info_black_24dp=
    0x7f080236;

  /**
   * 0x7f080237 is skipped before this constant.
   */
  public static final int ic_invert_colors_black_24dp=
    0x7f080238;

  /**
   * The four keyboard arrows take 0x7f080239 to 0x7f08023c in the alphabetical order down, left,
   * right, up, not in any order of directions.
   */
  public static final int ic_keyboard_arrow_down_black_24dp=
    0x7f080239;

  public static final int ic_keyboard_arrow_left_black_24dp=
    0x7f08023a;

  public static final int ic_keyboard_arrow_right_black_24dp=
    0x7f08023b;

  public static final int ic_keyboard_arrow_up_black_24dp=
    0x7f08023c;

  public static final int ic_language_24dp=
    0x7f08023d;

  public static final int ic_language_white_24dp=
    0x7f08023e;

  /**
   * 0x7f08023f is skipped, so ic_launcher is not adjacent to the language names.
   */
  public static final int ic_launcher=
    0x7f080240;

  /**
   * The three ic_leak_add_ sizes hold 0x7f080241 to 0x7f080243, ordered 24dp, 32dp, 96dp by their
   * first digits.
   */
  public static final int ic_leak_add_black_24dp=
    0x7f080241;

  public static final int ic_leak_add_black_32dp=
    0x7f080242;

  public static final int ic_leak_add_black_96dp=
    0x7f080243;

  /**
   * 0x7f080244 is skipped. The two ic_live_tv_ sizes then take 0x7f080245 and 0x7f080246.
   */
  public static final int ic_live_tv_black_32dp=
    0x7f080245;

  public static final int ic_live_tv_black_96dp=
    0x7f080246;

  /**
   * Four values, 0x7f080247 to 0x7f08024a, are skipped. The ic_media_ names then run from
   * 0x7f08024b to 0x7f080253, with the route-controller names sorted inside them between play and
   * stop.
   */
  public static final int ic_media_pause_dark=
    0x7f08024b;

  public static final int ic_media_pause_light=
    0x7f08024c;

  public static final int ic_media_play_dark=
    0x7f08024d;

  public static final int ic_media_play_light=
    0x7f08024e;

  public static final int ic_media_route_controller_pause=
    0x7f08024f;

  public static final int ic_media_route_controller_play=
    0x7f080250;

  public static final int ic_media_route_controller_stop=
    0x7f080251;

  public static final int ic_media_stop_dark=
    0x7f080252;

  public static final int ic_media_stop_light=
    0x7f080253;

  public static final int ic_menu_arrow_down_black_24dp=
    0x7f080254;

  public static final int ic_menu_arrow_up_black_24dp=
    0x7f080255;

  /**
   * The ic_mini_ names hold 0x7f080256 to 0x7f08025b. The two upcoming names sort after plain stop
   * because "stop" < "upcoming".
   */
  public static final int ic_mini_buffering=
    0x7f080256;

  public static final int ic_mini_controller_pause=
    0x7f080257;

  public static final int ic_mini_controller_play=
    0x7f080258;

  public static final int ic_mini_controller_stop=
    0x7f080259;

  public static final int ic_mini_controller_upcoming_play=
    0x7f08025a;

  public static final int ic_mini_controller_upcoming_stop=
    0x7f08025b;

  public static final int ic_mood_bad_white_24dp=
    0x7f08025c;

  public static final int ic_mood_white_24dp=
    0x7f08025d;

  /**
   * The value skips 0x7f08025e and 0x7f08025f.
   */
  public static final int ic_movie_24px=
    0x7f080260;

  public static final int ic_movie_black_24dp=
    0x7f080261;

  /**
   * 0x7f080262 is skipped, so the black and white movie names are two values apart.
   */
  public static final int ic_movie_white_24dp=
    0x7f080263;

  /**
   * The connected frames interleave dark and light: dark = 0x7f080264 + 2n and light = dark + 1,
   * for n from 00 to 30. For n = 5 that gives 0x7f08026e and 0x7f08026f. That makes 62 constants
   * ending at 0x7f0802a1.
   */
  public static final int ic_mr_button_connected_00_dark=
    0x7f080264;

  public static final int ic_mr_button_connected_00_light=
    0x7f080265;

  public static final int ic_mr_button_connected_01_dark=
    0x7f080266;

  public static final int ic_mr_button_connected_01_light=
    0x7f080267;

  public static final int ic_mr_button_connected_02_dark=
    0x7f080268;

  public static final int ic_mr_button_connected_02_light=
    0x7f080269;

  public static final int ic_mr_button_connected_03_dark=
    0x7f08026a;

  public static final int ic_mr_button_connected_03_light=
    0x7f08026b;

  public static final int ic_mr_button_connected_04_dark=
    0x7f08026c;

  public static final int ic_mr_button_connected_04_light=
    0x7f08026d;

  public static final int ic_mr_button_connected_05_dark=
    0x7f08026e;

  public static final int ic_mr_button_connected_05_light=
    0x7f08026f;

  public static final int ic_mr_button_connected_06_dark=
    0x7f080270;

  public static final int ic_mr_button_connected_06_light=
    0x7f080271;

  public static final int ic_mr_button_connected_07_dark=
    0x7f080272;

  public static final int ic_mr_button_connected_07_light=
    0x7f080273;

  public static final int ic_mr_button_connected_08_dark=
    0x7f080274;

  public static final int ic_mr_button_connected_08_light=
    0x7f080275;

  public static final int ic_mr_button_connected_09_dark=
    0x7f080276;

  public static final int ic_mr_button_connected_09_light=
    0x7f080277;

  public static final int ic_mr_button_connected_10_dark=
    0x7f080278;

  public static final int ic_mr_button_connected_10_light=
    0x7f080279;

  public static final int ic_mr_button_connected_11_dark=
    0x7f08027a;

  public static final int ic_mr_button_connected_11_light=
    0x7f08027b;

  public static final int ic_mr_button_connected_12_dark=
    0x7f08027c;

  public static final int ic_mr_button_connected_12_light=
    0x7f08027d;

  public static final int ic_mr_button_connected_13_dark=
    0x7f08027e;

  public static final int ic_mr_button_connected_13_light=
    0x7f08027f;

  public static final int ic_mr_button_connected_14_dark=
    0x7f080280;

  public static final int ic_mr_button_connected_14_light=
    0x7f080281;

  public static final int ic_mr_button_connected_15_dark=
    0x7f080282;

  public static final int ic_mr_button_connected_15_light=
    0x7f080283;

  public static final int ic_mr_button_connected_16_dark=
    0x7f080284;

  public static final int ic_mr_button_connected_16_light=
    0x7f080285;

  public static final int ic_mr_button_connected_17_dark=
    0x7f080286;

  public static final int ic_mr_button_connected_17_light=
    0x7f080287;

  public static final int ic_mr_button_connected_18_dark=
    0x7f080288;

  public static final int ic_mr_button_connected_18_light=
    0x7f080289;

  public static final int ic_mr_button_connected_19_dark=
    0x7f08028a;

  public static final int ic_mr_button_connected_19_light=
    0x7f08028b;

  public static final int ic_mr_button_connected_20_dark=
    0x7f08028c;

  public static final int ic_mr_button_connected_20_light=
    0x7f08028d;

  public static final int ic_mr_button_connected_21_dark=
    0x7f08028e;

  public static final int ic_mr_button_connected_21_light=
    0x7f08028f;

  public static final int ic_mr_button_connected_22_dark=
    0x7f080290;

  public static final int ic_mr_button_connected_22_light=
    0x7f080291;

  public static final int ic_mr_button_connected_23_dark=
    0x7f080292;

  public static final int ic_mr_button_connected_23_light=
    0x7f080293;

  public static final int ic_mr_button_connected_24_dark=
    0x7f080294;

  public static final int ic_mr_button_connected_24_light=
    0x7f080295;

  public static final int ic_mr_button_connected_25_dark=
    0x7f080296;

  public static final int ic_mr_button_connected_25_light=
    0x7f080297;

  public static final int ic_mr_button_connected_26_dark=
    0x7f080298;

  public static final int ic_mr_button_connected_26_light=
    0x7f080299;

  public static final int ic_mr_button_connected_27_dark=
    0x7f08029a;

  public static final int ic_mr_button_connected_27_light=
    0x7f08029b;

  public static final int ic_mr_button_connected_28_dark=
    0x7f08029c;

  public static final int ic_mr_button_connected_28_light=
    0x7f08029d;

  public static final int ic_mr_button_connected_29_dark=
    0x7f08029e;

  public static final int ic_mr_button_connected_29_light=
    0x7f08029f;

  public static final int ic_mr_button_connected_30_dark=
    0x7f0802a0;

  public static final int ic_mr_button_connected_30_light=
    0x7f0802a1;

  /**
   * The connecting frames use the same interleave: dark = 0x7f0802a2 + 2n, and n = 30 gives
   * 0x7f0802de, with light at 0x7f0802df. Each connecting value is its connected counterpart plus
   * 0x3e, which is 62: 0x7f080264 + 0x3e = 0x7f0802a2.
   */
  public static final int ic_mr_button_connecting_00_dark=
    0x7f0802a2;

  public static final int ic_mr_button_connecting_00_light=
    0x7f0802a3;

  public static final int ic_mr_button_connecting_01_dark=
    0x7f0802a4;

  public static final int ic_mr_button_connecting_01_light=
    0x7f0802a5;

  public static final int ic_mr_button_connecting_02_dark=
    0x7f0802a6;

  public static final int ic_mr_button_connecting_02_light=
    0x7f0802a7;

  public static final int ic_mr_button_connecting_03_dark=
    0x7f0802a8;

  public static final int ic_mr_button_connecting_03_light=
    0x7f0802a9;

  public static final int ic_mr_button_connecting_04_dark=
    0x7f0802aa;

  public static final int ic_mr_button_connecting_04_light=
    0x7f0802ab;

  public static final int ic_mr_button_connecting_05_dark=
    0x7f0802ac;

  public static final int ic_mr_button_connecting_05_light=
    0x7f0802ad;

  public static final int ic_mr_button_connecting_06_dark=
    0x7f0802ae;

  public static final int ic_mr_button_connecting_06_light=
    0x7f0802af;

  public static final int ic_mr_button_connecting_07_dark=
    0x7f0802b0;

  public static final int ic_mr_button_connecting_07_light=
    0x7f0802b1;

  public static final int ic_mr_button_connecting_08_dark=
    0x7f0802b2;

  public static final int ic_mr_button_connecting_08_light=
    0x7f0802b3;

  public static final int ic_mr_button_connecting_09_dark=
    0x7f0802b4;

  public static final int ic_mr_button_connecting_09_light=
    0x7f0802b5;

  public static final int ic_mr_button_connecting_10_dark=
    0x7f0802b6;

  public static final int ic_mr_button_connecting_10_light=
    0x7f0802b7;

  public static final int ic_mr_button_connecting_11_dark=
    0x7f0802b8;

  public static final int ic_mr_button_connecting_11_light=
    0x7f0802b9;

  public static final int ic_mr_button_connecting_12_dark=
    0x7f0802ba;

  public static final int ic_mr_button_connecting_12_light=
    0x7f0802bb;

  public static final int ic_mr_button_connecting_13_dark=
    0x7f0802bc;

  public static final int ic_mr_button_connecting_13_light=
    0x7f0802bd;

  public static final int ic_mr_button_connecting_14_dark=
    0x7f0802be;

  public static final int ic_mr_button_connecting_14_light=
    0x7f0802bf;

  public static final int ic_mr_button_connecting_15_dark=
    0x7f0802c0;

  public static final int ic_mr_button_connecting_15_light=
    0x7f0802c1;

  public static final int ic_mr_button_connecting_16_dark=
    0x7f0802c2;

  public static final int ic_mr_button_connecting_16_light=
    0x7f0802c3;

  public static final int ic_mr_button_connecting_17_dark=
    0x7f0802c4;

  public static final int ic_mr_button_connecting_17_light=
    0x7f0802c5;

  public static final int ic_mr_button_connecting_18_dark=
    0x7f0802c6;

  public static final int ic_mr_button_connecting_18_light=
    0x7f0802c7;

  public static final int ic_mr_button_connecting_19_dark=
    0x7f0802c8;

  public static final int ic_mr_button_connecting_19_light=
    0x7f0802c9;

  public static final int ic_mr_button_connecting_20_dark=
    0x7f0802ca;

  public static final int ic_mr_button_connecting_20_light=
    0x7f0802cb;

  public static final int ic_mr_button_connecting_21_dark=
    0x7f0802cc;

  public static final int ic_mr_button_connecting_21_light=
    0x7f0802cd;

  public static final int ic_mr_button_connecting_22_dark=
    0x7f0802ce;

  public static final int ic_mr_button_connecting_22_light=
    0x7f0802cf;

  public static final int ic_mr_button_connecting_23_dark=
    0x7f0802d0;

  public static final int ic_mr_button_connecting_23_light=
    0x7f0802d1;

  public static final int ic_mr_button_connecting_24_dark=
    0x7f0802d2;

  public static final int ic_mr_button_connecting_24_light=
    0x7f0802d3;

  public static final int ic_mr_button_connecting_25_dark=
    0x7f0802d4;

  public static final int ic_mr_button_connecting_25_light=
    0x7f0802d5;

  public static final int ic_mr_button_connecting_26_dark=
    0x7f0802d6;

  public static final int ic_mr_button_connecting_26_light=
    0x7f0802d7;

  public static final int ic_mr_button_connecting_27_dark=
    0x7f0802d8;

  public static final int ic_mr_button_connecting_27_light=
    0x7f0802d9;

  public static final int ic_mr_button_connecting_28_dark=
    0x7f0802da;

  public static final int ic_mr_button_connecting_28_light=
    0x7f0802db;

  public static final int ic_mr_button_connecting_29_dark=
    0x7f0802dc;

  public static final int ic_mr_button_connecting_29_light=
    0x7f0802dd;

  public static final int ic_mr_button_connecting_30_dark=
    0x7f0802de;

  public static final int ic_mr_button_connecting_30_light=
    0x7f0802df;

  /**
   * The last five ic_mr_button_ names, disabled, disconnected and grey, continue directly at
   * 0x7f0802e0 to 0x7f0802e4 after the connecting frames.
   */
  public static final int ic_mr_button_disabled_dark=
    0x7f0802e0;

  public static final int ic_mr_button_disabled_light=
    0x7f0802e1;

  public static final int ic_mr_button_disconnected_dark=
    0x7f0802e2;

  public static final int ic_mr_button_disconnected_light=
    0x7f0802e3;

  public static final int ic_mr_button_grey=
    0x7f0802e4;

  /**
   * The four ic_mtrl_ names hold 0x7f0802e5 to 0x7f0802e8.
   */
  public static final int ic_mtrl_checked_circle=
    0x7f0802e5;

  public static final int ic_mtrl_chip_checked_black=
    0x7f0802e6;

  public static final int ic_mtrl_chip_checked_circle=
    0x7f0802e7;

  public static final int ic_mtrl_chip_close_circle=
    0x7f0802e8;

  /**
   * Three values, 0x7f0802e9 to 0x7f0802eb, are skipped here.
   */
  public static final int ic_no_devices=
    0x7f0802ec;

  /**
   * 0x7f0802ed is skipped before this constant.
   */
  public static final int ic_no_subtitles=
    0x7f0802ee;

  /**
   * The ic_notification_ names hold 17 consecutive values, 0x7f0802ef to 0x7f0802ff. Here
   * forward10 and forward30 come before forward_48dp, since '1' and '3' precede '_'. That differs
   * from the cast_ notification names above, where the bare forward was a prefix of the others and
   * came first.
   */
  public static final int ic_notification_disconnect_24dp=
    0x7f0802ef;

  public static final int ic_notification_forward10_48dp=
    0x7f0802f0;

  public static final int ic_notification_forward30_48dp=
    0x7f0802f1;

  public static final int ic_notification_forward_48dp=
    0x7f0802f2;

  public static final int ic_notification_pause_24dp=
    0x7f0802f3;

  public static final int ic_notification_pause_48dp=
    0x7f0802f4;

  public static final int ic_notification_play_24dp=
    0x7f0802f5;

  public static final int ic_notification_play_48dp=
    0x7f0802f6;

  public static final int ic_notification_rewind10_48dp=
    0x7f0802f7;

  public static final int ic_notification_rewind30_48dp=
    0x7f0802f8;

  public static final int ic_notification_rewind_48dp=
    0x7f0802f9;

  public static final int ic_notification_skip_next_48dp=
    0x7f0802fa;

  public static final int ic_notification_skip_next_semi_48dp=
    0x7f0802fb;

  public static final int ic_notification_skip_prev_48dp=
    0x7f0802fc;

  public static final int ic_notification_skip_prev_semi_48dp=
    0x7f0802fd;

  public static final int ic_notification_stop_24dp=
    0x7f0802fe;

  public static final int ic_notification_stop_48dp=
    0x7f0802ff;

  public static final int ic_open_in_browser_40dp=
    0x7f080300;

  /**
   * The value skips 0x7f080301 and 0x7f080302. The ten ic_pause_ names then hold 0x7f080303 to
   * 0x7f080310.
   */
  public static final int ic_pause_black_24dp=
    0x7f080303;

  public static final int ic_pause_black_24dp_vector=
    0x7f080304;

  public static final int ic_pause_black_24px=
    0x7f080305;

  public static final int ic_pause_black_36dp=
    0x7f080306;

  public static final int ic_pause_black_48dp=
    0x7f080307;

  public static final int ic_pause_circle_grey_64dp=
    0x7f080308;

  public static final int ic_pause_circle_grey_80dp=
    0x7f080309;

  public static final int ic_pause_circle_white_64dp=
    0x7f08030a;

  public static final int ic_pause_circle_white_80dp=
    0x7f08030b;

  public static final int ic_pause_grey600_24dp=
    0x7f08030c;

  public static final int ic_pause_grey600_36dp=
    0x7f08030d;

  public static final int ic_pause_grey600_48dp=
    0x7f08030e;

  public static final int ic_pause_white_24dp=
    0x7f08030f;

  public static final int ic_pause_white_48dp=
    0x7f080310;

  public static final int ic_perfect_match=
    0x7f080311;

  public static final int ic_phone_android_black_24dp=
    0x7f080312;

  /**
   * For the first five ic_play_arrow_ names, each value is its ic_pause_ counterpart plus 0x10:
   * pause_black_24dp 0x7f080303 maps to play_arrow_black_24dp 0x7f080313. The relation ends there,
   * because the next pause name is a circle variant while the next play_arrow name is
   * googblue_36dp.
   */
  public static final int ic_play_arrow_black_24dp=
    0x7f080313;

  public static final int ic_play_arrow_black_24dp_vector=
    0x7f080314;

  public static final int ic_play_arrow_black_24px=
    0x7f080315;

  public static final int ic_play_arrow_black_36dp=
    0x7f080316;

  public static final int ic_play_arrow_black_48dp=
    0x7f080317;

  public static final int ic_play_arrow_googblue_36dp=
    0x7f080318;

  public static final int ic_play_arrow_grey600_24dp=
    0x7f080319;

  public static final int ic_play_arrow_grey600_36dp=
    0x7f08031a;

  public static final int ic_play_arrow_grey600_48dp=
    0x7f08031b;

  public static final int ic_play_arrow_white_24dp=
    0x7f08031c;

  public static final int ic_play_arrow_white_36dp=
    0x7f08031d;

  public static final int ic_play_arrow_white_48dp=
    0x7f08031e;

  /**
   * 0x7f08031f is skipped. The ic_play_circle_ names then hold 0x7f080320 to 0x7f080325.
   */
  public static final int ic_play_circle_filled_black_24dp=
    0x7f080320;

  public static final int ic_play_circle_grey_64dp=
    0x7f080321;

  public static final int ic_play_circle_grey_80dp=
    0x7f080322;

  public static final int ic_play_circle_outline_black_48dp=
    0x7f080323;

  public static final int ic_play_circle_white_64dp=
    0x7f080324;

  public static final int ic_play_circle_white_80dp=
    0x7f080325;

  /**
   * ic_playlist_ sorts after every ic_play_ name because '_' (0x5f) precedes 'l' (0x6c).
   */
  public static final int ic_playlist_black_24dp=
    0x7f080326;

  public static final int ic_playlist_grey_24dp=
    0x7f080327;

  /**
   * 0x7f080328 is skipped, so the grey and white playlist names are two values apart.
   */
  public static final int ic_playlist_white_24dp=
    0x7f080329;

  public static final int ic_public_black_24dp=
    0x7f08032a;

  /**
   * Three values, 0x7f08032b to 0x7f08032d, are skipped here.
   */
  public static final int ic_reload_40dp=
    0x7f08032e;

  public static final int ic_remove_black_24dp=
    0x7f08032f;

  /**
   * 0x7f080330 is skipped before this constant.
   */
  public static final int ic_remove_circle_white_24dp=
    0x7f080331;

  /**
   * The ic_repeat_ and ic_replay_ names run without a break from 0x7f080332 to 0x7f08033d.
   * repeat_one sorts between repeat_grey600 and repeat_white because 'o' falls between 'g' and
   * 'w'.
   */
  public static final int ic_repeat_black_24dp=
    0x7f080332;

  public static final int ic_repeat_grey600_36dp=
    0x7f080333;

  public static final int ic_repeat_one_grey600_36dp=
    0x7f080334;

  public static final int ic_repeat_one_white_36dp=
    0x7f080335;

  public static final int ic_repeat_white_36dp=
    0x7f080336;

  public static final int ic_replay_10_white_48dp=
    0x7f080337;

  public static final int ic_replay_30_white_48dp=
    0x7f080338;

  public static final int ic_replay_black_24dp=
    0x7f080339;

  public static final int ic_replay_black_24px=
    0x7f08033a;

  public static final int ic_replay_white_24dp=
    0x7f08033b;

  public static final int ic_replay_white_48dp=
    0x7f08033c;

  public static final int ic_replay_white_64dp=
    0x7f08033d;

  /**
   * 0x7f08033e is skipped here.
   */
  public static final int ic_report_ad_20dp=
    0x7f08033f;

  public static final int ic_report_problem_black_24dp=
    0x7f080340;

  public static final int ic_rotate_90_degrees_ccw_black_24dp=
    0x7f080341;

  public static final int ic_search=
    0x7f080342;

  /**
   * Three values, 0x7f080343 to 0x7f080345, are skipped.
   */
  public static final int ic_settings_black_24dp=
    0x7f080346;

  /**
   * 0x7f080347 is skipped. The two ic_shuffle_ names then take 0x7f080348 and 0x7f080349.
   */
  public static final int ic_shuffle_grey600_36dp=
    0x7f080348;

  public static final int ic_shuffle_white_36dp=
    0x7f080349;

  /**
   * The ic_skip_ names run from 0x7f08034a to 0x7f080358. For the six suffixes that both share,
   * each skip_previous value equals its skip_next value plus 6: black_24dp is 0x7f08034d for next
   * and 0x7f080353 for previous. skip_next_24px has no previous counterpart, so that offset does
   * not hold for it.
   */
  public static final int ic_skip_forward_24dp=
    0x7f08034a;

  public static final int ic_skip_forward_white_24dp=
    0x7f08034b;

  public static final int ic_skip_next_24px=
    0x7f08034c;

  public static final int ic_skip_next_black_24dp=
    0x7f08034d;

  public static final int ic_skip_next_grey300_48dp=
    0x7f08034e;

  public static final int ic_skip_next_grey600_48dp=
    0x7f08034f;

  public static final int ic_skip_next_white_36dp=
    0x7f080350;

  public static final int ic_skip_next_white_48dp=
    0x7f080351;

  public static final int ic_skip_next_white_semi_48dp=
    0x7f080352;

  public static final int ic_skip_previous_black_24dp=
    0x7f080353;

  public static final int ic_skip_previous_grey300_48dp=
    0x7f080354;

  public static final int ic_skip_previous_grey600_48dp=
    0x7f080355;

  public static final int ic_skip_previous_white_36dp=
    0x7f080356;

  public static final int ic_skip_previous_white_48dp=
    0x7f080357;

  public static final int ic_skip_previous_white_semi_48dp=
    0x7f080358;

  /**
   * The value skips 0x7f080359 and 0x7f08035a.
   */
  public static final int ic_speaker_black_32dp=
    0x7f08035b;

  public static final int ic_speaker_group_black_32dp=
    0x7f08035c;

  public static final int ic_speedometer=
    0x7f08035d;

  /**
   * 0x7f08035e and 0x7f08035f are skipped before this constant.
   */
  public static final int ic_star_border_black_24dp=
    0x7f080360;

  /**
   * The four ic_stat_ names take 0x7f080361 to 0x7f080364.
   */
  public static final int ic_stat_action_democast=
    0x7f080361;

  public static final int ic_stat_action_notification=
    0x7f080362;

  public static final int ic_stat_content_remove=
    0x7f080363;

  public static final int ic_stat_notification_icon=
    0x7f080364;

  /**
   * The ten ic_stop_ names hold 0x7f080365 to 0x7f08036e. Within each colour, sizes sort by their
   * digits, so 18dp comes before 24dp.
   */
  public static final int ic_stop_black_24dp=
    0x7f080365;

  public static final int ic_stop_black_36dp=
    0x7f080366;

  public static final int ic_stop_circle_white_80dp=
    0x7f080367;

  public static final int ic_stop_grey600_24dp=
    0x7f080368;

  public static final int ic_stop_grey600_36dp=
    0x7f080369;

  public static final int ic_stop_grey600_48dp=
    0x7f08036a;

  public static final int ic_stop_white_18dp=
    0x7f08036b;

  public static final int ic_stop_white_24dp=
    0x7f08036c;

  public static final int ic_stop_white_36dp=
    0x7f08036d;

  public static final int ic_stop_white_48dp=
    0x7f08036e;

  public static final int ic_storage_black_24dp=
    0x7f08036f;

  /**
   * 0x7f080370 is skipped here.
   */
  public static final int ic_subtitles_black_24dp=
    0x7f080371;

  public static final int ic_text_format_black_24dp=
    0x7f080372;

  /**
   * 0x7f080373 is skipped before this constant.
   */
  public static final int ic_unchecked_checkbox=
    0x7f080374;

  /**
   * 0x7f080375 is skipped. The ic_vol_ names then run from 0x7f080376 to 0x7f08037d.
   */
  public static final int ic_vol_mute=
    0x7f080376;

  /**
   * Sorting separates each dark and light pair: speaker_dark < speaker_group_dark <
   * speaker_group_light < speaker_light, because 'd' < 'g' < 'l'. So speaker_dark is 0x7f080377
   * but speaker_light is 0x7f08037a.
   */
  public static final int ic_vol_type_speaker_dark=
    0x7f080377;

  public static final int ic_vol_type_speaker_group_dark=
    0x7f080378;

  public static final int ic_vol_type_speaker_group_light=
    0x7f080379;

  public static final int ic_vol_type_speaker_light=
    0x7f08037a;

  public static final int ic_vol_type_tv_dark=
    0x7f08037b;

  public static final int ic_vol_type_tv_light=
    0x7f08037c;

  public static final int ic_vol_unmute=
    0x7f08037d;

  public static final int ic_volume_mute_black_24dp=
    0x7f08037e;

  /**
   * The value skips 0x7f08037f and 0x7f080380.
   */
  public static final int ic_volume_phone=
    0x7f080381;

  public static final int ic_volume_up_black_24dp=
    0x7f080382;

  /**
   * 0x7f080383 is skipped here.
   */
  public static final int ic_warning_black_24dp=
    0x7f080384;

  /**
   * 0x7f080385 is skipped. The next three ic_wvc_illo_ names hold 0x7f080386 to 0x7f080388.
   */
  public static final int ic_wvc_illo_battery_warning=
    0x7f080386;

  public static final int ic_wvc_illo_error=
    0x7f080387;

  public static final int ic_wvc_illo_faq=
    0x7f080388;

  /**
   * 0x7f080389 is skipped before this constant.
   */
  public static final int ic_wvc_illo_support=
    0x7f08038a;

  /**
   * 0x7f08038b is skipped. The two zoom names take 0x7f08038c and 0x7f08038d, the last values of
   * the ic_ prefix.
   */
  public static final int ic_zoom_in_black_24dp=
    0x7f08038c;

  public static final int ic_zoom_out_black_24dp=
    0x7f08038d;

  /**
   * Three values, 0x7f08038e to 0x7f080390, are skipped. The md_ prefix then covers 13 consecutive
   * values, 0x7f080391 to 0x7f08039d.
   */
  public static final int md_btn_selected=
    0x7f080391;

  public static final int md_btn_selected_dark=
    0x7f080392;

  public static final int md_btn_selector=
    0x7f080393;

  public static final int md_btn_selector_dark=
    0x7f080394;

  public static final int md_btn_selector_ripple=
    0x7f080395;

  public static final int md_btn_selector_ripple_dark=
    0x7f080396;

  public static final int md_btn_shape=
    0x7f080397;

  public static final int md_item_selected=
    0x7f080398;

  public static final int md_item_selected_dark=
    0x7f080399;

  public static final int md_nav_back=
    0x7f08039a;

  public static final int md_selector=
    0x7f08039b;

  public static final int md_selector_dark=
    0x7f08039c;

  public static final int md_transparent=
    0x7f08039d;

  /**
   * menu_item_selector and the four mini_ names after it fill 0x7f08039e to 0x7f0803a2 without a
   * break.
   */
  public static final int menu_item_selector=
    0x7f08039e;

  public static final int mini_bg=
    0x7f08039f;

  public static final int mini_bg_shadow=
    0x7f0803a0;

  public static final int mini_controller_img_placeholder=
    0x7f0803a1;

  public static final int mini_gradient_light=
    0x7f0803a2;

  /**
   * The mr_ prefix covers 28 consecutive values, 0x7f0803a3 to 0x7f0803be. Inside it, dark names
   * come before light names whenever the rest of the two names is the same.
   */
  public static final int mr_button_connected_dark=
    0x7f0803a3;

  public static final int mr_button_connected_light=
    0x7f0803a4;

  public static final int mr_button_connecting_dark=
    0x7f0803a5;

  public static final int mr_button_connecting_light=
    0x7f0803a6;

  public static final int mr_button_dark=
    0x7f0803a7;

  public static final int mr_button_dark_static=
    0x7f0803a8;

  public static final int mr_button_light=
    0x7f0803a9;

  public static final int mr_button_light_static=
    0x7f0803aa;

  public static final int mr_cast_checkbox=
    0x7f0803ab;

  public static final int mr_cast_group_seekbar_track=
    0x7f0803ac;

  public static final int mr_cast_mute_button=
    0x7f0803ad;

  public static final int mr_cast_route_seekbar_track=
    0x7f0803ae;

  public static final int mr_cast_stop=
    0x7f0803af;

  public static final int mr_cast_thumb=
    0x7f0803b0;

  public static final int mr_dialog_close_dark=
    0x7f0803b1;

  public static final int mr_dialog_close_light=
    0x7f0803b2;

  public static final int mr_dialog_material_background_dark=
    0x7f0803b3;

  public static final int mr_dialog_material_background_light=
    0x7f0803b4;

  public static final int mr_group_collapse=
    0x7f0803b5;

  public static final int mr_group_expand=
    0x7f0803b6;

  /**
   * The media names pair up with dark on the even value and light on the odd one: pause is
   * 0x7f0803b7 and 0x7f0803b8, play 0x7f0803b9 and 0x7f0803ba, stop 0x7f0803bb and 0x7f0803bc.
   */
  public static final int mr_media_pause_dark=
    0x7f0803b7;

  public static final int mr_media_pause_light=
    0x7f0803b8;

  public static final int mr_media_play_dark=
    0x7f0803b9;

  public static final int mr_media_play_light=
    0x7f0803ba;

  public static final int mr_media_stop_dark=
    0x7f0803bb;

  public static final int mr_media_stop_light=
    0x7f0803bc;

  public static final int mr_vol_type_audiotrack_dark=
    0x7f0803bd;

  public static final int mr_vol_type_audiotrack_light=
    0x7f0803be;

  /**
   * The nine mtrl_ names hold 0x7f0803bf to 0x7f0803c7.
   */
  public static final int mtrl_dialog_background=
    0x7f0803bf;

  public static final int mtrl_dropdown_arrow=
    0x7f0803c0;

  public static final int mtrl_ic_arrow_drop_down=
    0x7f0803c1;

  public static final int mtrl_ic_arrow_drop_up=
    0x7f0803c2;

  public static final int mtrl_ic_cancel=
    0x7f0803c3;

  public static final int mtrl_ic_error=
    0x7f0803c4;

  public static final int mtrl_popupmenu_background=
    0x7f0803c5;

  public static final int mtrl_popupmenu_background_dark=
    0x7f0803c6;

  public static final int mtrl_tabs_default_indicator=
    0x7f0803c7;

  public static final int navigation_empty_icon=
    0x7f0803c8;

  /**
   * The notification_ prefix covers 14 consecutive values, 0x7f0803c9 to 0x7f0803d6.
   * notify_panel_notification_icon_bg follows at 0x7f0803d6 because "notify" sorts after
   * "notification".
   */
  public static final int notification_action_background=
    0x7f0803c9;

  public static final int notification_bg=
    0x7f0803ca;

  public static final int notification_bg_low=
    0x7f0803cb;

  public static final int notification_bg_low_normal=
    0x7f0803cc;

  public static final int notification_bg_low_pressed=
    0x7f0803cd;

  public static final int notification_bg_normal=
    0x7f0803ce;

  public static final int notification_bg_normal_pressed=
    0x7f0803cf;

  public static final int notification_icon_background=
    0x7f0803d0;

  public static final int notification_template_icon_bg=
    0x7f0803d1;

  public static final int notification_template_icon_low_bg=
    0x7f0803d2;

  public static final int notification_thumbnail_large=
    0x7f0803d3;

  public static final int notification_thumbnail_small=
    0x7f0803d4;

  public static final int notification_tile_bg=
    0x7f0803d5;

  public static final int notify_panel_notification_icon_bg=
    0x7f0803d6;

  /**
   * The numbered circles follow value = 0x7f0803d6 + n for n from 1 to 9, so n = 1 gives
   * 0x7f0803d7 and n = 9 gives 0x7f0803df. No n = 0 name is declared, so the formula gives no
   * constant for 0x7f0803d6.
   */
  public static final int numeric_1_circle=
    0x7f0803d7;

  public static final int numeric_2_circle=
    0x7f0803d8;

  public static final int numeric_3_circle=
    0x7f0803d9;

  public static final int numeric_4_circle=
    0x7f0803da;

  public static final int numeric_5_circle=
    0x7f0803db;

  public static final int numeric_6_circle=
    0x7f0803dc;

  public static final int numeric_7_circle=
    0x7f0803dd;

  public static final int numeric_8_circle=
    0x7f0803de;

  public static final int numeric_9_circle=
    0x7f0803df;

  /**
   * The value jumps from 0x7f0803df to 0x7f0803e4, so 0x7f0803e0 to 0x7f0803e3 belong to no field
   * here.
   */
  public static final int placeholder_for_notification=
    0x7f0803e4;

  /**
   * 0x7f0803e5 and 0x7f0803e6 are skipped before this constant.
   */
  public static final int progress_drawable=
    0x7f0803e7;

  /**
   * The quantum_ prefix covers 41 consecutive values, 0x7f0803e8 to 0x7f080410: 0x410 minus 0x3e8
   * is 0x28, or 40, plus one.
   */
  public static final int quantum_ic_art_track_grey600_48=
    0x7f0803e8;

  public static final int quantum_ic_bigtop_updates_white_24=
    0x7f0803e9;

  public static final int quantum_ic_cast_connected_white_24=
    0x7f0803ea;

  public static final int quantum_ic_cast_white_36=
    0x7f0803eb;

  public static final int quantum_ic_clear_white_24=
    0x7f0803ec;

  public static final int quantum_ic_closed_caption_grey600_36=
    0x7f0803ed;

  public static final int quantum_ic_closed_caption_white_36=
    0x7f0803ee;

  public static final int quantum_ic_forward_10_white_24=
    0x7f0803ef;

  public static final int quantum_ic_forward_30_grey600_36=
    0x7f0803f0;

  public static final int quantum_ic_forward_30_white_24=
    0x7f0803f1;

  public static final int quantum_ic_forward_30_white_36=
    0x7f0803f2;

  public static final int quantum_ic_keyboard_arrow_down_white_36=
    0x7f0803f3;

  public static final int quantum_ic_pause_circle_filled_grey600_36=
    0x7f0803f4;

  public static final int quantum_ic_pause_circle_filled_white_36=
    0x7f0803f5;

  public static final int quantum_ic_pause_grey600_36=
    0x7f0803f6;

  public static final int quantum_ic_pause_grey600_48=
    0x7f0803f7;

  public static final int quantum_ic_pause_white_24=
    0x7f0803f8;

  public static final int quantum_ic_play_arrow_grey600_36=
    0x7f0803f9;

  public static final int quantum_ic_play_arrow_grey600_48=
    0x7f0803fa;

  public static final int quantum_ic_play_arrow_white_24=
    0x7f0803fb;

  public static final int quantum_ic_play_circle_filled_grey600_36=
    0x7f0803fc;

  public static final int quantum_ic_play_circle_filled_white_36=
    0x7f0803fd;

  public static final int quantum_ic_refresh_white_24=
    0x7f0803fe;

  public static final int quantum_ic_replay_10_white_24=
    0x7f0803ff;

  public static final int quantum_ic_replay_30_grey600_36=
    0x7f080400;

  public static final int quantum_ic_replay_30_white_24=
    0x7f080401;

  public static final int quantum_ic_replay_30_white_36=
    0x7f080402;

  public static final int quantum_ic_replay_white_24=
    0x7f080403;

  public static final int quantum_ic_skip_next_grey600_36=
    0x7f080404;

  public static final int quantum_ic_skip_next_white_24=
    0x7f080405;

  public static final int quantum_ic_skip_next_white_36=
    0x7f080406;

  public static final int quantum_ic_skip_previous_grey600_36=
    0x7f080407;

  public static final int quantum_ic_skip_previous_white_24=
    0x7f080408;

  public static final int quantum_ic_skip_previous_white_36=
    0x7f080409;

  public static final int quantum_ic_stop_grey600_36=
    0x7f08040a;

  public static final int quantum_ic_stop_grey600_48=
    0x7f08040b;

  public static final int quantum_ic_stop_white_24=
    0x7f08040c;

  public static final int quantum_ic_volume_off_grey600_36=
    0x7f08040d;

  public static final int quantum_ic_volume_off_white_36=
    0x7f08040e;

  public static final int quantum_ic_volume_up_grey600_36=
    0x7f08040f;

  public static final int quantum_ic_volume_up_white_36=
    0x7f080410;

  /**
   * ripple and ripple_rect carry on directly after the quantum_ block at 0x7f080411 and
   * 0x7f080412.
   */
  public static final int ripple=
    0x7f080411;

  public static final int ripple_rect=
    0x7f080412;

  /**
   * Four values, 0x7f080413 to 0x7f080416, are skipped. The three skip_ names then take 0x7f080417
   * to 0x7f080419.
   */
  public static final int skip_ad=
    0x7f080417;

  public static final int skip_next_button=
    0x7f080418;

  public static final int skip_previous_button=
    0x7f080419;

  /**
   * Four more values, 0x7f08041a to 0x7f08041d, are skipped before the tab indicator names.
   */
  public static final int tab_indicator_default=
    0x7f08041e;

  public static final int tab_indicator_selected=
    0x7f08041f;

  public static final int test_custom_background=
    0x7f080420;

  /**
   * 0x7f080421 is skipped. The two tooltip frames then take 0x7f080422 and 0x7f080423.
   */
  public static final int tooltip_frame_dark=
    0x7f080422;

  public static final int tooltip_frame_light=
    0x7f080423;

  public static final int triangle=
    0x7f080424;

  /**
   * 0x7f080425 and 0x7f080426 are skipped. The three tv_dialog_ names hold 0x7f080427 to
   * 0x7f080429.
   */
  public static final int tv_dialog_code=
    0x7f080427;

  public static final int tv_dialog_download=
    0x7f080428;

  public static final int tv_dialog_search=
    0x7f080429;

  /**
   * 0x7f08042a is skipped before this constant.
   */
  public static final int whatsnew_illustration=
    0x7f08042b;

  public static final int white_radius=
    0x7f08042c;

  /**
   * The nine wvc_ device names hold 0x7f08042d to 0x7f080435. The two device_icon names sort
   * before the devicetype names because '_' precedes 't' in ASCII.
   */
  public static final int wvc_device_icon_firetv=
    0x7f08042d;

  public static final int wvc_device_icon_roku=
    0x7f08042e;

  public static final int wvc_devicetype_appletv=
    0x7f08042f;

  public static final int wvc_devicetype_chromecast=
    0x7f080430;

  public static final int wvc_devicetype_dlna=
    0x7f080431;

  public static final int wvc_devicetype_firetv=
    0x7f080432;

  public static final int wvc_devicetype_netcast=
    0x7f080433;

  public static final int wvc_devicetype_roku=
    0x7f080434;

  public static final int wvc_devicetype_webos=
    0x7f080435;

  /**
   * 0x7f080436 and 0x7f080437 are skipped. This constant and the next, 0x7f080438 and 0x7f080439,
   * close the class, and 0x7f080439 is the largest value in it.
   */
  public static final int wvc_illus_buffer_white01_xxxhdpi=
    0x7f080438;

  public static final int wvc_illus_buffer_white02_xxxhdpi=
    0x7f080439;
}
