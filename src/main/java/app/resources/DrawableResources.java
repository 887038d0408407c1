/*
 * Holds a flat table of int identifiers for drawable resources, one public static final field per
 * name, with no methods and no logic. Code elsewhere reads a field such as
 * DrawableResources.ot_ic_close to get the number it hands to whatever loads the image; this class
 * only supplies that number. Most fields take a literal initializer and so are compile-time
 * constants. Four at the end are blank finals filled in by the static block, which changes when
 * and how their values reach callers. There is no mutable state and no required call order.
 */
package app.resources;

/**
 * The annotation only affects warnings reported about this class; it changes no value and no
 * run-time behavior.
 */
@SuppressWarnings("ALL")
public final class DrawableResources {
    /**
     * Each literal-initialized int field is a compile-time constant, so javac copies its value
     * into every class that reads it. If a number here is changed, each class that uses it must be
     * recompiled, or it keeps the old value. Values increase down the list, starting at 2131230727
     * here. No two fields in the class share a value, so each number maps back to exactly one
     * name; new entries must keep that true.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

    public static final int abc_action_bar_item_background_material = 2131230728;

    public static final int abc_btn_borderless_material = 2131230729;

    public static final int abc_btn_check_material = 2131230730;

    public static final int abc_btn_check_material_anim = 2131230731;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;

    public static final int abc_btn_colored_material = 2131230734;

    public static final int abc_btn_default_mtrl_shape = 2131230735;

    public static final int abc_btn_radio_material = 2131230736;

    public static final int abc_btn_radio_material_anim = 2131230737;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;

    public static final int abc_cab_background_internal_bg = 2131230742;

    public static final int abc_cab_background_top_material = 2131230743;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;

    public static final int abc_control_background_material = 2131230745;

    public static final int abc_dialog_material_background = 2131230746;

    public static final int abc_edit_text_material = 2131230747;

    public static final int abc_ic_ab_back_material = 2131230748;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;

    public static final int abc_ic_clear_material = 2131230750;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;

    public static final int abc_ic_go_search_api_material = 2131230752;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;

    public static final int abc_ic_menu_overflow_material = 2131230755;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;

    public static final int abc_ic_search_api_material = 2131230759;

    public static final int abc_ic_voice_search_api_material = 2131230760;

    public static final int abc_item_background_holo_dark = 2131230761;

    public static final int abc_item_background_holo_light = 2131230762;

    public static final int abc_list_divider_material = 2131230763;

    public static final int abc_list_divider_mtrl_alpha = 2131230764;

    public static final int abc_list_focused_holo = 2131230765;

    public static final int abc_list_longpressed_holo = 2131230766;

    public static final int abc_list_pressed_holo_dark = 2131230767;

    public static final int abc_list_pressed_holo_light = 2131230768;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230769;

    public static final int abc_list_selector_background_transition_holo_light = 2131230770;

    public static final int abc_list_selector_disabled_holo_dark = 2131230771;

    public static final int abc_list_selector_disabled_holo_light = 2131230772;

    public static final int abc_list_selector_holo_dark = 2131230773;

    public static final int abc_list_selector_holo_light = 2131230774;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230775;

    public static final int abc_popup_background_mtrl_mult = 2131230776;

    public static final int abc_ratingbar_indicator_material = 2131230777;

    public static final int abc_ratingbar_material = 2131230778;

    public static final int abc_ratingbar_small_material = 2131230779;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230780;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230783;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230784;

    public static final int abc_seekbar_thumb_material = 2131230785;

    public static final int abc_seekbar_tick_mark_material = 2131230786;

    public static final int abc_seekbar_track_material = 2131230787;

    public static final int abc_spinner_mtrl_am_alpha = 2131230788;

    public static final int abc_spinner_textfield_background_material = 2131230789;

    public static final int abc_star_black_48dp = 2131230790;

    public static final int abc_star_half_black_48dp = 2131230791;

    public static final int abc_switch_thumb_material = 2131230792;

    public static final int abc_switch_track_mtrl_alpha = 2131230793;

    public static final int abc_tab_indicator_material = 2131230794;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230795;

    public static final int abc_text_cursor_material = 2131230796;

    public static final int abc_text_select_handle_left_mtrl = 2131230797;

    public static final int abc_text_select_handle_middle_mtrl = 2131230798;

    public static final int abc_text_select_handle_right_mtrl = 2131230799;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230800;

    public static final int abc_textfield_default_mtrl_alpha = 2131230801;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;

    public static final int abc_textfield_search_material = 2131230804;

    /**
     * abc_vector_test at 2131230805 closes an unbroken run that began at 2131230727. That run is
     * 79 fields, each one higher than the field before it.
     */
    public static final int abc_vector_test = 2131230805;

    /**
     * The next value, 2131230825, skips 20 numbers after 2131230805. Because the list has gaps
     * like this, a new entry cannot be numbered by adding one to its neighbour without first
     * checking that the number is unused, including by the static block.
     */
    public static final int avd_hide_password = 2131230825;

    public static final int avd_show_password = 2131230826;

    public static final int btn_checkbox_checked_mtrl = 2131230841;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230842;

    public static final int btn_checkbox_unchecked_mtrl = 2131230843;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230844;

    public static final int btn_radio_off_mtrl = 2131230845;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230846;

    public static final int btn_radio_on_mtrl = 2131230847;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230848;

    /**
     * Another jump, from 2131230848 to 2131230983, so position in the list says nothing about how
     * far apart two neighbouring values are.
     */
    public static final int design_fab_background = 2131230983;

    public static final int design_ic_visibility = 2131230984;

    public static final int design_ic_visibility_off = 2131230985;

    public static final int design_password_eye = 2131230986;

    public static final int design_snackbar_background = 2131230987;

    /**
     * ic_ag, declared near the bottom, has 2131231097, which is lower than this 2131231141.
     * Ordering by position matches ordering by value only among the literal-initialized fields,
     * not across the whole class.
     */
    public static final int ic_clock_black_24dp = 2131231141;

    public static final int ic_keyboard_black_24dp = 2131231199;

    public static final int ic_m3_chip_check = 2131231205;

    public static final int ic_m3_chip_checked_circle = 2131231206;

    public static final int ic_m3_chip_close = 2131231207;

    /**
     * ic_ot's value, 2131231356, lies numerically between ic_mtrl_chip_close_circle (2131231347)
     * and m3_appbar_background (2131231419), although it is declared at the end.
     */
    public static final int ic_mtrl_checked_circle = 2131231344;

    public static final int ic_mtrl_chip_checked_black = 2131231345;

    public static final int ic_mtrl_chip_checked_circle = 2131231346;

    public static final int ic_mtrl_chip_close_circle = 2131231347;

    public static final int m3_appbar_background = 2131231419;

    public static final int m3_popupmenu_background_overlay = 2131231420;

    public static final int m3_radiobutton_ripple = 2131231421;

    public static final int m3_selection_control_ripple = 2131231422;

    public static final int m3_tabs_background = 2131231423;

    public static final int m3_tabs_line_indicator = 2131231424;

    public static final int m3_tabs_rounded_line_indicator = 2131231425;

    public static final int m3_tabs_transparent_background = 2131231426;

    public static final int material_cursor_drawable = 2131231427;

    public static final int material_ic_calendar_black_24dp = 2131231428;

    public static final int material_ic_clear_black_24dp = 2131231429;

    public static final int material_ic_edit_black_24dp = 2131231430;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231431;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231432;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231433;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231434;

    public static final int material_ic_menu_arrow_down_black_24dp = 2131231435;

    public static final int material_ic_menu_arrow_up_black_24dp = 2131231436;

    public static final int mtrl_dialog_background = 2131231478;

    public static final int mtrl_dropdown_arrow = 2131231479;

    public static final int mtrl_ic_arrow_drop_down = 2131231480;

    public static final int mtrl_ic_arrow_drop_up = 2131231481;

    public static final int mtrl_ic_cancel = 2131231482;

    public static final int mtrl_ic_error = 2131231483;

    public static final int mtrl_navigation_bar_item_background = 2131231484;

    public static final int mtrl_popupmenu_background = 2131231485;

    public static final int mtrl_popupmenu_background_overlay = 2131231486;

    public static final int mtrl_tabs_default_indicator = 2131231487;

    public static final int navigation_empty_icon = 2131231491;

    public static final int notification_action_background = 2131231495;

    public static final int notification_bg = 2131231496;

    public static final int notification_bg_low = 2131231497;

    public static final int notification_bg_low_normal = 2131231498;

    public static final int notification_bg_low_pressed = 2131231499;

    public static final int notification_bg_normal = 2131231500;

    public static final int notification_bg_normal_pressed = 2131231501;

    public static final int notification_icon_background = 2131231502;

    public static final int notification_template_icon_bg = 2131231503;

    public static final int notification_template_icon_low_bg = 2131231504;

    public static final int notification_tile_bg = 2131231505;

    public static final int notify_panel_notification_icon_bg = 2131231506;

    public static final int ot_back_arrow = 2131231511;

    public static final int ot_back_tvarrow = 2131231512;

    public static final int ot_banner_round_bg = 2131231513;

    public static final int ot_filter_icon_search = 2131231514;

    public static final int ot_filter_list_grayed_out = 2131231515;

    public static final int ot_forward_arrow = 2131231516;

    public static final int ot_forward_tvarrow = 2131231517;

    public static final int ot_group_item_bg_style = 2131231518;

    public static final int ot_ic_close = 2131231519;

    public static final int ot_ic_close_dark = 2131231520;

    public static final int ot_ic_copy = 2131231521;

    public static final int ot_ic_filter_selected = 2131231522;

    public static final int ot_list_bullet = 2131231523;

    /**
     * ot_notif_loading is 2131231524 and ot_tv_close is 2131231527. The two numbers between them,
     * 2131231525 and 2131231526, belong to ot_notif_tick and ot_search_border, which are set in
     * the static block. A search through the literal initializers alone would therefore miss them.
     */
    public static final int ot_notif_loading = 2131231524;

    public static final int ot_tv_close = 2131231527;

    public static final int ot_tv_round_bg = 2131231528;

    public static final int ot_tv_round_bg_selected = 2131231529;

    public static final int ot_tv_scrollbar = 2131231530;

    public static final int ot_tv_tickmark = 2131231531;

    public static final int ot_tv_tickmark_white = 2131231532;

    public static final int ot_vendor_filter_bg = 2131231533;

    public static final int ot_vl_alphabet_button_bg = 2131231534;

    public static final int ottv_layout_bg = 2131231535;

    public static final int powered_by_ot = 2131231553;

    public static final int test_custom_background = 2131231643;

    public static final int test_level_drawable = 2131231644;

    public static final int tooltip_frame_dark = 2131231645;

    /**
     * Last literal-initialized field and the highest value in the class, 2131231646; everything
     * below it gets its value from the static block.
     */
    public static final int tooltip_frame_light = 2131231646;

    /**
     * A blank final with no initializer, so the static block must assign it exactly once, or the
     * class does not compile. Its value is not a constant expression, so callers read the field at
     * run time after class initialization instead of having the number inlined. That also means it
     * cannot serve as a case label in a switch statement.
     */
    public static final int ic_ag;

    /**
     * Same blank-final pattern as ic_ag; recompiling callers is not needed when its value in the
     * static block changes.
     */
    public static final int ic_ot;

    /**
     * Blank final as well; its value sits inside the ot_ run of literal values, so moving it to a
     * literal initializer would not break the ascending order of that list.
     */
    public static final int ot_notif_tick;

    public static final int ot_search_border;

    static {
        // Runs once when the class is initialized, before another class's read of any of these
        // four fields completes. The order of the four assignments does not matter, since none
        // reads another. For example, ic_ag receives 2131231097, which falls between
        // design_snackbar_background (2131230987) and ic_clock_black_24dp (2131231141).
        ic_ag = 2131231097;
        ic_ot = 2131231356;
        // These two consecutive values, 2131231525 and 2131231526, fill exactly the gap left
        // between ot_notif_loading (2131231524) and ot_tv_close (2131231527) in the literal list
        // above.
        ot_notif_tick = 2131231525;
        ot_search_border = 2131231526;
    }
}
