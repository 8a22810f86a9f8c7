/*
 * Holds a flat table of named int constants that other code reads as identifiers, with no methods,
 * no mutable state and no need for an instance, since every field is static. Each field is static
 * final with a constant initializer, so Java treats it as a compile-time constant and copies the
 * literal into each class that reads it. Editing a value here therefore only reaches callers once
 * they are recompiled. Values mostly rise with declaration order but have gaps and are not
 * strictly sorted, so no constant should be derived from another by arithmetic.
 */
package com.garvelin.android.utils;

/**
 * Declared final, so it cannot be subclassed. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance carries no state of its own. Read the fields through the
 * class name.
 */
public final class StringResourceIds {

	/**
	 * These are plain ints, not a distinct type, so the compiler accepts any int where one is
	 * expected, even an unrelated constant or a mistyped literal. Being compile-time constants,
	 * they can serve as case labels in a switch statement. Two labels with the same value in one
	 * switch will not compile.
	 */
	public static final int a_number_is_not_valid_response = 2131820544;
	/**
	 * The abc_ constants start here at 2131820545, one above a_number_is_not_valid_response's
	 * 2131820544. They climb by exactly one per line through abc_toolbar_collapse_description at
	 * 2131820571, giving 27 consecutive values.
	 */
	public static final int abc_action_bar_home_description = 2131820545;
	public static final int abc_action_bar_up_description = 2131820546;
	public static final int abc_action_menu_overflow_description = 2131820547;
	public static final int abc_action_mode_done = 2131820548;
	public static final int abc_activity_chooser_view_see_all = 2131820549;
	public static final int abc_activitychooserview_choose_application = 2131820550;
	public static final int abc_capital_off = 2131820551;
	public static final int abc_capital_on = 2131820552;
	public static final int abc_menu_alt_shortcut_label = 2131820553;
	public static final int abc_menu_ctrl_shortcut_label = 2131820554;
	public static final int abc_menu_delete_shortcut_label = 2131820555;
	public static final int abc_menu_enter_shortcut_label = 2131820556;
	public static final int abc_menu_function_shortcut_label = 2131820557;
	public static final int abc_menu_meta_shortcut_label = 2131820558;
	public static final int abc_menu_shift_shortcut_label = 2131820559;
	public static final int abc_menu_space_shortcut_label = 2131820560;
	public static final int abc_menu_sym_shortcut_label = 2131820561;
	public static final int abc_prepend_shortcut_label = 2131820562;
	public static final int abc_search_hint = 2131820563;
	public static final int abc_searchview_description_clear = 2131820564;
	public static final int abc_searchview_description_query = 2131820565;
	public static final int abc_searchview_description_search = 2131820566;
	public static final int abc_searchview_description_submit = 2131820567;
	public static final int abc_searchview_description_voice = 2131820568;
	public static final int abc_shareactionprovider_share_with = 2131820569;
	public static final int abc_shareactionprovider_share_with_application = 2131820570;
	public static final int abc_toolbar_collapse_description = 2131820571;
	/**
	 * This jumps from 2131820571 on the line above to 2131820596, a gap of 25. None of the 24
	 * values in between is held by any field here, so looking one of them up in this class finds
	 * nothing.
	 */
	public static final int accounts_permission_denied_message = 2131820596;
	public static final int already_have_premium_dialog_button = 2131820628;
	public static final int already_have_premium_dialog_message = 2131820629;
	public static final int already_have_premium_dialog_title = 2131820630;
	/**
	 * allow_all_dialog_button is declared after the three already_have_premium constants,
	 * 2131820628 to 2131820630, yet its value 2131820624 is smaller. Declaration order is
	 * therefore not value order. Anything that assumes the values appear sorted as written, such
	 * as a binary search over them, goes wrong at this point.
	 */
	public static final int allow_all_dialog_button = 2131820624;
	public static final int always_do_this_checkbox_description = 2131820633;
	public static final int an_email_address_is_not_a_valid_answer = 2131820634;
	public static final int an_ip_is_not_valid_response = 2131820635;
	public static final int app_name = 2131820640;
	public static final int appbar_scrolling_view_behavior = 2131820641;
	public static final int ask_user_to_grant_access_dialog_message = 2131820644;
	public static final int back_to_parent_folder = 2131820656;
	public static final int bottom_sheet_behavior = 2131820701;
    /**
     * bottom_sheet_behavior at 2131820701 and button_save at 2131820759 are 58 apart.
     * cancel_dialog_button follows at 2131820761, skipping 2131820760, so even neighbouring names
     * can sit far apart or leave an unnamed value between them.
     */
    public static final int button_save = 2131820759;
	public static final int cancel_dialog_button = 2131820761;
	public static final int capture_android_logs_description = 2131820762;
	public static final int capture_android_logs_title = 2131820763;
	public static final int change_log_title = 2131820884;
	public static final int character_counter_content_description = 2131820889;
	public static final int character_counter_overflowed_content_description = 2131820890;
	public static final int character_counter_pattern = 2131820891;
	public static final int chip_text = 2131820894;
	public static final int clear_text_end_icon_content_description = 2131820903;
	public static final int close_dialog_button = 2131820905;
	/**
	 * The common_google_play_services_ constants take 15 consecutive values, 2131820910 through
	 * 2131820924. common_open_on_phone at 2131820925 and the two common_signin_ constants continue
	 * the same unbroken run.
	 */
	public static final int common_google_play_services_enable_button = 2131820910;
	public static final int common_google_play_services_enable_text = 2131820911;
	public static final int common_google_play_services_enable_title = 2131820912;
	public static final int common_google_play_services_install_button = 2131820913;
	public static final int common_google_play_services_install_text = 2131820914;
	public static final int common_google_play_services_install_title = 2131820915;
	public static final int common_google_play_services_notification_channel_name = 2131820916;
	public static final int common_google_play_services_notification_ticker = 2131820917;
	public static final int common_google_play_services_unknown_issue = 2131820918;
	public static final int common_google_play_services_unsupported_text = 2131820919;
	public static final int common_google_play_services_update_button = 2131820920;
	public static final int common_google_play_services_update_text = 2131820921;
	public static final int common_google_play_services_update_title = 2131820922;
	public static final int common_google_play_services_updating_text = 2131820923;
	public static final int common_google_play_services_wear_update_text = 2131820924;
	public static final int common_open_on_phone = 2131820925;
	public static final int common_signin_button_text = 2131820926;
	public static final int common_signin_button_text_long = 2131820927;
	public static final int confirm_dialog_button = 2131820930;
	public static final int contact_support = 2131820943;
	public static final int contact_us = 2131820944;
	public static final int contact_us_dialog_title = 2131820945;
    /**
     * default_contact_us_message is 2131820973, 28 above contact_us_dialog_title's 2131820945.
     * Related names share no fixed spacing, so one value cannot be found from another by offset.
     */
    public static final int default_contact_us_message = 2131820973;
	public static final int disable_error_reporting_settings_description = 2131820994;
	public static final int disable_error_reporting_settings_title = 2131820995;
	public static final int disable_personalized_ads_description = 2131820997;
	public static final int disable_personalized_ads_title = 2131820998;
	public static final int dismiss_dialog_button = 2131821006;
	public static final int done_dialog_button = 2131821009;
	public static final int dont_like_ads_dialog_title = 2131821012;
	public static final int dont_like_ads_message = 2131821013;
	public static final int dont_show_again = 2131821016;
	public static final int email_address_field_description_for_premium_dialog = 2131821048;
	public static final int email_address_text_field_hint = 2131821049;
	public static final int empty_field_error_message = 2131821050;
	public static final int error_icon_content_description = 2131821064;
	public static final int error_sending_invites_dialog_message = 2131821080;
	/**
	 * The exo_ constants form an unbroken run of 37 values, from 2131821087 here to
	 * exo_track_unknown at 2131821123, one step per line.
	 */
	public static final int exo_controls_fastforward_description = 2131821087;
	public static final int exo_controls_fullscreen_description = 2131821088;
	public static final int exo_controls_next_description = 2131821089;
	public static final int exo_controls_pause_description = 2131821090;
	public static final int exo_controls_play_description = 2131821091;
	public static final int exo_controls_previous_description = 2131821092;
	public static final int exo_controls_repeat_all_description = 2131821093;
	public static final int exo_controls_repeat_off_description = 2131821094;
	public static final int exo_controls_repeat_one_description = 2131821095;
	public static final int exo_controls_rewind_description = 2131821096;
	public static final int exo_controls_shuffle_description = 2131821097;
	public static final int exo_controls_stop_description = 2131821098;
	public static final int exo_controls_vr_description = 2131821099;
	public static final int exo_download_completed = 2131821100;
	public static final int exo_download_description = 2131821101;
	public static final int exo_download_downloading = 2131821102;
	public static final int exo_download_failed = 2131821103;
	public static final int exo_download_notification_channel_name = 2131821104;
	public static final int exo_download_removing = 2131821105;
	public static final int exo_item_list = 2131821106;
	public static final int exo_track_bitrate = 2131821107;
	public static final int exo_track_mono = 2131821108;
	public static final int exo_track_resolution = 2131821109;
	public static final int exo_track_role_alternate = 2131821110;
	public static final int exo_track_role_closed_captions = 2131821111;
	public static final int exo_track_role_commentary = 2131821112;
	public static final int exo_track_role_supplementary = 2131821113;
	public static final int exo_track_selection_auto = 2131821114;
	public static final int exo_track_selection_none = 2131821115;
	public static final int exo_track_selection_title_audio = 2131821116;
	public static final int exo_track_selection_title_text = 2131821117;
	public static final int exo_track_selection_title_video = 2131821118;
	public static final int exo_track_stereo = 2131821119;
	public static final int exo_track_surround = 2131821120;
	public static final int exo_track_surround_5_point_1 = 2131821121;
	public static final int exo_track_surround_7_point_1 = 2131821122;
	public static final int exo_track_unknown = 2131821123;
	public static final int exposed_dropdown_menu_content_description = 2131821128;
	public static final int fab_transformation_scrim_behavior = 2131821130;
	public static final int fab_transformation_sheet_behavior = 2131821131;
	public static final int faq_contact_us_user_message_label = 2131821170;
	public static final int faq_contact_us_user_message_long_description = 2131821171;
	public static final int faq_dialog_button = 2131821172;
	public static final int faq_question_premium = 2131821180;
	/**
	 * font_family_condensed is 2131821202 and font_family_medium on the next line is 2131821204.
	 * No field here holds 2131821203.
	 */
	public static final int font_family_condensed = 2131821202;
	public static final int font_family_medium = 2131821204;
	/**
	 * From gdpr_allow_button_label at 2131821213 through generic_error_dialog_title at 2131821222,
	 * ten names take ten consecutive values. get_premium_dialog_button then jumps to 2131821225.
	 */
	public static final int gdpr_allow_button_label = 2131821213;
	public static final int gdpr_click_here_for_privacy_policy = 2131821214;
	public static final int gdpr_dialog_implete_error_message = 2131821215;
	public static final int gdpr_dialog_implete_error_title = 2131821216;
	public static final int gdpr_dialog_title = 2131821217;
	public static final int gdpr_disallow_button_label = 2131821218;
	public static final int gdpr_welcome = 2131821219;
	public static final int generic_dialog_title_for_operation_finished = 2131821220;
	public static final int generic_error_contact_support = 2131821221;
	public static final int generic_error_dialog_title = 2131821222;
	public static final int get_premium_dialog_button = 2131821225;
	public static final int grpd_domain_reporting_paragraph = 2131821234;
	public static final int grpd_domain_reporting_title = 2131821235;
	public static final int grpd_error_and_crash_reporting_paragraph = 2131821236;
	public static final int grpd_error_and_crash_reporting_title = 2131821237;
	public static final int grpd_personalized_ads_reporting_paragraph = 2131821238;
	public static final int grpd_personalized_ads_reporting_title = 2131821239;
	public static final int hide_bottom_view_on_scroll_behavior = 2131821241;
	public static final int how_are_we_doing = 2131821246;
	public static final int i_love_it_rate_us_dialog_button = 2131821251;
	public static final int iab_setup_error_message_start = 2131821252;
	public static final int icon_content_description = 2131821253;
	public static final int ip_added_message = 2131821284;
	public static final int kodi_ask_to_replace_file = 2131821302;
	public static final int kodi_dir_not_found = 2131821303;
	public static final int kodi_file_installed_message = 2131821304;
	public static final int location_permission_denied_message = 2131821331;
	/**
	 * The md_ labels fill the eight consecutive values 2131821342 through 2131821349, ending at
	 * md_storage_perm_error.
	 */
	public static final int md_back_label = 2131821342;
	public static final int md_cancel_label = 2131821343;
	public static final int md_choose_label = 2131821344;
	public static final int md_custom_label = 2131821345;
	public static final int md_done_label = 2131821346;
	public static final int md_error_label = 2131821347;
	public static final int md_presets_label = 2131821348;
	public static final int md_storage_perm_error = 2131821349;
	/**
	 * The mtrl_ constants run without a break from 2131821385 to
	 * mtrl_picker_toggle_to_year_selection at 2131821416, which is 32 values on 32 lines.
	 */
	public static final int mtrl_badge_numberless_content_description = 2131821385;
	public static final int mtrl_chip_close_icon_content_description = 2131821386;
	public static final int mtrl_exceed_max_badge_number_suffix = 2131821387;
	public static final int mtrl_picker_a11y_next_month = 2131821388;
	public static final int mtrl_picker_a11y_prev_month = 2131821389;
	public static final int mtrl_picker_announce_current_selection = 2131821390;
	public static final int mtrl_picker_cancel = 2131821391;
	public static final int mtrl_picker_confirm = 2131821392;
	public static final int mtrl_picker_date_format = 2131821393;
	public static final int mtrl_picker_date_format_without_year = 2131821394;
	public static final int mtrl_picker_date_header_selected = 2131821395;
	public static final int mtrl_picker_date_header_title = 2131821396;
	public static final int mtrl_picker_date_header_unselected = 2131821397;
	public static final int mtrl_picker_day_of_week_column_header = 2131821398;
	public static final int mtrl_picker_invalid_format = 2131821399;
	public static final int mtrl_picker_invalid_range = 2131821400;
	public static final int mtrl_picker_navigate_to_year_description = 2131821401;
	public static final int mtrl_picker_out_of_range = 2131821402;
	public static final int mtrl_picker_range_header_only_end_selected = 2131821403;
	public static final int mtrl_picker_range_header_only_start_selected = 2131821404;
	public static final int mtrl_picker_range_header_selected = 2131821405;
	public static final int mtrl_picker_range_header_title = 2131821406;
	public static final int mtrl_picker_range_header_unselected = 2131821407;
	public static final int mtrl_picker_save = 2131821408;
	public static final int mtrl_picker_text_input_date_format = 2131821409;
	public static final int mtrl_picker_text_input_date_hint = 2131821410;
	public static final int mtrl_picker_text_input_date_range_end_hint = 2131821411;
	public static final int mtrl_picker_text_input_date_range_start_hint = 2131821412;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821413;
	public static final int mtrl_picker_toggle_to_day_selection = 2131821414;
	public static final int mtrl_picker_toggle_to_text_input_mode = 2131821415;
	public static final int mtrl_picker_toggle_to_year_selection = 2131821416;
	/**
	 * The nav_title_ values are 2131821423, 2131821425, 2131821431, 2131821438, 2131821440,
	 * 2131821442 and 2131821444. No two are adjacent, so stepping by one from any of them lands on
	 * a value no field here names.
	 */
	public static final int nav_title_about = 2131821423;
	public static final int nav_title_beta = 2131821425;
	public static final int nav_title_faq = 2131821431;
	public static final int nav_title_rate_us = 2131821438;
	public static final int nav_title_recommend_app = 2131821440;
    public static final int nav_title_settings = 2131821442;
    public static final int nav_title_whats_new = 2131821444;
	public static final int no_dialog_button = 2131821465;
	public static final int no_email_app_found = 2131821466;
	public static final int no_radio_button = 2131821469;
	public static final int no_thanks_dialog_button = 2131821473;
	public static final int ok_dialog_button = 2131821487;
	public static final int open_settings_dialog_button = 2131821497;
	public static final int other_apps_dialog_button = 2131821507;
	public static final int password_toggle_content_description = 2131821511;
	public static final int path_password_eye = 2131821512;
	public static final int path_password_eye_mask_strike_through = 2131821513;
	public static final int path_password_eye_mask_visible = 2131821514;
	public static final int path_password_strike_through = 2131821515;
	public static final int pause_on_answered_call_settings_description = 2131821516;
	public static final int pause_on_answered_call_settings_title = 2131821517;
	public static final int pause_on_incoming_call_settings_description = 2131821518;
	public static final int pause_on_incoming_call_settings_title = 2131821519;
	public static final int permission_denied_dialog_title = 2131821520;
	public static final int permission_denied_permanently_dialog_message = 2131821521;
	public static final int permission_title_accounts = 2131821524;
	public static final int permission_title_location = 2131821525;
	public static final int permission_title_phone_state = 2131821526;
	public static final int permission_title_storage = 2131821527;
	public static final int phone_state_permission_denied_message = 2131821528;
	public static final int please_only_enter_an_email_address = 2131821539;
	public static final int pref_reconnect_to_streaming_device_description = 2131821610;
	public static final int pref_reconnect_to_streaming_device_title = 2131821611;
	public static final int premium_dialog_no_thanks_button = 2131821634;
	/**
	 * The three question constants are adjacent, 2131821635 to 2131821637. The next named value is
	 * premium_required_dialog_title at 2131821640, so 2131821638 and 2131821639 belong to no
	 * field. Code that picks a question by adding an index to premium_issues_contact_us_question_1
	 * must stay within offsets 0 to 2.
	 */
	public static final int premium_issues_contact_us_question_1 = 2131821635;
	public static final int premium_issues_contact_us_question_2 = 2131821636;
	public static final int premium_issues_contact_us_question_3 = 2131821637;
	public static final int premium_required_dialog_title = 2131821640;
	public static final int premium_required_thank_you = 2131821641;
	public static final int premium_trial_dialog_button = 2131821642;
	public static final int purchase_error_message = 2131821653;
	public static final int rate_dialog_if_you_are_happy = 2131821657;
	public static final int rate_dialog_report_problem_button_title = 2131821658;
	public static final int rate_dialog_send_feedback = 2131821659;
	public static final int rate_dialog_thank_you = 2131821660;
	public static final int rate_dialog_we_love_to_hear_from_you = 2131821661;
	public static final int rate_us_dialog_button = 2131821663;
	public static final int request_permission_again_dialog_button = 2131821691;
	public static final int search_menu_title = 2131821738;
	public static final int select_a_file_dialog_title = 2131821752;
	public static final int send_email = 2131821754;
	public static final int send_email_contact_us_dialog_button = 2131821755;
	/**
	 * status_bar_notification_info_overflow at 2131821808 and still_have_questions at 2131821809
	 * are adjacent. The next field jumps 141 to 2131821950.
	 */
	public static final int status_bar_notification_info_overflow = 2131821808;
	public static final int still_have_questions = 2131821809;
	/**
	 * unable_to_browse_folder_error_message at 2131821950 is followed by
	 * unable_to_find_activity_msg at 2131821953, leaving two unnamed values before the
	 * unable_to_find_ group of three consecutive values.
	 */
	public static final int unable_to_browse_folder_error_message = 2131821950;
	public static final int unable_to_find_activity_msg = 2131821953;
	public static final int unable_to_find_activity_title = 2131821954;
	public static final int unable_to_find_roku_device = 2131821955;
	public static final int unique_identifier_warning = 2131821966;
	public static final int unselected_option_error_message = 2131821969;
	public static final int url_copied_to_clipboard= 2131821974;
	public static final int video_domain_reporting_settings_description = 2131822014;
	public static final int video_domain_reporting_settings_title = 2131822015;
	public static final int wake_lock_pref_summary = 2131822036;
	public static final int wake_lock_pref_title = 2131822037;
	/**
	 * wallet_buy_button_place_holder at 2131822038 directly follows wake_lock_pref_title's
	 * 2131822037, although the names share no prefix.
	 */
	public static final int wallet_buy_button_place_holder = 2131822038;
	public static final int what_is_premium_dialog_button = 2131822063;
	public static final int what_is_premium_menu_button = 2131822067;
	public static final int write_files_permission_denied_message = 2131822072;
	/**
	 * yes_dialog_button at 2131822075 and yes_radio_button at 2131822076 are the largest values in
	 * the class. The s-constants declared after them hold smaller values.
	 */
	public static final int yes_dialog_button = 2131822075;
	public static final int yes_radio_button = 2131822076;

	/**
	 * s1 through s7 take the seven consecutive values 2131821722 to 2131821728. In value they fall
	 * between request_permission_again_dialog_button at 2131821691 and search_menu_title at
	 * 2131821738, even though they are declared last. Ordering by value would place them in the
	 * middle of the table, not at its end.
	 */
	public static final int s1 = 2131821722;
	public static final int s2 = 2131821723;
	public static final int s3 = 2131821724;
	public static final int s4 = 2131821725;
	public static final int s5 = 2131821726;
	public static final int s6 = 2131821727;
	/**
	 * s7 equals s1 plus 6, so adding an index to s1 reaches a named constant only for offsets 0
	 * through 6. Offset 7 gives 2131821729, which no field here holds.
	 */
	public static final int s7 = 2131821728;
}
