/*
 * Maps names to int ids through public static final fields alone, with no methods: a caller names
 * a field, e.g. StringResources.app_name for 2131820640. Two field forms share one alphabetical
 * sequence and one numbering. Constants carry their value on the declaration, and the compiler
 * copies that value into every class that reads them. Blank finals get their value from the static
 * block at the end and are read from this class at run time. Values rise with the names in
 * character-code order, from 2131820544 on the first field to 2131822080 on the last, skipping
 * unused numbers in places.
 */
package unnamed;

/**
 * Declared final, so it cannot be subclassed. No constructor is written, so the compiler supplies
 * a public no-argument one, yet an instance would carry nothing because every field is static.
 * Nothing in the class reads any field; it only declares them and, for blank finals, writes each
 * one once.
 */
public final class StringResources {

    /**
     * Smallest value in the table. It precedes abc_action_bar_home_description (2131820545)
     * because names are ordered by character code and '_' (95) is lower than 'b' (98). Since the
     * value is on the declaration, classes compiled against this field carry 2131820544
     * themselves, and editing it here changes nothing for them until they are recompiled too.
     */
    public static final int a_number_is_not_valid_response = 2131820544;

    /**
     * Opens 27 consecutive values, 2131820545 up to abc_toolbar_collapse_description at
     * 2131820571, each written on its declaration. Code holding only an int cannot tell apart two
     * names that share a value, and nothing in this class checks that two fields differ. A field
     * added inside this run therefore needs a number no other field uses.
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
     * Steps 25 past abc_toolbar_collapse_description (2131820571), so the 24 numbers 2131820572 to
     * 2131820595 belong to no field here. Because of such gaps, the difference between two ids
     * says nothing about how many names fall alphabetically between them.
     */
    public static final int accounts_permission_denied_message = 2131820596;

    /**
     * The first blank final: with no value on this line, the compiler requires exactly one
     * assignment before the static block ends, and the block gives it 2131820609. Deleting that
     * assignment fails to compile. So does adding an initializer here while the block still
     * assigns the field, since a final field may be set only once.
     */
    public static final int add_ip_button_text;

    /**
     * As a blank final it is not a constant expression: a class reading it fetches 2131820610 from
     * this class, and the first such read starts class initialization if that has not yet run. It
     * also cannot be a case label in a switch or an annotation element value, so code branching on
     * it must compare with == instead.
     */
    public static final int add_ip_dialog_title;

    public static final int add_roku_ip_troubleshoot_option = 2131820614;

    public static final int airplay_devices_dialog_description;

    /**
     * Takes 2131820624, one above the blank final just before it at 2131820623. Both forms draw
     * from the same sequence, so whether a field is a constant tells nothing about its number.
     */
    public static final int allow_all_dialog_button = 2131820624;

    public static final int already_have_premium_dialog_button = 2131820628;

    public static final int already_have_premium_dialog_message = 2131820629;

    public static final int already_have_premium_dialog_title = 2131820630;

    public static final int always_do_this_checkbox_description = 2131820633;

    public static final int an_email_address_is_not_a_valid_answer = 2131820634;

    public static final int an_ip_is_not_valid_response = 2131820635;

    public static final int analyzing_iptv_list_dialog_title = 2131820636;

    public static final int analyzing_video_dialog_title = 2131820637;

    /**
     * Being a constant, it may appear where the language demands one, such as a switch case label,
     * which a blank final like add_ip_dialog_title cannot do. Reading it never triggers class
     * initialization, because the reading class already holds 2131820640 from when it was
     * compiled.
     */
    public static final int app_name = 2131820640;

    public static final int appbar_scrolling_view_behavior = 2131820641;

    public static final int apple_tv_app_dialog_message = 2131820642;

    public static final int apple_tv_app_dialog_title = 2131820643;

    public static final int ask_user_to_grant_access_dialog_message = 2131820644;

    public static final int attempt_to_sync_audio = 2131820645;

    public static final int audio_on_device_adjust_delay_label = 2131820647;

    public static final int audio_on_this_device_warning_1 = 2131820648;

    public static final int audio_on_this_device_warning_2 = 2131820649;

    /**
     * Starts a stretch in which every field down to battery_optimization_warning_line_1 is a blank
     * final. The static block values them from 2131820652 upward, in the same alphabetical order
     * as these declarations.
     */
    public static final int autoplay_error_dialog_message;

    public static final int autoplay_error_dialog_title;

    public static final int back_dialog_button;

    /**
     * Holds 2131820656 while back_dialog_button holds 2131820654; 2131820655 belongs to no field
     * in this class.
     */
    public static final int back_to_parent_folder;

    /**
     * The three background_style_ fields take 2131820657, 2131820658 and 2131820659 in the
     * spelling order none, normal, rounded. The numbers are not a ranking of styles, so code must
     * not compare them with < or > to choose one.
     */
    public static final int background_style_none;

    public static final int background_style_normal;

    public static final int background_style_rounded;

    /**
     * First of eleven banner_message_ fields with the consecutive values 2131820672 through
     * 2131820682, from bookmarks to video_not_playing, all assigned in the static block.
     */
    public static final int banner_message_bookmarks;

    public static final int banner_message_buffering;

    public static final int banner_message_get_premium;

    public static final int banner_message_having_issues;

    public static final int banner_message_issues_not_on_faq;

    public static final int banner_message_no_sound;

    public static final int banner_message_quality;

    public static final int banner_message_seeing_video_ads;

    public static final int banner_message_skipping;

    public static final int banner_message_video_ending_abruptly;

    public static final int banner_message_video_not_playing;

    /**
     * Sorts ahead of the battery_ names because, after the shared letters 'batter', the next
     * character '_' (95) is lower than 'y' (121). Hence this field holds 2131820683 and
     * battery_optimization_warning_line_1 holds 2131820685.
     */
    public static final int batter_tap_target_hint_message;

    public static final int batter_tap_target_hint_title;

    public static final int battery_optimization_warning_line_1;

    /**
     * A constant between two blank finals: line_1 above (2131820685) and
     * battery_optimizations_warning_after_phone_went_idle below (2131820687) are set in the static
     * block, while this one is set on its declaration. Callers compiled against it keep 2131820686
     * themselves, whereas for its two neighbours they read the field in this class.
     */
    public static final int battery_optimization_warning_line_2 = 2131820686;

    public static final int battery_optimizations_warning_after_phone_went_idle;

    public static final int bottom_sheet_behavior = 2131820701;

    public static final int buffering_learn_more_button = 2131820710;

    public static final int buffering_long_message = 2131820711;

    /**
     * Holds 2131820713, two above buffering_long_message (2131820711); 2131820712 is unused here.
     */
    public static final int buffering_title = 2131820713;

    /**
     * The button_label_ group, 2131820714 to 2131820758, mixes both forms: ask_question, bookmarks
     * and buffering_help (714 to 716) are set in the static block, while cast and choose_services
     * (717, 718) carry theirs here. Moving a field from one form to the other keeps its id only if
     * the exact number moves with it. The static-block line must also be removed when the value
     * moves onto the declaration.
     */
    public static final int button_label_ask_question;

    public static final int button_label_bookmarks;

    public static final int button_label_buffering_help;

    public static final int button_label_cast = 2131820717;

    public static final int button_label_choose_services = 2131820718;

    public static final int button_label_contact_support;

    public static final int button_label_doze = 2131820722;

    public static final int button_label_fast_forward;

    public static final int button_label_get_premium;

    public static final int button_label_having_issues_help;

    public static final int button_label_headphones = 2131820726;

    public static final int button_label_help;

    public static final int button_label_jump_back;

    public static final int button_label_max_volume = 2131820729;

    public static final int button_label_mute = 2131820730;

    public static final int button_label_next = 2131820731;

    public static final int button_label_no_sound;

    public static final int button_label_phone_audio = 2131820733;

    public static final int button_label_play_pause;

    public static final int button_label_playback_rate = 2131820735;

    public static final int button_label_playback_speed = 2131820736;

    public static final int button_label_previous = 2131820737;

    public static final int button_label_proxy_in_use = 2131820738;

    public static final int button_label_quality;

    /**
     * 2131820740 is skipped between button_label_quality (739) and this field. The group also
     * skips 745 before button_label_seeing_video_ads, 751 before button_label_tune and 754 before
     * button_label_video_not_playing.
     */
    public static final int button_label_repeat = 2131820741;

    public static final int button_label_rewind;

    public static final int button_label_rotate_ccw = 2131820743;

    public static final int button_label_rotate_cw = 2131820744;

    public static final int button_label_seeing_video_ads;

    public static final int button_label_skip_forward;

    public static final int button_label_skipping;

    public static final int button_label_stop;

    public static final int button_label_subtitles = 2131820750;

    public static final int button_label_tune = 2131820752;

    public static final int button_label_video_ending_abruptly;

    public static final int button_label_video_not_playing;

    public static final int button_label_volume = 2131820756;

    public static final int button_label_zoom_in = 2131820757;

    public static final int button_label_zoom_out = 2131820758;

    /**
     * Comes after every button_label_ name because 's' follows 'l', so its 2131820759 is one above
     * button_label_zoom_out's 2131820758.
     */
    public static final int button_save = 2131820759;

    /**
     * Blank final given 2131820761 by the static block; 2131820760, between button_save and this
     * field, is unused.
     */
    public static final int cancel_dialog_button;

    public static final int capture_android_logs_description = 2131820762;

    public static final int capture_android_logs_title = 2131820763;

    /**
     * Opens 45 consecutive constants, 2131820764 through cast_unmute at 2131820808, with no blank
     * finals among them. Digits in names such as cast_forward_10 and cast_forward_30 are part of
     * the spelling only; those two hold 2131820780 and 2131820781.
     */
    public static final int cast_ad_label = 2131820764;

    public static final int cast_casting_to_device = 2131820765;

    public static final int cast_closed_captions = 2131820766;

    public static final int cast_closed_captions_unavailable = 2131820767;

    public static final int cast_connecting_to_device = 2131820768;

    public static final int cast_device_volume_label = 2131820769;

    public static final int cast_disconnect = 2131820770;

    public static final int cast_expanded_controller_ad_image_description = 2131820771;

    public static final int cast_expanded_controller_ad_in_progress = 2131820772;

    public static final int cast_expanded_controller_background_image = 2131820773;

    public static final int cast_expanded_controller_live_head_description = 2131820774;

    public static final int cast_expanded_controller_live_stream_indicator = 2131820775;

    public static final int cast_expanded_controller_loading = 2131820776;

    public static final int cast_expanded_controller_skip_ad_label = 2131820777;

    public static final int cast_expanded_controller_skip_ad_text = 2131820778;

    public static final int cast_forward = 2131820779;

    public static final int cast_forward_10 = 2131820780;

    public static final int cast_forward_30 = 2131820781;

    public static final int cast_intro_overlay_button_text = 2131820782;

    public static final int cast_invalid_stream_duration_text = 2131820783;

    public static final int cast_invalid_stream_position_text = 2131820784;

    public static final int cast_live_label = 2131820785;

    public static final int cast_mute = 2131820786;

    public static final int cast_notification_connected_message = 2131820787;

    public static final int cast_notification_connecting_message = 2131820788;

    public static final int cast_notification_default_channel_name = 2131820789;

    public static final int cast_notification_disconnect = 2131820790;

    public static final int cast_pause = 2131820791;

    public static final int cast_play = 2131820792;

    public static final int cast_rewind = 2131820793;

    public static final int cast_rewind_10 = 2131820794;

    public static final int cast_rewind_30 = 2131820795;

    public static final int cast_seek_bar = 2131820796;

    public static final int cast_skip_next = 2131820797;

    public static final int cast_skip_prev = 2131820798;

    public static final int cast_stop = 2131820799;

    public static final int cast_stop_live_stream = 2131820800;

    public static final int cast_tracks_chooser_dialog_audio = 2131820801;

    public static final int cast_tracks_chooser_dialog_cancel = 2131820802;

    public static final int cast_tracks_chooser_dialog_closed_captions = 2131820803;

    public static final int cast_tracks_chooser_dialog_default_track_name = 2131820804;

    public static final int cast_tracks_chooser_dialog_none = 2131820805;

    public static final int cast_tracks_chooser_dialog_ok = 2131820806;

    public static final int cast_tracks_chooser_dialog_subtitles = 2131820807;

    public static final int cast_unmute = 2131820808;

    /**
     * Blank final valued 2131820810, after cast_unmute (2131820808) with 2131820809 unused.
     * 'casting' sorts after every 'cast_' name because 'i' (105) is above '_' (95).
     */
    public static final int casting_notification;

    /**
     * Opens 73 consecutive constants, 2131820811 through ccl_version at 2131820883. Differing
     * prefixes keep related names apart: ccl_key_caption_text_color is 2131820848 while
     * ccl_prefs_caption_text_color_title is 2131820876, because 'key' and 'prefs' sort at
     * different places.
     */
    public static final int ccl_cancel = 2131820811;

    public static final int ccl_caption = 2131820812;

    public static final int ccl_caption_audio = 2131820813;

    public static final int ccl_caption_no_audio_tracks = 2131820814;

    public static final int ccl_caption_no_text_tracks = 2131820815;

    public static final int ccl_caption_no_tracks_available = 2131820816;

    public static final int ccl_caption_subtitles = 2131820817;

    public static final int ccl_casting_to_device = 2131820818;

    public static final int ccl_disconnect = 2131820819;

    public static final int ccl_error = 2131820820;

    public static final int ccl_failed_app_launch_timeout = 2131820821;

    public static final int ccl_failed_authorization_timeout = 2131820822;

    public static final int ccl_failed_no_connection = 2131820823;

    public static final int ccl_failed_no_connection_short = 2131820824;

    public static final int ccl_failed_no_connection_trans = 2131820825;

    public static final int ccl_failed_perform_action = 2131820826;

    public static final int ccl_failed_receiver_player_error = 2131820827;

    public static final int ccl_failed_seek = 2131820828;

    public static final int ccl_failed_setting_volume = 2131820829;

    public static final int ccl_failed_status_request = 2131820830;

    public static final int ccl_failed_to_connect = 2131820831;

    public static final int ccl_failed_to_find_app = 2131820832;

    public static final int ccl_failed_to_launch_app = 2131820833;

    public static final int ccl_failed_to_load_media = 2131820834;

    public static final int ccl_failed_to_pause = 2131820835;

    public static final int ccl_failed_to_play = 2131820836;

    public static final int ccl_failed_to_set_track_style = 2131820837;

    public static final int ccl_failed_to_stop = 2131820838;

    public static final int ccl_forward = 2131820839;

    public static final int ccl_info_na = 2131820840;

    public static final int ccl_intro_overlay_button_text = 2131820841;

    public static final int ccl_key_caption_background_color = 2131820842;

    public static final int ccl_key_caption_background_opacity = 2131820843;

    public static final int ccl_key_caption_edge_type = 2131820844;

    public static final int ccl_key_caption_enabled = 2131820845;

    public static final int ccl_key_caption_font_family = 2131820846;

    public static final int ccl_key_caption_font_scale = 2131820847;

    public static final int ccl_key_caption_text_color = 2131820848;

    public static final int ccl_key_caption_text_opacity = 2131820849;

    public static final int ccl_live = 2131820850;

    public static final int ccl_loading = 2131820851;

    public static final int ccl_media_route_menu_title = 2131820852;

    public static final int ccl_mini_upnext = 2131820853;

    public static final int ccl_no_media_info = 2131820854;

    public static final int ccl_none = 2131820855;

    public static final int ccl_off = 2131820856;

    public static final int ccl_ok = 2131820857;

    public static final int ccl_on = 2131820858;

    public static final int ccl_pause = 2131820859;

    public static final int ccl_pick_tracks = 2131820860;

    public static final int ccl_play = 2131820861;

    public static final int ccl_prefs_caption_background_color_title = 2131820862;

    public static final int ccl_prefs_caption_background_color_value_default = 2131820863;

    public static final int ccl_prefs_caption_background_opacity_title = 2131820864;

    public static final int ccl_prefs_caption_background_opacity_value_default = 2131820865;

    public static final int ccl_prefs_caption_disabled = 2131820866;

    public static final int ccl_prefs_caption_edge_color_title = 2131820867;

    public static final int ccl_prefs_caption_edge_type_title = 2131820868;

    public static final int ccl_prefs_caption_edge_type_value_default = 2131820869;

    public static final int ccl_prefs_caption_enabled = 2131820870;

    public static final int ccl_prefs_caption_enabled_title = 2131820871;

    public static final int ccl_prefs_caption_font_family_title = 2131820872;

    public static final int ccl_prefs_caption_font_family_value_default = 2131820873;

    public static final int ccl_prefs_caption_font_scale_title = 2131820874;

    public static final int ccl_prefs_caption_font_scale_value_default = 2131820875;

    public static final int ccl_prefs_caption_text_color_title = 2131820876;

    public static final int ccl_prefs_caption_text_color_value_default = 2131820877;

    public static final int ccl_prefs_caption_text_opacity_title = 2131820878;

    public static final int ccl_prefs_caption_text_opacity_value_default = 2131820879;

    public static final int ccl_rewind = 2131820880;

    public static final int ccl_skip_next = 2131820881;

    public static final int ccl_skip_previous = 2131820882;

    public static final int ccl_version = 2131820883;

    /**
     * Follows the run that ccl_cancel began. character_counter_content_description comes next at
     * 2131820889, so 2131820885 to 2131820888 are unused here.
     */
    public static final int change_log_title = 2131820884;

    public static final int character_counter_content_description = 2131820889;

    public static final int character_counter_overflowed_content_description = 2131820890;

    public static final int character_counter_pattern = 2131820891;

    public static final int check_live_stream_pref_summary = 2131820892;

    public static final int check_live_stream_pref_title = 2131820893;

    public static final int chip_text = 2131820894;

    public static final int chromecast_app_id = 2131820895;

    public static final int clear_text_end_icon_content_description = 2131820903;

    /**
     * Blank final valued 2131820905, between clear_text_end_icon_content_description (2131820903)
     * and code_is_case_insensitive (2131820907), with 2131820904 and 2131820906 skipped on either
     * side.
     */
    public static final int close_dialog_button;

    public static final int code_is_case_insensitive = 2131820907;

    public static final int code_step_line = 2131820908;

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

    public static final int connect_dialog_title = 2131820936;

    public static final int connect_sdk_connection_failed = 2131820937;

    public static final int connect_sdk_pairing_pin_prompt_tv = 2131820938;

    public static final int connect_sdk_pairing_simple_prompt_tv = 2131820939;

    public static final int connect_sdk_pairing_simple_title_tv = 2131820940;

    public static final int connect_sdk_picker_select_device = 2131820941;

    public static final int connected_to_start;

    public static final int contact_support = 2131820943;

    public static final int contact_us = 2131820944;

    public static final int contact_us_dialog_title = 2131820945;

    /**
     * Blank final valued 2131820966. The gap from contact_us_dialog_title (2131820945) leaves 20
     * numbers, 2131820946 to 2131820965, without a field.
     */
    public static final int current_position_audio_dialog;

    public static final int default_contact_us_message = 2131820973;

    public static final int default_web_receiver = 2131820976;

    /**
     * Blank final (2131820983) next to the constant device_list_troubleshoot_option (2131820984).
     * A class that reads only that constant never causes this class to initialize, since the value
     * was fixed when the reader was compiled. A class that reads this field does trigger
     * initialization, and the static block then sets every blank final at once.
     */
    public static final int device_list_toggle_wifi;

    public static final int device_list_troubleshoot_option = 2131820984;

    public static final int device_list_turn_on_wifi;

    public static final int device_not_enabled_message;

    public static final int device_not_enabled_title;

    public static final int disable_battery_optimizations_button;

    public static final int disable_error_reporting_settings_description = 2131820994;

    public static final int disable_error_reporting_settings_title = 2131820995;

    public static final int disable_personalized_ads_description = 2131820997;

    public static final int disable_personalized_ads_title = 2131820998;

    /**
     * Reads of this field yield 2131821005 only once class initialization has finished. The JVM
     * runs the static block once per class loader and makes other threads that touch the class
     * wait until it completes. The block calls no other code, so it finishes without depending on
     * any other class.
     */
    public static final int disconnect;

    public static final int dismiss_dialog_button;

    public static final int dlna_devices_dialog_description;

    public static final int done_dialog_button;

    public static final int dont_like_ads_dialog_title = 2131821012;

    public static final int dont_like_ads_message = 2131821013;

    public static final int dont_show_again = 2131821016;

    public static final int download_on_tv = 2131821028;

    /**
     * Blank final (2131821036). The four downloading_ and downloads_ fields after it are blank
     * finals too, at 2131821038, 2131821039, 2131821040 and 2131821044; 'downloaded' sorts before
     * 'downloading' because 'e' comes before 'i'.
     */
    public static final int downloaded_subs_dialog_title;

    public static final int downloading_subtitle;

    public static final int downloading_subtitle_dialog_message;

    public static final int downloading_subtitle_dialog_title;

    public static final int downloads_title_on_subtitles_dialog;

    public static final int email_address_field_description_for_premium_dialog = 2131821048;

    public static final int email_address_text_field_hint = 2131821049;

    public static final int empty_field_error_message = 2131821050;

    public static final int enable_other_mime_types_pref_summary = 2131821055;

    public static final int enable_other_mime_types_pref_title = 2131821056;

    public static final int error_converting_subtitle_message;

    public static final int error_downloading_subtitle_message;

    /**
     * Constant (2131821064) set between the blank final error_downloading_subtitle_message
     * (2131821063) and the next blank final at 2131821067. In the error_ group the form changes
     * field by field, so it must be read line by line rather than assumed from the prefix.
     */
    public static final int error_icon_content_description = 2131821064;

    public static final int error_login_into_opensubtitles_dialog_message;

    public static final int error_playback_state_start;

    public static final int error_saving_login_info_for_opensubtitles_dialog_message;

    public static final int error_searching_for_subtitles_dialog_message;

    public static final int error_searching_subtitles_message;

    /**
     * Constant at 2131821080, directly followed by the blank final
     * error_starting_subtitles_manager at 2131821081.
     */
    public static final int error_sending_invites_dialog_message = 2131821080;

    public static final int error_starting_subtitles_manager;

    /**
     * Opens 37 consecutive constants, 2131821087 through exo_track_unknown at 2131821123. By
     * spelling alone the exo_controls_ names come first, then exo_download_, then exo_item_list,
     * then the exo_track_ names.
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

    /**
     * Three blank finals, 2131821125 to 2131821127, follow exo_track_unknown with 2131821124
     * unused. The constant exposed_dropdown_menu_content_description then takes 2131821128.
     */
    public static final int experimental_subtitles_dialog_always_do_this_label;

    public static final int experimental_subtitles_dialog_message;

    public static final int experimental_subtitles_dialog_title;

    public static final int exposed_dropdown_menu_content_description = 2131821128;

    public static final int fab_transformation_scrim_behavior = 2131821130;

    public static final int fab_transformation_sheet_behavior = 2131821131;

    /**
     * faq_answer_disconnect_1 to _4 hold 2131821134 to 2131821137, and faq_answer_missing_device_1
     * to _6 hold 2131821142 to 2131821147. Numbered suffixes line up with the values only because
     * each series stays within single digits; a _10 would sort before _2.
     */
    public static final int faq_answer_disconnect_1 = 2131821134;

    public static final int faq_answer_disconnect_2 = 2131821135;

    public static final int faq_answer_disconnect_3 = 2131821136;

    public static final int faq_answer_disconnect_4 = 2131821137;

    public static final int faq_answer_missing_device_1 = 2131821142;

    public static final int faq_answer_missing_device_2 = 2131821143;

    public static final int faq_answer_missing_device_3 = 2131821144;

    public static final int faq_answer_missing_device_4 = 2131821145;

    public static final int faq_answer_missing_device_5 = 2131821146;

    public static final int faq_answer_missing_device_6 = 2131821147;

    public static final int faq_answer_no_audio = 2131821148;

    public static final int faq_answer_skip_forward = 2131821151;

    public static final int faq_answer_subtitles_access = 2131821152;

    public static final int faq_answer_subtitles_supported_devices = 2131821157;

    /**
     * Blank finals at 2131821170 and 2131821171, between faq_answer_subtitles_supported_devices
     * (2131821157) and the constant faq_dialog_button (2131821172).
     */
    public static final int faq_contact_us_user_message_label;

    public static final int faq_contact_us_user_message_long_description;

    public static final int faq_dialog_button = 2131821172;

    public static final int faq_question_disconnect = 2131821174;

    public static final int faq_question_missing_device = 2131821178;

    public static final int faq_question_no_audio = 2131821179;

    public static final int faq_question_premium = 2131821180;

    public static final int faq_question_skip_forward = 2131821183;

    public static final int faq_question_subtitles = 2131821184;

    public static final int faq_question_video_buffers = 2131821187;

    public static final int fire_tv_devices_dialog_description;

    public static final int fire_tv_subtitles_warning = 2131821198;

    /**
     * The font_family_ fields switch form almost line by line. casual (2131821201) and cursive
     * (2131821203) come from the static block, condensed (2131821202) and medium (2131821204) from
     * their declarations, and monospaced_sans_serif through small_caps (2131821205 to 2131821209)
     * from the block again.
     */
    public static final int font_family_casual;

    public static final int font_family_condensed = 2131821202;

    public static final int font_family_cursive;

    public static final int font_family_medium = 2131821204;

    public static final int font_family_monospaced_sans_serif;

    public static final int font_family_monospaced_serif;

    public static final int font_family_sans_serif;

    public static final int font_family_serif;

    public static final int font_family_small_caps;

    /**
     * fullscreen_error_dialog_message and _title take 2131821210 and 2131821211 in the static
     * block. The gdpr_ constants start at 2131821213, leaving 2131821212 unused.
     */
    public static final int fullscreen_error_dialog_message;

    public static final int fullscreen_error_dialog_title;

    public static final int gdpr_allow_button_label = 2131821213;

    public static final int gdpr_click_here_for_privacy_policy = 2131821214;

    public static final int gdpr_dialog_implete_error_message = 2131821215;

    public static final int gdpr_dialog_implete_error_title = 2131821216;

    public static final int gdpr_dialog_title = 2131821217;

    public static final int gdpr_disallow_button_label = 2131821218;

    public static final int gdpr_welcome = 2131821219;

    public static final int generic_dialog_title_for_operation_finished = 2131821220;

    /**
     * Blank final at 2131821221, right after the constant
     * generic_dialog_title_for_operation_finished (2131821220). generic_error_dialog_title and
     * generic_warning_dialog_title follow as blank finals at 2131821222 and 2131821223.
     */
    public static final int generic_error_contact_support;

    public static final int generic_error_dialog_title;

    public static final int generic_warning_dialog_title;

    public static final int get_premium_dialog_button = 2131821225;

    public static final int google_cast_devices_dialog_description;

    public static final int google_play_services_exception_message = 2131821231;

    /**
     * The grpd_ names sort after the gdpr_ ones, since 'r' is above 'd' at the second letter.
     * These six therefore take 2131821234 to 2131821239, apart from the gdpr_ run at 2131821213 to
     * 2131821219, so a lookup by value range for one prefix does not cover the other.
     */
    public static final int grpd_domain_reporting_paragraph = 2131821234;

    public static final int grpd_domain_reporting_title = 2131821235;

    public static final int grpd_error_and_crash_reporting_paragraph = 2131821236;

    public static final int grpd_error_and_crash_reporting_title = 2131821237;

    public static final int grpd_personalized_ads_reporting_paragraph = 2131821238;

    public static final int grpd_personalized_ads_reporting_title = 2131821239;

    public static final int hide_bottom_view_on_scroll_behavior = 2131821241;

    public static final int how_are_we_doing = 2131821246;

    /**
     * Blank final at 2131821247, one above how_are_we_doing (2131821246).
     */
    public static final int how_long_ago_was_the_subtitle_found;

    public static final int i_love_it_rate_us_dialog_button = 2131821251;

    public static final int iab_setup_error_message_start = 2131821252;

    public static final int icon_content_description = 2131821253;

    public static final int ignore_battery_optimizations_button;

    public static final int install_tv_app = 2131821260;

    /**
     * Blank final at 2131821278, one below the constant invalid_ip_or_host at 2131821279. A name
     * that is a prefix of another sorts first and gets the lower number.
     */
    public static final int invalid_ip;

    public static final int invalid_ip_or_host = 2131821279;

    public static final int ip_added_message = 2131821284;

    /**
     * Blank final at 2131821285, between the constants ip_added_message (2131821284) and
     * ip_warning (2131821286).
     */
    public static final int ip_address_input_hint;

    public static final int ip_warning = 2131821286;

    public static final int is_this_a_samsung_tizen_tv;

    public static final int is_this_a_vewd_tv;

    public static final int is_this_an_lg_tv;

    public static final int kodi_ask_to_replace_file = 2131821302;

    public static final int kodi_dir_not_found = 2131821303;

    public static final int kodi_file_installed_message = 2131821304;

    public static final int language_dropdown_title_for_subtitles = 2131821305;

    public static final int language_label = 2131821306;

    public static final int language_title_on_subtitles_dialog;

    public static final int lg_tv_warning;

    public static final int loading = 2131821321;

    public static final int loading_media;

    public static final int location_permission_denied_message = 2131821331;

    public static final int login_anonymous_button = 2131821333;

    public static final int login_button = 2131821334;

    public static final int logout;

    public static final int manual_slide_show_mode = 2131821340;

    public static final int manually_set_audio_start_position = 2131821341;

    /**
     * md_back_label through md_storage_perm_error hold the consecutive constants 2131821342 to
     * 2131821349. The blank final media_control_error_message_start follows at 2131821350.
     */
    public static final int md_back_label = 2131821342;

    public static final int md_cancel_label = 2131821343;

    public static final int md_choose_label = 2131821344;

    public static final int md_custom_label = 2131821345;

    public static final int md_done_label = 2131821346;

    public static final int md_error_label = 2131821347;

    public static final int md_presets_label = 2131821348;

    public static final int md_storage_perm_error = 2131821349;

    public static final int media_control_error_message_start;

    public static final int mini_controller_full_control_hint = 2131821355;

    /**
     * From here through must_enter_a_minute_value_only at 2131821417 there are 57 values with no
     * gap. Every mr_ and mtrl_ field is a constant, and must_enter_a_minute_value_only is the only
     * blank final among them.
     */
    public static final int mr_button_content_description = 2131821361;

    public static final int mr_cast_button_connected = 2131821362;

    public static final int mr_cast_button_connecting = 2131821363;

    public static final int mr_cast_button_disconnected = 2131821364;

    public static final int mr_cast_dialog_title_view_placeholder = 2131821365;

    public static final int mr_chooser_searching = 2131821366;

    public static final int mr_chooser_title = 2131821367;

    public static final int mr_controller_album_art = 2131821368;

    public static final int mr_controller_casting_screen = 2131821369;

    public static final int mr_controller_close_description = 2131821370;

    public static final int mr_controller_collapse_group = 2131821371;

    public static final int mr_controller_disconnect = 2131821372;

    public static final int mr_controller_expand_group = 2131821373;

    public static final int mr_controller_no_info_available = 2131821374;

    public static final int mr_controller_no_media_selected = 2131821375;

    public static final int mr_controller_pause = 2131821376;

    public static final int mr_controller_play = 2131821377;

    public static final int mr_controller_stop = 2131821378;

    public static final int mr_controller_stop_casting = 2131821379;

    public static final int mr_controller_volume_slider = 2131821380;

    public static final int mr_dialog_groupable_header = 2131821381;

    public static final int mr_dialog_transferable_header = 2131821382;

    public static final int mr_system_route_name = 2131821383;

    public static final int mr_user_route_category_name = 2131821384;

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
     * Closes that unbroken run with 2131821417 from the static block. nav_title_about follows at
     * 2131821423, leaving 2131821418 to 2131821422 unused.
     */
    public static final int must_enter_a_minute_value_only;

    /**
     * The nav_title_ values step unevenly, ending in 1423, 1425, 1431, 1438, 1440, 1442 and 1444.
     * Neighbouring names here are not neighbouring numbers, so code must not step from one id to
     * the next by adding 1.
     */
    public static final int nav_title_about = 2131821423;

    public static final int nav_title_beta = 2131821425;

    public static final int nav_title_faq = 2131821431;

    public static final int nav_title_rate_us = 2131821438;

    public static final int nav_title_recommend_app = 2131821440;

    public static final int nav_title_settings = 2131821442;

    public static final int nav_title_whats_new = 2131821444;

    public static final int need_extra_help_label = 2131821445;

    public static final int need_more_help = 2131821446;

    public static final int netcast_devices_dialog_description;

    /**
     * The short name no gets 2131821460, ahead of no_app_on_tv at 2131821462, because a name that
     * is a prefix of another sorts first. The numbers 2131821448 to 2131821459 before it are
     * unused here.
     */
    public static final int no = 2131821460;

    public static final int no_app_on_tv = 2131821462;

    public static final int no_dialog_button;

    public static final int no_email_app_found = 2131821466;

    public static final int no_radio_button = 2131821469;

    /**
     * Blank final at 2131821470, one below the constant no_streaming_devices_found (2131821471),
     * since 'enabled' sorts before 'found'.
     */
    public static final int no_streaming_devices_enabled_on_connect_dialog;

    public static final int no_streaming_devices_found = 2131821471;

    public static final int no_subtitles_button_title = 2131821472;

    public static final int no_thanks_dialog_button = 2131821473;

    public static final int no_video_is_playing_phone_audio_error;

    /**
     * Constant at 2131821477, after the blank final no_video_is_playing_phone_audio_error
     * (2131821474). 'none' follows every 'no_' name because '_' (95) sorts before 'n' (110).
     */
    public static final int none = 2131821477;

    public static final int not_connected_error_message_while_choosing_subtitles;

    public static final int not_finding_your_streaming_device = 2131821483;

    public static final int ok_dialog_button = 2131821487;

    public static final int old_chromecast_app_id;

    public static final int on_screen = 2131821491;

    public static final int open_app_store_on_the_smart_tv = 2131821493;

    public static final int open_scan_troubleshooter = 2131821495;

    public static final int open_settings_dialog_button = 2131821497;

    public static final int open_subtitles_login_dialog_title;

    public static final int open_subtitles_no_subtitles_found = 2131821499;

    public static final int open_wvc_on_tv = 2131821502;

    public static final int opensubtitles_search_dialog_title;

    /**
     * optimization_settings_not_found_message and _title are blank finals at 2131821504 and
     * 2131821505. other_apps_dialog_button follows as a constant at 2131821507.
     */
    public static final int optimization_settings_not_found_message;

    public static final int optimization_settings_not_found_title;

    public static final int other_apps_dialog_button = 2131821507;

    public static final int password_input_title = 2131821510;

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

    public static final int phone_volume_label = 2131821529;

    public static final int play_audio_on_this_device_dialog_title = 2131821531;

    public static final int play_button_label = 2131821532;

    public static final int played_progress_video_list_item = 2131821535;

    /**
     * Blank final at 2131821538, just before the constants please_only_enter_an_email_address
     * (2131821539) and please_reboot_device (2131821540).
     */
    public static final int please_enter_the_pairing_pin_dialog_title;

    public static final int please_only_enter_an_email_address = 2131821539;

    public static final int please_reboot_device = 2131821540;

    /**
     * Blank final at 2131821541. The next field, pref_prompt_subtitles_settings_description, is
     * 2131821607, so the 65 numbers 2131821542 to 2131821606 have no field in this class.
     */
    public static final int please_wait;

    public static final int pref_prompt_subtitles_settings_description = 2131821607;

    public static final int pref_prompt_subtitles_settings_title = 2131821608;

    public static final int pref_reconnect_to_streaming_device_description = 2131821610;

    public static final int pref_reconnect_to_streaming_device_title = 2131821611;

    public static final int premium_dialog_no_thanks_button = 2131821634;

    public static final int premium_issues_contact_us_question_1 = 2131821635;

    public static final int premium_issues_contact_us_question_2 = 2131821636;

    public static final int premium_issues_contact_us_question_3 = 2131821637;

    public static final int premium_required_dialog_title = 2131821640;

    public static final int premium_required_thank_you = 2131821641;

    public static final int premium_trial_dialog_button = 2131821642;

    /**
     * Blank final at 2131821645. The next field, purchase_error_message, is also a blank final, at
     * 2131821653, leaving 2131821646 to 2131821652 unused.
     */
    public static final int problem_starting_video_playback_error_message;

    public static final int purchase_error_message;

    public static final int rate_dialog_if_you_are_happy = 2131821657;

    public static final int rate_dialog_report_problem_button_title = 2131821658;

    public static final int rate_dialog_send_feedback = 2131821659;

    public static final int rate_dialog_thank_you = 2131821660;

    public static final int rate_dialog_we_love_to_hear_from_you = 2131821661;

    public static final int rate_us_dialog_button = 2131821663;

    public static final int refresh_device_list = 2131821668;

    public static final int register_dialog_button = 2131821669;

    public static final int remote = 2131821671;

    public static final int remove_ads_button_label = 2131821672;

    public static final int report_ad_message = 2131821682;

    public static final int report_ad_reason_imagery = 2131821683;

    public static final int report_ad_reason_inappropriate = 2131821684;

    public static final int report_ad_reason_misleading = 2131821685;

    public static final int report_ad_reason_not_specified = 2131821686;

    public static final int report_ad_reason_playAudio = 2131821687;

    public static final int report_ad_reason_shaky = 2131821688;

    public static final int report_ad_reason_unwantedBehavior = 2131821689;

    public static final int report_ad_title_reason = 2131821690;

    public static final int request_permission_again_dialog_button = 2131821691;

    public static final int resume_dialog_last_played_label = 2131821704;

    public static final int resume_message = 2131821706;

    public static final int resume_title = 2131821707;

    public static final int roku_channel_dialog_message;

    public static final int roku_channel_dialog_title;

    public static final int roku_channel_failed_to_install = 2131821710;

    public static final int roku_devices_dialog_description;

    public static final int roku_subtitles_error;

    /**
     * Starts five blank finals in a row. They are rotate_zoom_dialog_title (2131821715), the two
     * route_audio_on_this_device_ labels (2131821716, 2131821717) and the two
     * routing_video_through_phone_warning_ fields (2131821720, 2131821721).
     */
    public static final int rotate_zoom_dialog_title;

    /**
     * The off label takes 2131821716 and the on label 2131821717 because 'f' sorts before 'n'.
     * Which id is larger says nothing about state, so code must test each id by equality.
     */
    public static final int route_audio_on_this_device_off_label;

    public static final int route_audio_on_this_device_on_label;

    public static final int routing_video_through_phone_warning_message;

    public static final int routing_video_through_phone_warning_title;

    public static final int s1 = 2131821722;

    public static final int s2 = 2131821723;

    public static final int s3 = 2131821724;

    public static final int s4 = 2131821725;

    public static final int s5 = 2131821726;

    public static final int s6 = 2131821727;

    public static final int s7 = 2131821728;

    public static final int scan_configuration_title = 2131821731;

    public static final int scanning_for_devices_label = 2131821733;

    public static final int scanning_for_label_on_connect_dialog = 2131821734;

    public static final int search_for_wvc = 2131821737;

    public static final int search_menu_title = 2131821738;

    public static final int searching_for_ip;

    /**
     * Names order by their characters, not by the numbers in them. seconds_10 is 2131821741,
     * seconds_120 is 2131821742 and seconds_15 is 2131821743, while seconds_5 at 2131821748 lands
     * after seconds_40 (2131821747). Code that needs the seconds as a quantity cannot take it from
     * these ids.
     */
    public static final int seconds_10 = 2131821741;

    public static final int seconds_120 = 2131821742;

    public static final int seconds_15 = 2131821743;

    public static final int seconds_20 = 2131821744;

    public static final int seconds_25 = 2131821745;

    public static final int seconds_30 = 2131821746;

    public static final int seconds_40 = 2131821747;

    public static final int seconds_5 = 2131821748;

    public static final int seconds_50 = 2131821749;

    public static final int seconds_60 = 2131821750;

    public static final int seconds_90 = 2131821751;

    public static final int select_a_file_dialog_title = 2131821752;

    public static final int select_subtitles_file_dialog_title;

    public static final int send_email = 2131821754;

    public static final int send_email_contact_us_dialog_button = 2131821755;

    /**
     * The blank finals simple_pairing_dialog_title (2131821774) and simple_paring_dialog_message
     * (2131821775) sit next to each other because their spellings first differ at 'i' versus 'r'.
     */
    public static final int simple_pairing_dialog_title;

    public static final int simple_paring_dialog_message;

    public static final int skip_back_seconds_settings_description = 2131821776;

    public static final int skip_back_seconds_settings_title = 2131821777;

    /**
     * Blank final at 2131821779. skip_dialog_title (2131821780) follows because 'b' sorts before
     * 't', and the skip_forward_ constants come after at 2131821781 and 2131821782.
     */
    public static final int skip_dialog_button_title;

    public static final int skip_dialog_title;

    public static final int skip_forward_seconds_settings_description = 2131821781;

    public static final int skip_forward_seconds_settings_title = 2131821782;

    public static final int skip_to_minute = 2131821783;

    /**
     * slideshow_delay_dialog and the two smart_tv_message_contact_us_ fields are blank finals at
     * 2131821787, 2131821788 and 2131821789.
     */
    public static final int slideshow_delay_dialog;

    public static final int smart_tv_message_contact_us_hint;

    public static final int smart_tv_message_contact_us_message;

    public static final int special_characters_checkbox = 2131821798;

    public static final int start_over = 2131821805;

    public static final int status_bar_notification_info_overflow = 2131821808;

    public static final int still_have_questions = 2131821809;

    public static final int still_having_problems = 2131821810;

    public static final int streaming_device_lowercase = 2131821812;

    /**
     * Opens 36 consecutive values, 2131821814 through subtitles_tap_target_hint_title at
     * 2131821849, with the form changing field by field. Every subtitle_ name precedes every
     * subtitles_ name because '_' sorts before 's'. So subtitle_year_hint (2131821837) sits just
     * below subtitles_dialog_adjustments_section_title (2131821838).
     */
    public static final int subtitle_background_color = 2131821814;

    public static final int subtitle_background_style_label = 2131821815;

    public static final int subtitle_dialog_label_current_webpage = 2131821816;

    public static final int subtitle_dialog_label_downloaded = 2131821817;

    public static final int subtitle_dialog_label_local_file = 2131821818;

    public static final int subtitle_dialog_label_opensubtitles_org = 2131821819;

    public static final int subtitle_dialog_label_text_style = 2131821820;

    public static final int subtitle_dialog_label_timing = 2131821821;

    public static final int subtitle_episode_hint = 2131821822;

    public static final int subtitle_failed_to_load_message;

    /**
     * subtitle_failed_to_load_message and this field are blank finals at 2131821823 and
     * 2131821824. The next field, subtitle_font_family_label at 2131821825, is a constant.
     */
    public static final int subtitle_failed_to_load_title;

    public static final int subtitle_font_family_label = 2131821825;

    public static final int subtitle_is_not_really_subtitle_error;

    public static final int subtitle_search_dialog_title;

    public static final int subtitle_season_hint = 2131821828;

    public static final int subtitle_style_bold_text_switch = 2131821829;

    public static final int subtitle_style_dialog_title;

    public static final int subtitle_text_color = 2131821831;

    public static final int subtitle_text_edge_color = 2131821832;

    public static final int subtitle_text_edge_label = 2131821833;

    public static final int subtitle_text_size_label = 2131821834;

    public static final int subtitle_timing_dialog_title;

    public static final int subtitle_video_name_hint = 2131821836;

    public static final int subtitle_year_hint = 2131821837;

    public static final int subtitles_dialog_adjustments_section_title = 2131821838;

    public static final int subtitles_dialog_source_section_title = 2131821839;

    public static final int subtitles_dialog_subtract_message = 2131821840;

    public static final int subtitles_dialog_title = 2131821841;

    /**
     * subtitles_not_supported_message and _title are blank finals at 2131821842 and 2131821843.
     * The three subtitles_not_supported_warning fields after them carry 2131821844 to 2131821846
     * on their declarations.
     */
    public static final int subtitles_not_supported_message;

    public static final int subtitles_not_supported_title;

    public static final int subtitles_not_supported_warning = 2131821844;

    public static final int subtitles_not_supported_warning_web_receiver = 2131821845;

    public static final int subtitles_not_supported_warning_webos = 2131821846;

    public static final int subtitles_search_button = 2131821847;

    public static final int subtitles_tap_target_hint_message = 2131821848;

    public static final int subtitles_tap_target_hint_title = 2131821849;

    public static final int supported_tv_lg = 2131821851;

    public static final int supported_tv_samsung = 2131821852;

    public static final int supported_tv_vewd = 2131821853;

    /**
     * Five blank finals, 2131821861 to 2131821865, in the spelling order depressed, drop_shadow,
     * none, outline, raised. If these numbers are stored outside the program, for example as a
     * saved choice, changing them in the static block makes a stored number name a different field
     * or none.
     */
    public static final int text_edge_depressed;

    public static final int text_edge_drop_shadow;

    public static final int text_edge_none;

    public static final int text_edge_outline;

    public static final int text_edge_raised;

    public static final int timing_dialog_add_message = 2131821866;

    public static final int timing_dialog_adjustment_amount_label = 2131821867;

    public static final int title_activity_image_controller = 2131821868;

    public static final int tizen_app_dialog_message;

    public static final int tizen_app_dialog_title;

    /**
     * Every field from here through the last troubleshooter_streaming_device_question_ field is a
     * blank final: 45 fields, 2131821886 to 2131821930. The constant troubleshooting_dialog_title
     * follows at 2131821931, since 'troubleshooter' sorts before 'troubleshooting' ('e' before
     * 'i').
     */
    public static final int troubleshooter_smart_tv_question;

    public static final int troubleshooter_smart_tv_question_dlna;

    public static final int troubleshooter_smart_tv_question_google_cast;

    public static final int troubleshooter_smart_tv_question_other;

    public static final int troubleshooter_smart_tv_question_roku;

    public static final int troubleshooter_streaming_device_answer_anycast_description;

    public static final int troubleshooter_streaming_device_answer_anycast_title;

    public static final int troubleshooter_streaming_device_answer_apple_tv_description;

    public static final int troubleshooter_streaming_device_answer_apple_tv_title;

    public static final int troubleshooter_streaming_device_answer_dlna_description;

    public static final int troubleshooter_streaming_device_answer_dlna_title;

    public static final int troubleshooter_streaming_device_answer_fire_tv_description;

    public static final int troubleshooter_streaming_device_answer_fire_tv_title;

    public static final int troubleshooter_streaming_device_answer_google_cast_description;

    public static final int troubleshooter_streaming_device_answer_google_cast_title;

    public static final int troubleshooter_streaming_device_answer_lg_description;

    public static final int troubleshooter_streaming_device_answer_lg_title;

    public static final int troubleshooter_streaming_device_answer_other_description;

    public static final int troubleshooter_streaming_device_answer_other_title;

    public static final int troubleshooter_streaming_device_answer_ps_description;

    public static final int troubleshooter_streaming_device_answer_ps_title;

    public static final int troubleshooter_streaming_device_answer_roku_description;

    public static final int troubleshooter_streaming_device_answer_roku_title;

    public static final int troubleshooter_streaming_device_answer_samsung_description;

    public static final int troubleshooter_streaming_device_answer_samsung_title;

    public static final int troubleshooter_streaming_device_answer_vewd_description;

    public static final int troubleshooter_streaming_device_answer_vewd_title;

    public static final int troubleshooter_streaming_device_answer_vizio_description;

    public static final int troubleshooter_streaming_device_answer_vizio_title;

    public static final int troubleshooter_streaming_device_answer_xbox_description;

    public static final int troubleshooter_streaming_device_answer_xbox_title;

    public static final int troubleshooter_streaming_device_question;

    public static final int troubleshooter_streaming_device_question_anycast;

    public static final int troubleshooter_streaming_device_question_apple_tv;

    public static final int troubleshooter_streaming_device_question_fire_tv;

    public static final int troubleshooter_streaming_device_question_google_cast;

    public static final int troubleshooter_streaming_device_question_lg_tv;

    public static final int troubleshooter_streaming_device_question_other_dlna;

    public static final int troubleshooter_streaming_device_question_ps;

    public static final int troubleshooter_streaming_device_question_roku;

    public static final int troubleshooter_streaming_device_question_samsung_tv;

    public static final int troubleshooter_streaming_device_question_smart_tv;

    public static final int troubleshooter_streaming_device_question_vewd;

    public static final int troubleshooter_streaming_device_question_vizio;

    public static final int troubleshooter_streaming_device_question_xbox;

    public static final int troubleshooting_dialog_title = 2131821931;

    /**
     * ts_convert_dialog_message and the three ts_video_convert_dialog_ fields are blank finals at
     * 2131821934 to 2131821937. The constant turn_on_tv takes 2131821938 because 's' sorts before
     * 'u'.
     */
    public static final int ts_convert_dialog_message;

    public static final int ts_video_convert_dialog_convert_button;

    public static final int ts_video_convert_dialog_dont_convert_button;

    public static final int ts_video_convert_dialog_title;

    public static final int turn_on_tv = 2131821938;

    public static final int tv_app_receiver_dialog_hint = 2131821939;

    public static final int tv_app_receiver_dialog_label = 2131821940;

    public static final int tv_app_receiver_dialog_title = 2131821941;

    public static final int tv_app_receiver_name = 2131821942;

    /**
     * Blank final at 2131821943, after the constant tv_app_receiver_name (2131821942) since 'n'
     * sorts before 's'. tv_web_browser_receiver_service_name follows as a blank final at
     * 2131821944.
     */
    public static final int tv_app_receiver_service_name;

    public static final int tv_web_browser_receiver_service_name;

    public static final int tvs_supported = 2131821945;

    public static final int txt_dialog_download_error = 2131821946;

    public static final int txt_dialog_subtitle_download = 2131821947;

    public static final int txt_dialog_subtitle_download_finished = 2131821948;

    public static final int txt_dialog_subtitle_mx = 2131821949;

    public static final int unable_to_browse_folder_error_message = 2131821950;

    public static final int unable_to_find_activity_msg = 2131821953;

    public static final int unable_to_find_activity_title = 2131821954;

    public static final int unable_to_find_roku_device = 2131821955;

    public static final int unable_to_login_error_message;

    /**
     * unable_to_seek (2131821959) and unable_to_seek_message_start (2131821960) are blank finals.
     * unable_to_set_volume_message_start (2131821961) is a constant, and unable_to_turn_on_wifi
     * (2131821962) is a blank final again.
     */
    public static final int unable_to_seek;

    public static final int unable_to_seek_message_start;

    public static final int unable_to_set_volume_message_start = 2131821961;

    public static final int unable_to_turn_on_wifi;

    public static final int unique_identifier_warning = 2131821966;

    public static final int unselected_option_error_message = 2131821969;

    public static final int url_copied_to_clipboard = 2131821974;

    public static final int use_w_1252_for_srt_pref_summary = 2131821981;

    public static final int use_w_1252_for_srt_pref_title = 2131821982;

    public static final int username_input_password = 2131821989;

    /**
     * Constant at 2131822014. username_input_password above it is 2131821989, so the 24 numbers in
     * between have no field here.
     */
    public static final int video_domain_reporting_settings_description = 2131822014;

    public static final int video_domain_reporting_settings_title = 2131822015;

    /**
     * Blank final at 2131822024, between video_domain_reporting_settings_title (2131822015) and
     * view_instructions (2131822028).
     */
    public static final int video_on;

    public static final int view_instructions = 2131822028;

    public static final int view_label_video_seek_bar = 2131822029;

    public static final int view_label_volume_slider = 2131822030;

    /**
     * volume_control_dialog_title and the two volume_control_not_supported_dialog_ fields are
     * blank finals at 2131822032 to 2131822034. The constant vpn_missing_device follows at
     * 2131822035.
     */
    public static final int volume_control_dialog_title;

    public static final int volume_control_not_supported_dialog_message;

    public static final int volume_control_not_supported_dialog_title;

    public static final int vpn_missing_device = 2131822035;

    public static final int wake_lock_pref_summary = 2131822036;

    public static final int wake_lock_pref_title = 2131822037;

    public static final int wallet_buy_button_place_holder = 2131822038;

    /**
     * Blank final at 2131822039, one above wallet_buy_button_place_holder (2131822038).
     */
    public static final int warning_dialog_title;

    public static final int web_os_app_dialog_message;

    public static final int web_os_app_dialog_title;

    public static final int web_receiver_5 = 2131822045;

    public static final int web_receiver_6 = 2131822046;

    public static final int web_receiver_code_label = 2131822047;

    /**
     * Blank final at 2131822048 inside the web_receiver_ run, which spans 2131822045 to
     * 2131822053. This field and web_receiver_issue_getting_code (2131822050) are the only blank
     * finals in that run.
     */
    public static final int web_receiver_dialog_title;

    public static final int web_receiver_generic_functionality_warning = 2131822049;

    public static final int web_receiver_issue_getting_code;

    public static final int web_receiver_name = 2131822051;

    public static final int web_receiver_open_browser_label = 2131822052;

    public static final int web_receiver_subtitles_help = 2131822053;

    public static final int webos_devices_dialog_description;

    public static final int webpage_subs_dialog_title;

    public static final int what_is_premium_dialog_button = 2131822063;

    public static final int what_is_premium_menu_button = 2131822067;

    /**
     * what_is_your_streaming_device_input_hint (2131822068) and
     * what_streaming_device_question_label (2131822069) are blank finals. what_tvs_are_supported
     * follows as a constant at 2131822070.
     */
    public static final int what_is_your_streaming_device_input_hint;

    public static final int what_streaming_device_question_label;

    public static final int what_tvs_are_supported = 2131822070;

    public static final int write_files_permission_denied_message = 2131822072;

    /**
     * yes (2131822073) precedes yes_dialog_button, a blank final at 2131822075, and
     * yes_radio_button at 2131822076, again because a name that is a prefix of another sorts
     * first.
     */
    public static final int yes = 2131822073;

    public static final int yes_dialog_button;

    public static final int yes_radio_button = 2131822076;

    /**
     * Last field and highest value, 2131822080, set in the static block; it follows
     * yes_radio_button because 'o' sorts after 'e'. The whole table spans 1536 numbers above
     * 2131820544, all positive and well inside the int range. No field is computed from another.
     */
    public static final int you_must_enter_a_value_error_message;

    // These ids are set at class initialization, so they are not compile-time constants.
    static {
        // Each line writes a different blank final and none reads a field, so the order of the
        // lines does not change any result. They follow the declaration order, so declarations and
        // assignments can be matched top to bottom. The compiler ensures each blank final gets
        // exactly one line, since a missing or repeated assignment fails to compile.
        add_ip_button_text = 2131820609;
        add_ip_dialog_title = 2131820610;
        airplay_devices_dialog_description = 2131820623;
        autoplay_error_dialog_message = 2131820652;
        autoplay_error_dialog_title = 2131820653;
        back_dialog_button = 2131820654;
        back_to_parent_folder = 2131820656;
        background_style_none = 2131820657;
        background_style_normal = 2131820658;
        background_style_rounded = 2131820659;
        banner_message_bookmarks = 2131820672;
        banner_message_buffering = 2131820673;
        banner_message_get_premium = 2131820674;
        banner_message_having_issues = 2131820675;
        banner_message_issues_not_on_faq = 2131820676;
        banner_message_no_sound = 2131820677;
        banner_message_quality = 2131820678;
        banner_message_seeing_video_ads = 2131820679;
        banner_message_skipping = 2131820680;
        banner_message_video_ending_abruptly = 2131820681;
        banner_message_video_not_playing = 2131820682;
        batter_tap_target_hint_message = 2131820683;
        batter_tap_target_hint_title = 2131820684;
        // The next line jumps to 2131820687. 2131820686 belongs to
        // battery_optimization_warning_line_2, which has its value on its declaration and so has
        // no line here; adding one would not compile.
        battery_optimization_warning_line_1 = 2131820685;
        battery_optimizations_warning_after_phone_went_idle = 2131820687;
        // The button_label_ lines below leave out the constants of that group. A jump such as
        // 2131820716 to 2131820721 covers the constants cast and choose_services (2131820717,
        // 2131820718) plus two numbers no field uses.
        button_label_ask_question = 2131820714;
        button_label_bookmarks = 2131820715;
        button_label_buffering_help = 2131820716;
        button_label_contact_support = 2131820721;
        button_label_fast_forward = 2131820723;
        button_label_get_premium = 2131820724;
        button_label_having_issues_help = 2131820725;
        button_label_help = 2131820727;
        button_label_jump_back = 2131820728;
        button_label_no_sound = 2131820732;
        button_label_play_pause = 2131820734;
        button_label_quality = 2131820739;
        button_label_rewind = 2131820742;
        button_label_seeing_video_ads = 2131820746;
        button_label_skip_forward = 2131820747;
        button_label_skipping = 2131820748;
        button_label_stop = 2131820749;
        button_label_video_ending_abruptly = 2131820753;
        button_label_video_not_playing = 2131820755;
        cancel_dialog_button = 2131820761;
        casting_notification = 2131820810;
        close_dialog_button = 2131820905;
        connected_to_start = 2131820942;
        current_position_audio_dialog = 2131820966;
        device_list_toggle_wifi = 2131820983;
        device_list_turn_on_wifi = 2131820985;
        device_not_enabled_message = 2131820986;
        device_not_enabled_title = 2131820987;
        disable_battery_optimizations_button = 2131820990;
        disconnect = 2131821005;
        dismiss_dialog_button = 2131821006;
        dlna_devices_dialog_description = 2131821007;
        done_dialog_button = 2131821009;
        downloaded_subs_dialog_title = 2131821036;
        downloading_subtitle = 2131821038;
        downloading_subtitle_dialog_message = 2131821039;
        downloading_subtitle_dialog_title = 2131821040;
        downloads_title_on_subtitles_dialog = 2131821044;
        error_converting_subtitle_message = 2131821061;
        error_downloading_subtitle_message = 2131821063;
        error_login_into_opensubtitles_dialog_message = 2131821067;
        error_playback_state_start = 2131821069;
        error_saving_login_info_for_opensubtitles_dialog_message = 2131821077;
        error_searching_for_subtitles_dialog_message = 2131821078;
        error_searching_subtitles_message = 2131821079;
        error_starting_subtitles_manager = 2131821081;
        experimental_subtitles_dialog_always_do_this_label = 2131821125;
        experimental_subtitles_dialog_message = 2131821126;
        experimental_subtitles_dialog_title = 2131821127;
        faq_contact_us_user_message_label = 2131821170;
        faq_contact_us_user_message_long_description = 2131821171;
        fire_tv_devices_dialog_description = 2131821197;
        // font_family_casual, then cursive two numbers later. The 2131821202 between them belongs
        // to font_family_condensed, a constant, just as 2131821204 between cursive and
        // monospaced_sans_serif belongs to font_family_medium.
        font_family_casual = 2131821201;
        font_family_cursive = 2131821203;
        font_family_monospaced_sans_serif = 2131821205;
        font_family_monospaced_serif = 2131821206;
        font_family_sans_serif = 2131821207;
        font_family_serif = 2131821208;
        font_family_small_caps = 2131821209;
        fullscreen_error_dialog_message = 2131821210;
        fullscreen_error_dialog_title = 2131821211;
        generic_error_contact_support = 2131821221;
        generic_error_dialog_title = 2131821222;
        generic_warning_dialog_title = 2131821223;
        google_cast_devices_dialog_description = 2131821229;
        how_long_ago_was_the_subtitle_found = 2131821247;
        ignore_battery_optimizations_button = 2131821254;
        invalid_ip = 2131821278;
        ip_address_input_hint = 2131821285;
        is_this_a_samsung_tizen_tv = 2131821292;
        is_this_a_vewd_tv = 2131821293;
        is_this_an_lg_tv = 2131821294;
        language_title_on_subtitles_dialog = 2131821307;
        lg_tv_warning = 2131821309;
        loading_media = 2131821323;
        logout = 2131821338;
        media_control_error_message_start = 2131821350;
        must_enter_a_minute_value_only = 2131821417;
        netcast_devices_dialog_description = 2131821447;
        no_dialog_button = 2131821465;
        no_streaming_devices_enabled_on_connect_dialog = 2131821470;
        no_video_is_playing_phone_audio_error = 2131821474;
        not_connected_error_message_while_choosing_subtitles = 2131821481;
        old_chromecast_app_id = 2131821488;
        open_subtitles_login_dialog_title = 2131821498;
        opensubtitles_search_dialog_title = 2131821503;
        optimization_settings_not_found_message = 2131821504;
        optimization_settings_not_found_title = 2131821505;
        please_enter_the_pairing_pin_dialog_title = 2131821538;
        // please_wait gets 2131821541, and the next line, for
        // problem_starting_video_playback_error_message, sets 2131821645. Every field whose name
        // falls between these two is a constant.
        please_wait = 2131821541;
        problem_starting_video_playback_error_message = 2131821645;
        purchase_error_message = 2131821653;
        roku_channel_dialog_message = 2131821708;
        roku_channel_dialog_title = 2131821709;
        roku_devices_dialog_description = 2131821711;
        roku_subtitles_error = 2131821712;
        rotate_zoom_dialog_title = 2131821715;
        route_audio_on_this_device_off_label = 2131821716;
        route_audio_on_this_device_on_label = 2131821717;
        routing_video_through_phone_warning_message = 2131821720;
        routing_video_through_phone_warning_title = 2131821721;
        searching_for_ip = 2131821739;
        select_subtitles_file_dialog_title = 2131821753;
        simple_pairing_dialog_title = 2131821774;
        simple_paring_dialog_message = 2131821775;
        skip_dialog_button_title = 2131821779;
        skip_dialog_title = 2131821780;
        slideshow_delay_dialog = 2131821787;
        smart_tv_message_contact_us_hint = 2131821788;
        smart_tv_message_contact_us_message = 2131821789;
        subtitle_failed_to_load_message = 2131821823;
        subtitle_failed_to_load_title = 2131821824;
        subtitle_is_not_really_subtitle_error = 2131821826;
        subtitle_search_dialog_title = 2131821827;
        subtitle_style_dialog_title = 2131821830;
        subtitle_timing_dialog_title = 2131821835;
        subtitles_not_supported_message = 2131821842;
        subtitles_not_supported_title = 2131821843;
        text_edge_depressed = 2131821861;
        text_edge_drop_shadow = 2131821862;
        text_edge_none = 2131821863;
        text_edge_outline = 2131821864;
        text_edge_raised = 2131821865;
        tizen_app_dialog_message = 2131821873;
        tizen_app_dialog_title = 2131821874;
        // Start of 45 consecutive assignments, 2131821886 through 2131821930, one per
        // troubleshooter_ field in declaration order. No field of that group is a constant.
        troubleshooter_smart_tv_question = 2131821886;
        troubleshooter_smart_tv_question_dlna = 2131821887;
        troubleshooter_smart_tv_question_google_cast = 2131821888;
        troubleshooter_smart_tv_question_other = 2131821889;
        troubleshooter_smart_tv_question_roku = 2131821890;
        troubleshooter_streaming_device_answer_anycast_description = 2131821891;
        troubleshooter_streaming_device_answer_anycast_title = 2131821892;
        troubleshooter_streaming_device_answer_apple_tv_description = 2131821893;
        troubleshooter_streaming_device_answer_apple_tv_title = 2131821894;
        troubleshooter_streaming_device_answer_dlna_description = 2131821895;
        troubleshooter_streaming_device_answer_dlna_title = 2131821896;
        troubleshooter_streaming_device_answer_fire_tv_description = 2131821897;
        troubleshooter_streaming_device_answer_fire_tv_title = 2131821898;
        troubleshooter_streaming_device_answer_google_cast_description = 2131821899;
        troubleshooter_streaming_device_answer_google_cast_title = 2131821900;
        troubleshooter_streaming_device_answer_lg_description = 2131821901;
        troubleshooter_streaming_device_answer_lg_title = 2131821902;
        troubleshooter_streaming_device_answer_other_description = 2131821903;
        troubleshooter_streaming_device_answer_other_title = 2131821904;
        troubleshooter_streaming_device_answer_ps_description = 2131821905;
        troubleshooter_streaming_device_answer_ps_title = 2131821906;
        troubleshooter_streaming_device_answer_roku_description = 2131821907;
        troubleshooter_streaming_device_answer_roku_title = 2131821908;
        troubleshooter_streaming_device_answer_samsung_description = 2131821909;
        troubleshooter_streaming_device_answer_samsung_title = 2131821910;
        troubleshooter_streaming_device_answer_vewd_description = 2131821911;
        troubleshooter_streaming_device_answer_vewd_title = 2131821912;
        troubleshooter_streaming_device_answer_vizio_description = 2131821913;
        troubleshooter_streaming_device_answer_vizio_title = 2131821914;
        troubleshooter_streaming_device_answer_xbox_description = 2131821915;
        troubleshooter_streaming_device_answer_xbox_title = 2131821916;
        troubleshooter_streaming_device_question = 2131821917;
        troubleshooter_streaming_device_question_anycast = 2131821918;
        troubleshooter_streaming_device_question_apple_tv = 2131821919;
        troubleshooter_streaming_device_question_fire_tv = 2131821920;
        troubleshooter_streaming_device_question_google_cast = 2131821921;
        troubleshooter_streaming_device_question_lg_tv = 2131821922;
        troubleshooter_streaming_device_question_other_dlna = 2131821923;
        troubleshooter_streaming_device_question_ps = 2131821924;
        troubleshooter_streaming_device_question_roku = 2131821925;
        troubleshooter_streaming_device_question_samsung_tv = 2131821926;
        troubleshooter_streaming_device_question_smart_tv = 2131821927;
        troubleshooter_streaming_device_question_vewd = 2131821928;
        troubleshooter_streaming_device_question_vizio = 2131821929;
        troubleshooter_streaming_device_question_xbox = 2131821930;
        // The ts_ lines set 2131821934 to 2131821937. The tv_ receiver service names follow at
        // 2131821943 and 2131821944, because turn_on_tv (2131821938) and
        // tv_app_receiver_dialog_hint through tv_app_receiver_name (2131821939 to 2131821942) are
        // constants.
        ts_convert_dialog_message = 2131821934;
        ts_video_convert_dialog_convert_button = 2131821935;
        ts_video_convert_dialog_dont_convert_button = 2131821936;
        ts_video_convert_dialog_title = 2131821937;
        tv_app_receiver_service_name = 2131821943;
        tv_web_browser_receiver_service_name = 2131821944;
        unable_to_login_error_message = 2131821956;
        unable_to_seek = 2131821959;
        unable_to_seek_message_start = 2131821960;
        unable_to_turn_on_wifi = 2131821962;
        // video_on at 2131822024 and the volume_control_ lines at 2131822032 to 2131822034 are the
        // only blank finals among the names starting with v.
        video_on = 2131822024;
        volume_control_dialog_title = 2131822032;
        volume_control_not_supported_dialog_message = 2131822033;
        volume_control_not_supported_dialog_title = 2131822034;
        warning_dialog_title = 2131822039;
        web_os_app_dialog_message = 2131822041;
        web_os_app_dialog_title = 2131822042;
        web_receiver_dialog_title = 2131822048;
        web_receiver_issue_getting_code = 2131822050;
        webos_devices_dialog_description = 2131822054;
        webpage_subs_dialog_title = 2131822055;
        what_is_your_streaming_device_input_hint = 2131822068;
        what_streaming_device_question_label = 2131822069;
        yes_dialog_button = 2131822075;
        // Last assignment. Once it completes, the static block ends and class initialization is
        // done, so threads that were waiting on it proceed and every blank final holds its value
        // from then on.
        you_must_enter_a_value_error_message = 2131822080;
    }

}
