/*
 * Holds a flat table of named int constants and nothing else: it has no methods, no instance state
 * and no logic that ties any value to text. Other code picks an entry by its field name. Each
 * field is a static final int set to a literal, so Java treats it as a compile-time constant and
 * copies the value into the code that reads it. The names run in ascending character-code order
 * and the values rise strictly with them, so no two fields share a value.
 */
package com.dranotix.android.auth;

/**
 * Being final, the class cannot be subclassed. It still has Java's implicit public no-argument
 * constructor, but an instance would hold no fields, so every use goes through the static members.
 */
public final class R$string {
    /**
     * Capitalised names sort before the lowercase ones below because uppercase letters have lower
     * character codes, which is why this block of ten comes first. Its values run from 2131755019
     * through 2131755028 with no gaps.
     */
    public static final int AuthChangePasswordFailed = 2131755019;
    public static final int AuthChangePasswordSucceed = 2131755020;
    public static final int AuthErrorBadCredentials = 2131755021;
    public static final int AuthErrorBadNetwork = 2131755022;
    public static final int AuthErrorBadServer = 2131755023;
    public static final int AuthErrorBadToken = 2131755024;
    public static final int AuthErrorEmptyPassword = 2131755025;
    public static final int AuthErrorEmptyUsername = 2131755026;
    public static final int AuthErrorUnauthorized = 2131755027;
    public static final int AuthSelectWebsiteTitle = 2131755028;
    /**
     * Values jump here from 2131755028 to 2131755203, so the table has gaps and the values only
     * stay distinct and ordered. Renumbering an entry would not reach callers that were already
     * compiled, because the old literal is already copied into them.
     */
    public static final int abc_action_bar_home_description = 2131755203;
    public static final int abc_action_bar_up_description = 2131755204;
    public static final int abc_action_menu_overflow_description = 2131755205;
    public static final int abc_action_mode_done = 2131755206;
    public static final int abc_activity_chooser_view_see_all = 2131755207;
    public static final int abc_activitychooserview_choose_application = 2131755208;
    public static final int abc_capital_off = 2131755209;
    public static final int abc_capital_on = 2131755210;
    public static final int abc_font_family_body_1_material = 2131755211;
    public static final int abc_font_family_body_2_material = 2131755212;
    public static final int abc_font_family_button_material = 2131755213;
    public static final int abc_font_family_caption_material = 2131755214;
    public static final int abc_font_family_display_1_material = 2131755215;
    public static final int abc_font_family_display_2_material = 2131755216;
    public static final int abc_font_family_display_3_material = 2131755217;
    public static final int abc_font_family_display_4_material = 2131755218;
    public static final int abc_font_family_headline_material = 2131755219;
    public static final int abc_font_family_menu_material = 2131755220;
    public static final int abc_font_family_subhead_material = 2131755221;
    public static final int abc_font_family_title_material = 2131755222;
    public static final int abc_menu_alt_shortcut_label = 2131755223;
    public static final int abc_menu_ctrl_shortcut_label = 2131755224;
    public static final int abc_menu_delete_shortcut_label = 2131755225;
    public static final int abc_menu_enter_shortcut_label = 2131755226;
    public static final int abc_menu_function_shortcut_label = 2131755227;
    public static final int abc_menu_meta_shortcut_label = 2131755228;
    public static final int abc_menu_shift_shortcut_label = 2131755229;
    public static final int abc_menu_space_shortcut_label = 2131755230;
    public static final int abc_menu_sym_shortcut_label = 2131755231;
    public static final int abc_prepend_shortcut_label = 2131755232;
    public static final int abc_search_hint = 2131755233;
    public static final int abc_searchview_description_clear = 2131755234;
    public static final int abc_searchview_description_query = 2131755235;
    public static final int abc_searchview_description_search = 2131755236;
    public static final int abc_searchview_description_submit = 2131755237;
    public static final int abc_searchview_description_voice = 2131755238;
    public static final int abc_shareactionprovider_share_with = 2131755239;
    public static final int abc_shareactionprovider_share_with_application = 2131755240;
    public static final int abc_toolbar_collapse_description = 2131755241;
    /**
     * Within this group the numbers skip, for example from 2131755282 to 2131755291. A new entry
     * placed between two names cannot simply take the next integer without first checking that the
     * value is still free and still falls between its neighbours.
     */
    public static final int app_action_bar_apply = 2131755280;
    public static final int app_action_bar_cancel = 2131755281;
    public static final int app_action_bar_save = 2131755282;
    public static final int app_check_update = 2131755291;
    public static final int app_check_update_cancel = 2131755292;
    public static final int app_check_update_ok = 2131755293;
    public static final int app_check_version = 2131755294;
    public static final int app_check_version_error = 2131755295;
    public static final int app_curr_isnew = 2131755296;
    public static final int app_curr_value = 2131755297;
    public static final int app_download_apk = 2131755298;
    public static final int app_download_apk_error = 2131755299;
    public static final int app_download_apk_success = 2131755300;
    public static final int app_download_new_version = 2131755301;
    public static final int app_fragment_cancel_tips = 2131755302;
    public static final int app_fragment_cancel_title = 2131755303;
    public static final int app_location_access_error = 2131755304;
    public static final int app_location_lost_signal_msg = 2131755305;
    public static final int app_location_not_exist_error = 2131755306;
    public static final int app_map_fragment_add_button = 2131755307;
    public static final int app_map_fragment_add_button_label = 2131755308;
    public static final int app_map_fragment_layout_editor_prefix = 2131755309;
    public static final int app_map_fragment_layout_editor_suffix = 2131755310;
    public static final int app_map_fragment_map_view_button_disabled = 2131755311;
    public static final int app_new_value = 2131755316;
    public static final int app_pick_list_label = 2131755326;
    public static final int app_pick_list_selected = 2131755327;
    public static final int app_set_apk = 2131755333;
    public static final int app_set_apk_ok = 2131755334;
    public static final int app_update = 2131755348;
    /**
     * "appbar" follows "app_update" because the underscore's character code is below that of 'b'.
     * The same rule puts main_menu__version_label ahead of main_menu_off_line further down.
     */
    public static final int appbar_scrolling_view_behavior = 2131755353;
    public static final int auth_forget = 2131755404;
    public static final int auth_reset = 2131755405;
    public static final int back = 2131755406;
    public static final int bottom_sheet_behavior = 2131755408;
    public static final int bt_sure = 2131755409;
    public static final int character_counter_content_description = 2131755416;
    public static final int character_counter_pattern = 2131755417;
    public static final int close = 2131755426;
    public static final int fab_transformation_scrim_behavior = 2131755501;
    public static final int fab_transformation_sheet_behavior = 2131755502;
    public static final int fuwuxieyi = 2131755526;
    public static final int get_user_receive_msg = 2131755527;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755533;
    public static final int input_new_password = 2131755545;
    public static final int input_user_phone = 2131755546;
    public static final int input_user_receive_msg = 2131755547;
    public static final int is_allow_privacy = 2131755549;
    public static final int login_remember_me = 2131755571;
    public static final int login_title = 2131755572;
    public static final int main_menu__version_label = 2131755574;
    public static final int main_menu_off_line = 2131755584;
    public static final int main_menu_on_line = 2131755585;
    public static final int main_menu_status_label = 2131755590;
    public static final int main_menu_user_label = 2131755594;
    public static final int mbn_map_view_selector = 2131755632;
    public static final int mbn_map_view_selector_tips = 2131755633;
    public static final int mtrl_chip_close_icon_content_description = 2131755666;
    /**
     * Names are used exactly as written, the notifice prefix included. Referring code must match
     * the spelling, because the field name is the only key a caller has.
     */
    public static final int notifice_user_input_new_password = 2131755683;
    public static final int notifice_user_msg_time_out = 2131755684;
    public static final int notifice_user_password_error = 2131755685;
    public static final int notifice_user_phone_not = 2131755686;
    public static final int notifice_user_phone_or_msg_error = 2131755687;
    public static final int ok_string = 2131755690;
    public static final int open = 2131755691;
    public static final int open_account = 2131755692;
    public static final int open_account_msg = 2131755693;
    public static final int open_phone = 2131755694;
    public static final int password_toggle_content_description = 2131755698;
    public static final int path_password_eye = 2131755699;
    public static final int path_password_eye_mask_strike_through = 2131755700;
    public static final int path_password_eye_mask_visible = 2131755701;
    public static final int path_password_strike_through = 2131755702;
    public static final int read_sure = 2131755837;
    public static final int reget_user_receive_msg = 2131755863;
    public static final int reinput_new_password = 2131755864;
    public static final int search_menu_title = 2131755898;
    public static final int status_bar_notification_info_overflow = 2131755928;
    public static final int sync_tag_security_resource = 2131755993;
    /**
     * Since the fields are constants, they can serve as case labels in a switch. Because the
     * values increase strictly across the table, no two labels drawn from it can clash.
     */
    public static final int tips_permission = 2131756031;
    public static final int tips_permission_msg = 2131756032;
    /**
     * The last entry holds the largest value, 2131756074. A field added after it in name order
     * keeps the table ascending only if it gets a larger value.
     */
    public static final int yingsizhengce = 2131756074;


}
