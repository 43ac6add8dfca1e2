/*
 * Holds integer identifiers for drawables, one public static final int per name, in a class that
 * cannot be instantiated and has no behaviour. Code elsewhere reads a field such as
 * R$drawable.bg_toast and passes the number on; nothing here looks anything up. Every value shares
 * the upper 16 bits 0x7F07, and the values rise strictly as the field names go in alphabetical
 * order, so no two fields hold the same number. Because each initializer is a constant, javac
 * copies these numbers into any class that reads them.
 */
package com.dorrerix.security;

/**
 * Final, and its only constructor is private, so the class can be neither subclassed nor
 * instantiated. A top-level class whose name contains a dollar sign shares the binary name a
 * nested class drawable inside a class R would get, so this package cannot also hold both.
 */
public final class R$drawable {

    /**
     * Empty and private, so only static access to the fields is possible; removing it would let
     * Java add a public default constructor.
     */
    private R$drawable() {
    }

    /**
     * First and lowest value in the class. 0x7F070006 is 2131165190 in decimal, since 0x7F070000
     * is 2130706432 and the low part adds 6. The top byte 0x7F is below 0x80, so every value here
     * is a positive int.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7F070006;

    public static final int abc_action_bar_item_background_material = 0x7F070007;


    /**
     * The gaps of blank lines between fields carry no meaning; only the values matter, and these
     * three consecutive fields step by exactly one, from 0x7F070007 to 0x7F070008 to 0x7F070009.
     */
    public static final int abc_btn_borderless_material = 0x7F070008;


    public static final int abc_btn_check_material = 0x7F070009;

    public static final int abc_btn_check_material_anim = 0x7F07000A;

    public static final int abc_btn_check_to_on_mtrl_000 = 0x7F07000B;


    public static final int abc_btn_check_to_on_mtrl_015 = 0x7F07000C;

    public static final int abc_btn_colored_material = 0x7F07000D;

    public static final int abc_btn_default_mtrl_shape = 0x7F07000E;


    public static final int abc_btn_radio_material = 0x7F07000F;

    public static final int abc_btn_radio_material_anim = 0x7F070010;

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7F070011;


    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7F070012;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7F070013;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7F070014;

    public static final int abc_cab_background_internal_bg = 0x7F070015;

    public static final int abc_cab_background_top_material = 0x7F070016;

    public static final int abc_cab_background_top_mtrl_alpha = 0x7F070017;

    public static final int abc_control_background_material = 0x7F070018;

    public static final int abc_dialog_material_background = 0x7F070019;


    /**
     * Each field is a constant variable, so it can serve as a case label in a switch on an int.
     * Two fields with equal values would then be a compile error in such a switch, which the
     * strictly rising values here avoid.
     */
    public static final int abc_edit_text_material = 0x7F07001A;


    public static final int abc_ic_ab_back_material = 0x7F07001B;


    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7F07001C;

    public static final int abc_ic_clear_material = 0x7F07001D;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7F07001E;


    public static final int abc_ic_go_search_api_material = 0x7F07001F;


    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7F070020;

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7F070021;

    public static final int abc_ic_menu_overflow_material = 0x7F070022;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7F070023;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7F070024;

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7F070025;

    public static final int abc_ic_search_api_material = 0x7F070026;


    public static final int abc_ic_voice_search_api_material = 0x7F070027;


    public static final int abc_item_background_holo_dark = 0x7F070028;


    public static final int abc_item_background_holo_light = 0x7F070029;


    public static final int abc_list_divider_material = 0x7F07002A;

    public static final int abc_list_divider_mtrl_alpha = 0x7F07002B;

    public static final int abc_list_focused_holo = 0x7F07002C;


    public static final int abc_list_longpressed_holo = 0x7F07002D;

    public static final int abc_list_pressed_holo_dark = 0x7F07002E;


    public static final int abc_list_pressed_holo_light = 0x7F07002F;

    public static final int abc_list_selector_background_transition_holo_dark = 0x7F070030;


    public static final int abc_list_selector_background_transition_holo_light = 0x7F070031;

    public static final int abc_list_selector_disabled_holo_dark = 0x7F070032;


    public static final int abc_list_selector_disabled_holo_light = 0x7F070033;

    public static final int abc_list_selector_holo_dark = 0x7F070034;


    public static final int abc_list_selector_holo_light = 0x7F070035;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7F070036;


    public static final int abc_popup_background_mtrl_mult = 0x7F070037;


    public static final int abc_ratingbar_indicator_material = 0x7F070038;

    public static final int abc_ratingbar_material = 0x7F070039;

    public static final int abc_ratingbar_small_material = 0x7F07003A;

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7F07003B;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F07003C;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F07003D;

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7F07003E;

    public static final int abc_scrubber_track_mtrl_alpha = 0x7F07003F;

    public static final int abc_seekbar_thumb_material = 0x7F070040;

    public static final int abc_seekbar_tick_mark_material = 0x7F070041;

    public static final int abc_seekbar_track_material = 0x7F070042;

    public static final int abc_spinner_mtrl_am_alpha = 0x7F070043;

    /**
     * Sequence breaks after this value: 0x7F070044 is followed by 0x7F070047, so 0x45 and 0x46
     * have no field in this class. A new field must not reuse any value already held by another
     * field, or code comparing ids could not tell them apart.
     */
    public static final int abc_spinner_textfield_background_material = 0x7F070044;


    public static final int abc_switch_thumb_material = 0x7F070047;


    public static final int abc_switch_track_mtrl_alpha = 0x7F070048;

    public static final int abc_tab_indicator_material = 0x7F070049;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7F07004A;

    /**
     * Another jump follows: 0x7F07004B to 0x7F07004F leaves three unused low values between the
     * two fields.
     */
    public static final int abc_text_cursor_material = 0x7F07004B;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7F07004F;

    public static final int abc_textfield_default_mtrl_alpha = 0x7F070050;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7F070051;


    public static final int abc_textfield_search_default_mtrl_alpha = 0x7F070052;

    public static final int abc_textfield_search_material = 0x7F070053;

    /**
     * Last field with the shared prefix in its name, at 0x7F070054; the next value, 0x7F070061,
     * skips twelve numbers.
     */
    public static final int abc_vector_test = 0x7F070054;

    public static final int avd_hide_password = 0x7F070061;

    public static final int avd_show_password = 0x7F070062;

    /**
     * Values from here on continue to rise with the field names; for example bg_common_dialog at
     * 0x69 sits below bg_loading_dialog at 0x6A and bg_toast at 0x6E.
     */
    public static final int bg_common_dialog = 0x7F070069;

    public static final int bg_loading_dialog = 0x7F07006A;

    public static final int bg_toast = 0x7F07006E;

    public static final int btn_checkbox_checked_mtrl = 0x7F070073;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7F070074;

    public static final int btn_checkbox_unchecked_mtrl = 0x7F070075;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7F070076;

    public static final int btn_radio_off_mtrl = 0x7F070077;

    public static final int btn_radio_off_to_on_mtrl_animation = 0x7F070078;

    public static final int btn_radio_on_mtrl = 0x7F070079;

    public static final int btn_radio_on_to_off_mtrl_animation = 0x7F07007A;

    /**
     * Six fields in a row take consecutive values 0x84 through 0x89, then 0x8A is skipped before
     * dialog_full_btn_bg.
     */
    public static final int design_bottom_navigation_item_background = 0x7F070084;

    public static final int design_fab_background = 0x7F070085;

    public static final int design_ic_visibility = 0x7F070086;

    public static final int design_ic_visibility_off = 0x7F070087;

    public static final int design_password_eye = 0x7F070088;

    public static final int design_snackbar_background = 0x7F070089;

    public static final int dialog_full_btn_bg = 0x7F07008B;

    public static final int dialog_left_btn_bg = 0x7F07008C;

    public static final int dialog_right_btn_bg = 0x7F07008D;

    /**
     * Jumps from 0x8D in the previous field to 0x9E, and the next field jumps again to 0xA2.
     */
    public static final int ic_clock_black_24dp = 0x7F07009E;

    public static final int ic_keyboard_black_24dp = 0x7F0700A2;

    public static final int ic_mtrl_checked_circle = 0x7F0700A3;

    public static final int ic_mtrl_chip_checked_black = 0x7F0700A4;

    public static final int ic_mtrl_chip_checked_circle = 0x7F0700A5;

    public static final int ic_mtrl_chip_close_circle = 0x7F0700A6;

    public static final int material_cursor_drawable = 0x7F0700B0;


    public static final int material_ic_calendar_black_24dp = 0x7F0700B1;

    public static final int material_ic_clear_black_24dp = 0x7F0700B2;

    public static final int material_ic_edit_black_24dp = 0x7F0700B3;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7F0700B4;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7F0700B5;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7F0700B6;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7F0700B7;

    public static final int material_ic_menu_arrow_down_black_24dp = 0x7F0700B8;

    public static final int material_ic_menu_arrow_up_black_24dp = 0x7F0700B9;

    /**
     * From here to notify_panel_notification_icon_bg the values run without a gap, 0xBF through
     * 0xD4, twenty-two fields in a row.
     */
    public static final int mtrl_dialog_background = 0x7F0700BF;

    public static final int mtrl_dropdown_arrow = 0x7F0700C0;

    public static final int mtrl_ic_arrow_drop_down = 0x7F0700C1;

    public static final int mtrl_ic_arrow_drop_up = 0x7F0700C2;

    public static final int mtrl_ic_cancel = 0x7F0700C3;

    public static final int mtrl_ic_error = 0x7F0700C4;

    public static final int mtrl_popupmenu_background = 0x7F0700C5;

    public static final int mtrl_popupmenu_background_dark = 0x7F0700C6;

    public static final int mtrl_tabs_default_indicator = 0x7F0700C7;

    public static final int navigation_empty_icon = 0x7F0700C8;

    public static final int notification_action_background = 0x7F0700C9;

    public static final int notification_bg = 0x7F0700CA;

    public static final int notification_bg_low = 0x7F0700CB;

    public static final int notification_bg_low_normal = 0x7F0700CC;

    public static final int notification_bg_low_pressed = 0x7F0700CD;

    public static final int notification_bg_normal = 0x7F0700CE;

    public static final int notification_bg_normal_pressed = 0x7F0700CF;

    public static final int notification_icon_background = 0x7F0700D0;

    public static final int notification_template_icon_bg = 0x7F0700D1;

    public static final int notification_template_icon_low_bg = 0x7F0700D2;

    public static final int notification_tile_bg = 0x7F0700D3;

    public static final int notify_panel_notification_icon_bg = 0x7F0700D4;

    /**
     * Five consecutive values, 0xDF to 0xE3, for the fields sharing this name prefix.
     */
    public static final int permissionx_default_dialog_bg = 0x7F0700DF;

    public static final int permissionx_ic_alert = 0x7F0700E0;

    public static final int permissionx_ic_location = 0x7F0700E1;

    public static final int permissionx_ic_setting = 0x7F0700E2;

    public static final int permissionx_ic_storage = 0x7F0700E3;

    /**
     * The low 16 bits pass 0xFF here: 0x7F07012B is the first value above 0x7F0700FF, while the
     * upper 16 bits stay 0x7F07.
     */
    public static final int test_custom_background = 0x7F07012B;

    public static final int tooltip_frame_dark = 0x7F07012C;

    /**
     * Largest value, 0x7F07012D. Changing any value in this class without recompiling every class
     * that reads it leaves those classes with the old inlined number.
     */
    public static final int tooltip_frame_light = 0x7F07012D;
}
