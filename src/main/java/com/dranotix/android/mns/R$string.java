/*
 * Maps string resource names to the int IDs that Android code passes to calls such as
 * Context.getString or TextView.setText, so Java refers to a string without holding its text. The
 * class has no state or methods, only public static final int fields. Every value starts with
 * 0x7f10, and the values rise in the same order as the names sort alphabetically.
 */
package com.dranotix.android.mns;

/**
 * Each field is a compile-time constant, so javac copies its value into every class that reads it.
 * A changed value here only reaches code that is recompiled against this class.
 */
public final class R$string {
    /**
     * The abc_ entries run without gaps from 0x7f1000c3 to 0x7f1000e9, one step per name in sort
     * order. For example, abc_action_bar_up_description is 0x7f1000c3 + 1 = 0x7f1000c4.
     */
    public static final int abc_action_bar_home_description = 0x7f1000c3;
    public static final int abc_action_bar_up_description = 0x7f1000c4;
    public static final int abc_action_menu_overflow_description = 0x7f1000c5;
    public static final int abc_action_mode_done = 0x7f1000c6;
    public static final int abc_activity_chooser_view_see_all = 0x7f1000c7;
    public static final int abc_activitychooserview_choose_application = 0x7f1000c8;
    public static final int abc_capital_off = 0x7f1000c9;
    public static final int abc_capital_on = 0x7f1000ca;
    public static final int abc_font_family_body_1_material = 0x7f1000cb;
    public static final int abc_font_family_body_2_material = 0x7f1000cc;
    public static final int abc_font_family_button_material = 0x7f1000cd;
    public static final int abc_font_family_caption_material = 0x7f1000ce;
    public static final int abc_font_family_display_1_material = 0x7f1000cf;
    public static final int abc_font_family_display_2_material = 0x7f1000d0;
    public static final int abc_font_family_display_3_material = 0x7f1000d1;
    public static final int abc_font_family_display_4_material = 0x7f1000d2;
    public static final int abc_font_family_headline_material = 0x7f1000d3;
    public static final int abc_font_family_menu_material = 0x7f1000d4;
    public static final int abc_font_family_subhead_material = 0x7f1000d5;
    public static final int abc_font_family_title_material = 0x7f1000d6;
    public static final int abc_menu_alt_shortcut_label = 0x7f1000d7;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f1000d8;
    public static final int abc_menu_delete_shortcut_label = 0x7f1000d9;
    public static final int abc_menu_enter_shortcut_label = 0x7f1000da;
    public static final int abc_menu_function_shortcut_label = 0x7f1000db;
    public static final int abc_menu_meta_shortcut_label = 0x7f1000dc;
    public static final int abc_menu_shift_shortcut_label = 0x7f1000dd;
    public static final int abc_menu_space_shortcut_label = 0x7f1000de;
    public static final int abc_menu_sym_shortcut_label = 0x7f1000df;
    public static final int abc_prepend_shortcut_label = 0x7f1000e0;
    public static final int abc_search_hint = 0x7f1000e1;
    public static final int abc_searchview_description_clear = 0x7f1000e2;
    public static final int abc_searchview_description_query = 0x7f1000e3;
    public static final int abc_searchview_description_search = 0x7f1000e4;
    public static final int abc_searchview_description_submit = 0x7f1000e5;
    public static final int abc_searchview_description_voice = 0x7f1000e6;
    public static final int abc_shareactionprovider_share_with = 0x7f1000e7;
    public static final int abc_shareactionprovider_share_with_application = 0x7f1000e8;
    public static final int abc_toolbar_collapse_description = 0x7f1000e9;
    /**
     * After abc_toolbar_collapse_description at 0x7f1000e9, the next listed ID jumps to
     * 0x7f100110. IDs are therefore not consecutive across the class, and none should be derived
     * by adding an offset to another.
     */
    public static final int app_action_bar_apply = 0x7f100110;
    public static final int app_action_bar_cancel = 0x7f100111;
    public static final int app_action_bar_save = 0x7f100112;
    /**
     * app_action_bar_save is 0x7f100112 and app_check_update is 0x7f10011b, a gap of 9. This is a
     * further reason to treat each constant as an opaque key rather than a position.
     */
    public static final int app_check_update = 0x7f10011b;
    public static final int app_check_update_cancel = 0x7f10011c;
    public static final int app_check_update_ok = 0x7f10011d;
    public static final int app_check_version = 0x7f10011e;
    public static final int app_check_version_error = 0x7f10011f;
    public static final int app_curr_isnew = 0x7f100120;
    public static final int app_curr_value = 0x7f100121;
    public static final int app_download_apk = 0x7f100122;
    public static final int app_download_apk_error = 0x7f100123;
    public static final int app_download_apk_success = 0x7f100124;
    public static final int app_download_new_version = 0x7f100125;
    public static final int app_fragment_cancel_tips = 0x7f100126;
    public static final int app_fragment_cancel_title = 0x7f100127;
    public static final int app_location_access_error = 0x7f100128;
    public static final int app_location_lost_signal_msg = 0x7f100129;
    public static final int app_location_not_exist_error = 0x7f10012a;
    public static final int app_map_fragment_add_button = 0x7f10012b;
    public static final int app_map_fragment_add_button_label = 0x7f10012c;
    public static final int app_map_fragment_layout_editor_prefix = 0x7f10012d;
    public static final int app_map_fragment_layout_editor_suffix = 0x7f10012e;
    public static final int app_map_fragment_map_view_button_disabled = 0x7f10012f;
    /**
     * app_new_value sits at 0x7f100134, skipping from 0x7f10012f after
     * app_map_fragment_map_view_button_disabled. The names still ascend alphabetically even where
     * the numbers skip.
     */
    public static final int app_new_value = 0x7f100134;
    public static final int app_pick_list_label = 0x7f10013e;
    public static final int app_pick_list_selected = 0x7f10013f;
    public static final int app_set_apk = 0x7f100145;
    public static final int app_set_apk_ok = 0x7f100146;
    public static final int app_update = 0x7f100154;
    /**
     * appbar_ sorts after every app_ name because "app_" has an underscore where "appb" has a
     * letter, and underscore sorts lower. So its ID, 0x7f100159, is above app_update's 0x7f100154.
     */
    public static final int appbar_scrolling_view_behavior = 0x7f100159;
    public static final int bottom_sheet_behavior = 0x7f100190;
    public static final int character_counter_content_description = 0x7f100198;
    public static final int character_counter_pattern = 0x7f100199;
    public static final int fab_transformation_scrim_behavior = 0x7f1001ed;
    public static final int fab_transformation_sheet_behavior = 0x7f1001ee;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f10020d;
    /**
     * The double underscore after main_menu makes this name sort ahead of main_menu_off_line,
     * which matches its lower ID (0x7f100236 against 0x7f100240).
     */
    public static final int main_menu__version_label = 0x7f100236;
    public static final int main_menu_off_line = 0x7f100240;
    public static final int main_menu_on_line = 0x7f100241;
    public static final int main_menu_status_label = 0x7f100246;
    public static final int main_menu_user_label = 0x7f10024a;
    public static final int mbn_map_view_selector = 0x7f100270;
    public static final int mbn_map_view_selector_tips = 0x7f100271;
    /**
     * The mbn_ names sort before mtrl_ because 'b' precedes 't'. Their IDs 0x7f100270 and
     * 0x7f100271 likewise come before 0x7f100292.
     */
    public static final int mtrl_chip_close_icon_content_description = 0x7f100292;
    public static final int password_toggle_content_description = 0x7f1002b2;
    public static final int path_password_eye = 0x7f1002b3;
    public static final int path_password_eye_mask_strike_through = 0x7f1002b4;
    public static final int path_password_eye_mask_visible = 0x7f1002b5;
    public static final int path_password_strike_through = 0x7f1002b6;
    public static final int search_menu_title = 0x7f10037a;
    /**
     * This is the highest ID listed, 0x7f100398. Passing Resources.getString an int that matches
     * no packaged string raises Resources.NotFoundException, so only these constants, not
     * hand-built numbers, should be used as lookup keys.
     */
    public static final int status_bar_notification_info_overflow = 0x7f100398;
}
