/*
 * Holds a flat table of named int constants and nothing else: no method reads, maps or lists them,
 * so other code refers to each one by field name. Most fields hold literal numbers that rise with
 * field order. A block with the mr_ prefix, plus volume_item_container, takes its values from R.id
 * fields instead. The literal fields are compile-time constants, so their values are copied into
 * any class that uses them, and a changed value reaches those classes only when they are
 * recompiled.
 */
package unnamed;

/**
 * The class is final, so it cannot be subclassed. With no constructor declared, Java still
 * supplies a public no-argument one, but an instance would carry no state because every field is
 * static.
 */
public final class ResourceIds {
  /**
   * The literal values in this class are all distinct and strictly rising in field order, from
   * 2131296280 here to 2131297562 at wrap_content. The R.id-backed fields are not part of that
   * sequence.
   */
  public static final int accessibility_action_clickable_span = 2131296280;
  
  /**
   * The custom action fields are ordered by name as text, not by number, and their values follow
   * that text order. _0 is 2131296281 and _1 is 2131296282, then _10 through _19 take 2131296283
   * to 2131296292, and only after that does _2 get 2131296293.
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
   * Because of the text ordering, adding an index to the _0 value does not find the right field.
   * For example, 2131296281 plus 2 gives 2131296283, which belongs to _10 rather than _2. Code
   * must pick these fields by name.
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
   * In the same way, _3 comes only after _29, at 2131296304, and _4 after _31.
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
  
  /**
   * The values keep rising by exactly one from accessibility_custom_action_9, running from
   * 2131296313 here through to 2131296332 at activity_chooser_view_content.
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
  
  /**
   * From here on the literals still rise with field order but skip numbers, for example from
   * 2131296332 to 2131296342 here and then to 2131296362 at alertTitle. Neighbouring fields cannot
   * be assumed to differ by one.
   */
  public static final int add = 2131296342;
  
  public static final int alertTitle = 2131296362;
  
  public static final int async = 2131296380;
  
  public static final int blocking = 2131296430;
  
  public static final int bottom = 2131296444;
  
  public static final int buttonPanel = 2131296460;
  
  public static final int cancel_action = 2131296470;
  
  public static final int checkbox = 2131296504;
  
  public static final int chronometer = 2131296508;
  
  public static final int content = 2131296553;
  
  public static final int contentPanel = 2131296556;
  
  public static final int custom = 2131296567;
  
  public static final int customPanel = 2131296568;
  
  public static final int decor_content_parent = 2131296579;
  
  public static final int default_activity_button = 2131296580;
  
  public static final int dialog_button = 2131296600;
  
  public static final int edit_query = 2131296638;
  
  public static final int end = 2131296648;
  
  public static final int end_padder = 2131296649;
  
  public static final int expand_activities_button = 2131296686;
  
  public static final int expanded_menu = 2131296688;
  
  public static final int forever = 2131296718;
  
  public static final int group_divider = 2131296734;
  
  public static final int home = 2131296754;
  
  public static final int icon = 2131296758;
  
  public static final int icon_group = 2131296762;
  
  public static final int image = 2131296768;
  
  public static final int info = 2131296778;
  
  public static final int italic = 2131296793;
  
  public static final int item_touch_helper_previous_elevation = 2131296795;
  
  public static final int left = 2131296816;
  
  /**
   * line1 and line3 are adjacent numbers, 2131296819 and 2131296820, and no field named line2 sits
   * between them.
   */
  public static final int line1 = 2131296819;
  
  public static final int line3 = 2131296820;
  
  public static final int listMode = 2131296825;
  
  public static final int list_item = 2131296826;
  
  public static final int media_actions = 2131296866;
  
  public static final int message = 2131296869;
  
  /**
   * From here to mr_volume_slider, most fields copy the value of the matching R.id field instead
   * of holding a literal, so their numbers follow whatever R.id holds. Whether they count as
   * compile-time constants depends on how those R.id fields are declared.
   */
  public static final int mr_art = R.id.mr_art;
  
  public static final int mr_cast_checkbox = R.id.mr_cast_checkbox;
  
  public static final int mr_cast_close_button = R.id.mr_cast_close_button;
  
  /**
   * This is one of only two mr_ fields with a literal value, 2131296903, which lies between
   * message at 2131296869 and mr_title_bar at 2131296947. Unlike its neighbours, it does not
   * follow changes to R.id.
   */
  public static final int mr_cast_divider = 2131296903;
  
  public static final int mr_cast_group_icon = R.id.mr_cast_group_icon;
  
  public static final int mr_cast_group_name = R.id.mr_cast_group_name;
  
  public static final int mr_cast_group_progress_bar = R.id.mr_cast_group_progress_bar;
  
  public static final int mr_cast_header_name = R.id.mr_cast_header_name;
  
  public static final int mr_cast_list = R.id.mr_cast_list;
  
  public static final int mr_cast_meta_art = R.id.mr_cast_meta_art;
  
  public static final int mr_cast_meta_background = R.id.mr_cast_meta_background;
  
  public static final int mr_cast_meta_black_scrim = R.id.mr_cast_meta_black_scrim;
  
  public static final int mr_cast_meta_subtitle = R.id.mr_cast_meta_subtitle;
  
  public static final int mr_cast_meta_title = R.id.mr_cast_meta_title;
  
  public static final int mr_cast_mute_button = R.id.mr_cast_mute_button;
  
  public static final int mr_cast_route_icon = R.id.mr_cast_route_icon;
  
  public static final int mr_cast_route_name = R.id.mr_cast_route_name;
  
  public static final int mr_cast_route_progress_bar = R.id.mr_cast_route_progress_bar;
  
  public static final int mr_cast_stop_button = R.id.mr_cast_stop_button;
  
  public static final int mr_cast_volume_layout = R.id.mr_cast_volume_layout;
  
  public static final int mr_cast_volume_slider = R.id.mr_cast_volume_slider;
  
  public static final int mr_chooser_list = R.id.mr_chooser_list;
  
  public static final int mr_chooser_route_desc = R.id.mr_chooser_route_desc;
  
  public static final int mr_chooser_route_icon = R.id.mr_chooser_route_icon;
  
  public static final int mr_chooser_route_name = R.id.mr_chooser_route_name;
  
  public static final int mr_chooser_title = R.id.mr_chooser_title;
  
  public static final int mr_close = R.id.mr_close;
  
  public static final int mr_control_divider = R.id.mr_control_divider;
  
  public static final int mr_control_playback_ctrl = R.id.mr_control_playback_ctrl;
  
  public static final int mr_control_subtitle = R.id.mr_control_subtitle;
  
  public static final int mr_control_title = R.id.mr_control_title;
  
  public static final int mr_control_title_container = R.id.mr_control_title_container;
  
  public static final int mr_custom_control = R.id.mr_custom_control;
  
  public static final int mr_default_control = R.id.mr_default_control;
  
  public static final int mr_dialog_area = R.id.mr_dialog_area;
  
  public static final int mr_expandable_area = R.id.mr_expandable_area;
  
  public static final int mr_group_expand_collapse = R.id.mr_group_expand_collapse;
  
  public static final int mr_group_volume_route_name = R.id.mr_group_volume_route_name;
  
  public static final int mr_media_main_control = R.id.mr_media_main_control;
  
  public static final int mr_name = R.id.mr_name;
  
  public static final int mr_picker_close_button = R.id.mr_picker_close_button;
  
  public static final int mr_picker_header_name = R.id.mr_picker_header_name;
  
  public static final int mr_picker_list = R.id.mr_picker_list;
  
  public static final int mr_picker_route_icon = R.id.mr_picker_route_icon;
  
  public static final int mr_picker_route_name = R.id.mr_picker_route_name;
  
  public static final int mr_picker_route_progress_bar = R.id.mr_picker_route_progress_bar;
  
  public static final int mr_playback_control = R.id.mr_playback_control;
  
  /**
   * This is the other literal mr_ field, at 2131296947. The mr_ fields on either side of it are
   * read from R.id.
   */
  public static final int mr_title_bar = 2131296947;
  
  public static final int mr_volume_control = R.id.mr_volume_control;
  
  public static final int mr_volume_group_list = R.id.mr_volume_group_list;
  
  public static final int mr_volume_item_icon = R.id.mr_volume_item_icon;
  
  public static final int mr_volume_slider = R.id.mr_volume_slider;
  
  /**
   * Literal values resume after the mr_ block at 2131296972 and keep rising through to
   * wrap_content.
   */
  public static final int multiply = 2131296972;
  
  public static final int none = 2131297019;
  
  public static final int normal = 2131297021;
  
  public static final int notification_background = 2131297022;
  
  public static final int notification_main_column = 2131297023;
  
  public static final int notification_main_column_container = 2131297024;
  
  public static final int parentPanel = 2131297043;
  
  public static final int progress_circular = 2131297110;
  
  public static final int progress_horizontal = 2131297111;
  
  public static final int radio = 2131297129;
  
  public static final int right = 2131297184;
  
  public static final int right_icon = 2131297185;
  
  public static final int right_side = 2131297186;
  
  public static final int screen = 2131297210;
  
  public static final int scrollIndicatorDown = 2131297212;
  
  public static final int scrollIndicatorUp = 2131297213;
  
  public static final int scrollView = 2131297214;
  
  /**
   * The search_ fields run one apart from 2131297219 to 2131297226. After that, search_src_text
   * skips to 2131297228 and search_voice_btn to 2131297230.
   */
  public static final int search_badge = 2131297219;
  
  public static final int search_bar = 2131297220;
  
  public static final int search_button = 2131297221;
  
  public static final int search_close_btn = 2131297222;
  
  public static final int search_edit_frame = 2131297223;
  
  public static final int search_go_btn = 2131297224;
  
  public static final int search_mag_icon = 2131297225;
  
  public static final int search_plate = 2131297226;
  
  public static final int search_src_text = 2131297228;
  
  public static final int search_voice_btn = 2131297230;
  
  public static final int select_dialog_listview = 2131297246;
  
  public static final int shortcut = 2131297262;
  
  public static final int spacer = 2131297287;
  
  public static final int split_action_bar = 2131297290;
  
  public static final int src_atop = 2131297293;
  
  public static final int src_in = 2131297294;
  
  public static final int src_over = 2131297295;
  
  public static final int start = 2131297297;
  
  public static final int status_bar_latest_event_content = 2131297302;
  
  public static final int submenuarrow = 2131297320;
  
  public static final int submit_area = 2131297321;
  
  public static final int tabMode = 2131297341;
  
  /**
   * The tag_ fields run one apart in name order, from 2131297351 to 2131297358.
   */
  public static final int tag_accessibility_actions = 2131297351;
  
  public static final int tag_accessibility_clickable_spans = 2131297352;
  
  public static final int tag_accessibility_heading = 2131297353;
  
  public static final int tag_accessibility_pane_title = 2131297354;
  
  public static final int tag_screen_reader_focusable = 2131297355;
  
  public static final int tag_transition_group = 2131297356;
  
  public static final int tag_unhandled_key_event_manager = 2131297357;
  
  public static final int tag_unhandled_key_listeners = 2131297358;
  
  public static final int text = 2131297363;
  
  public static final int text2 = 2131297364;
  
  public static final int textSpacerNoButtons = 2131297367;
  
  public static final int textSpacerNoTitle = 2131297368;
  
  public static final int time = 2131297419;
  
  public static final int title = 2131297424;
  
  public static final int titleDividerNoCustom = 2131297425;
  
  public static final int title_template = 2131297428;
  
  public static final int top = 2131297442;
  
  public static final int topPanel = 2131297444;
  
  public static final int uniform = 2131297473;
  
  public static final int up = 2131297476;
  
  /**
   * This is the only field outside the mr_ prefix whose value comes from R.id rather than a
   * literal.
   */
  public static final int volume_item_container = R.id.volume_item_container;
  
  /**
   * This is the largest literal in the class. A new literal field placed after it keeps the rising
   * order only if its value is larger than 2131297562.
   */
  public static final int wrap_content = 2131297562;
}
