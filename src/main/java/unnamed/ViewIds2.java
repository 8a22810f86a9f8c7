/*
 * Named int constants, 115 of them, declared in ASCII order of their names. Each value is distinct
 * and larger than the one before.
 */
package unnamed;

public final class ViewIds2 {
    /**
     * The smallest value here. Compile-time constants like these are copied into every class that
     * reads them, so those classes keep the old number until they are recompiled.
     */
    public static final int action0 = 2131296313;

    public static final int action_bar = 2131296314;

    public static final int action_bar_activity_content = 2131296315;

    public static final int action_bar_container = 2131296316;

    public static final int action_bar_root = 2131296317;

    public static final int action_bar_spinner = 2131296318;

    public static final int action_bar_subtitle = 2131296319;

    public static final int action_bar_title = 2131296320;

    /**
     * There is a gap of 2 after action_bar_title, and later gaps are larger, so the values cannot
     * serve as dense indexes counted from action0.
     */
    public static final int action_context_bar = 2131296322;

    public static final int action_divider = 2131296323;

    public static final int action_menu_divider = 2131296325;

    public static final int action_menu_presenter = 2131296326;

    public static final int action_mode_bar = 2131296327;

    public static final int action_mode_bar_stub = 2131296328;

    public static final int action_mode_close_button = 2131296329;

    public static final int activity_chooser_view_content = 2131296332;

    public static final int add = 2131296342;

    public static final int alertTitle = 2131296362;

    public static final int always = 2131296365;

    public static final int beginning = 2131296425;

    public static final int bottom = 2131296444;

    public static final int buttonDefaultNegative = 2131296457;

    public static final int buttonDefaultNeutral = 2131296458;

    public static final int buttonDefaultPositive = 2131296459;

    public static final int buttonPanel = 2131296460;

    public static final int cancel_action = 2131296470;

    public static final int center = 2131296493;

    public static final int checkbox = 2131296504;

    public static final int chronometer = 2131296508;

    public static final int circular = 2131296510;

    public static final int collapseActionView = 2131296525;

    public static final int content = 2131296553;

    /**
     * Names sharing a prefix, such as content, contentListView and contentListViewFrame, still
     * take consecutive values in name order.
     */
    public static final int contentListView = 2131296554;

    public static final int contentListViewFrame = 2131296555;

    public static final int contentPanel = 2131296556;

    public static final int contentScrollView = 2131296557;

    public static final int control = 2131296558;

    public static final int custom = 2131296567;

    public static final int customPanel = 2131296568;

    public static final int customViewFrame = 2131296569;

    public static final int decor_content_parent = 2131296579;

    public static final int default_activity_button = 2131296580;

    public static final int disableHome = 2131296603;

    public static final int edit_query = 2131296638;

    public static final int end = 2131296648;

    public static final int end_padder = 2131296649;

    public static final int expand_activities_button = 2131296686;

    public static final int expanded_menu = 2131296688;

    public static final int home = 2131296754;

    public static final int homeAsUp = 2131296755;

    public static final int horizontal = 2131296756;

    public static final int icon = 2131296758;

    public static final int ifRoom = 2131296767;

    public static final int image = 2131296768;

    public static final int info = 2131296778;

    public static final int item_touch_helper_previous_elevation = 2131296795;

    public static final int label = 2131296805;

    public static final int line1 = 2131296819;

    public static final int line3 = 2131296820;

    public static final int listMode = 2131296825;

    /**
     * listMode sorts before list_item because uppercase letters come before underscore in ASCII.
     */
    public static final int list_item = 2131296826;

    public static final int media_actions = 2131296866;

    public static final int middle = 2131296870;

    public static final int minMax = 2131296871;

    /**
     * One of the widest gaps in the list: minMax to multiply differs by 101.
     */
    public static final int multiply = 2131296972;

    public static final int never = 2131297009;

    public static final int none = 2131297019;

    public static final int normal = 2131297021;

    /**
     * Because every value is distinct, any set of these constants can be used together as case
     * labels in a single switch.
     */
    public static final int parentPanel = 2131297043;

    public static final int progress_circular = 2131297110;

    public static final int progress_horizontal = 2131297111;

    public static final int radio = 2131297129;

    public static final int root = 2131297187;

    public static final int screen = 2131297210;

    public static final int scrollIndicatorDown = 2131297212;

    public static final int scrollIndicatorUp = 2131297213;

    public static final int scrollView = 2131297214;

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

    public static final int showCustom = 2131297263;

    public static final int showHome = 2131297264;

    public static final int showTitle = 2131297265;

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

    public static final int text = 2131297363;

    public static final int text2 = 2131297364;

    public static final int textSpacerNoButtons = 2131297367;

    public static final int time = 2131297419;

    public static final int title = 2131297424;

    public static final int titleFrame = 2131297426;

    /**
     * titleFrame sorts before title_template, again because uppercase letters come before
     * underscore.
     */
    public static final int title_template = 2131297428;

    public static final int top = 2131297442;

    public static final int topPanel = 2131297444;

    public static final int up = 2131297476;

    public static final int useLogo = 2131297479;

    public static final int withText = 2131297560;

    /**
     * The largest value and the last constant, matching its last place in name order.
     */
    public static final int wrap_content = 2131297562;
}
