/*
 * Named int constants with no behavior.
 */
package unnamed;

public final class ResourceIds2 {
    /**
     * Each is a compile-time constant, so code using it holds its own copy of the value and must
     * be recompiled whenever one changes.
     */
    public static final int abc_config_activityDefaultDur = 0x7f0a0000;
    public static final int abc_config_activityShortDur = 0x7f0a0001;
    public static final int cancel_button_image_alpha = 0x7f0a0004;
    public static final int config_tooltipAnimTime = 0x7f0a0006;
    public static final int mr_cast_volume_slider_layout_animation_duration_ms = 0x7f0a000c;
    public static final int mr_controller_volume_group_list_animation_duration_ms = 0x7f0a000d;
    public static final int mr_controller_volume_group_list_fade_in_duration_ms = 0x7f0a000e;
    public static final int mr_controller_volume_group_list_fade_out_duration_ms = 0x7f0a000f;
    public static final int mr_update_routes_delay_ms = 0x7f0a0010;
    public static final int status_bar_notification_info_maxnum = 0x7f0a001c;
}
