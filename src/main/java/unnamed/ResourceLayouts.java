/*
 * Gives the layout resource ids of the cast screens, dialogs, list rows and ad views as constants
 * of one class, each field holding the R.layout id of the same name. A renamed or removed layout
 * resource makes the matching line here fail to compile, because its R.layout field no longer
 * exists. The class holds no state beyond these copies of the generated ids, and nothing here
 * inflates a view or chooses between layouts.
 */
package unnamed;

import com.gardelia.video.castitall.R;

/**
 * Layout ids of the cast screens and dialogs, one per layout resource of the same name, read from R.
 */
public final class ResourceLayouts {
    /**
     * Each value is read once, when the class is initialized, and equals the R.layout constant it
     * copies, so a view inflated from either id is the same layout.
     */
    public static final int battery_warning_dialog = R.layout.battery_warning_dialog;
    public static final int change_position_dialog_layout = R.layout.change_position_dialog_layout;
    public static final int connect_dialog = R.layout.connect_dialog;
    public static final int connect_dialog_configuration = R.layout.connect_dialog_configuration;
    public static final int connect_dialog_configuration_item = R.layout.connect_dialog_configuration_item;
    public static final int connect_dialog_device_item = R.layout.connect_dialog_device_item;
    public static final int connect_dialog_device_missing_list_item = R.layout.connect_dialog_device_missing_list_item;
    public static final int connect_dialog_troubleshooting_list_item = R.layout.connect_dialog_troubleshooting_list_item;
    public static final int connect_troubleshooting_answer_dialog = R.layout.connect_troubleshooting_answer_dialog;
    public static final int connect_troubleshooting_answer_item = R.layout.connect_troubleshooting_answer_item;
    public static final int connect_troubleshooting_question_dialog = R.layout.connect_troubleshooting_question_dialog;
    public static final int image_controller_activity = R.layout.image_controller_activity;
    public static final int mini_control = R.layout.mini_control;
    /**
     * Four ad layouts share the native_ad_layout_ prefix: one generic and three tied to particular
     * ad networks, each with an id of its own, so picking one of them happens outside this class.
     */
    public static final int native_ad_layout_admob = R.layout.native_ad_layout_admob;
    public static final int native_ad_layout_facebook = R.layout.native_ad_layout_facebook;
    public static final int native_ad_layout_generic = R.layout.native_ad_layout_generic;
    public static final int native_ad_layout_inmobi = R.layout.native_ad_layout_inmobi;
    public static final int playing = R.layout.playing;
    public static final int playing_top_banner = R.layout.playing_top_banner;
    public static final int rotate_zoom_dialog = R.layout.rotate_zoom_dialog;
    public static final int route_audio_to_phone_dialog = R.layout.route_audio_to_phone_dialog;
    public static final int route_audio_to_phone_track_item = R.layout.route_audio_to_phone_track_item;
    public static final int slide_speed_dialog = R.layout.slide_speed_dialog;
    public static final int tv_app_receiver_dialog = R.layout.tv_app_receiver_dialog;
    public static final int volume_dialog = R.layout.volume_dialog;
    public static final int web_receiver_dialog = R.layout.web_receiver_dialog;
    // Subtitle dialogs.
    public static final int downloaded_subtitles_item = R.layout.downloaded_subtitles_item;
    /**
     * The fields from here to the end, together with downloaded_subtitles_item just above, belong
     * to the subtitle dialogs named in the comment before them.
     */
    public static final int languages_spinner = R.layout.languages_spinner;
    public static final int subtitle_color_selected_indicator = R.layout.subtitle_color_selected_indicator;
    public static final int subtitle_file_list_item = R.layout.subtitle_file_list_item;
    public static final int subtitle_style = R.layout.subtitle_style;
    public static final int subtitle_style_spinner_item = R.layout.subtitle_style_spinner_item;
    public static final int subtitle_timing = R.layout.subtitle_timing;
    public static final int subtitles_file_chooser = R.layout.subtitles_file_chooser;
    public static final int subtitles_main_dialog = R.layout.subtitles_main_dialog;
    public static final int subtitles_search = R.layout.subtitles_search;
    public static final int subtitles_search_list_item = R.layout.subtitles_search_list_item;
    public static final int webpage_subtitles_item = R.layout.webpage_subtitles_item;
}
