/*
 * Maps string resource names to the int IDs that Android lookups such as Context.getString and
 * Resources.getText accept, so calling code can name a string instead of writing its number. The
 * class holds no logic or instance state. Each field is a compile-time constant, so Java copies
 * its value into every class that reads it, and a class compiled against older values keeps them
 * until it is rebuilt. The numbers must match the resource table packaged with the app, because
 * the platform looks each ID up in that table at run time.
 */
package com.dranotix.android.app;

/**
 * The dollar sign is an ordinary identifier character here, so code must refer to this class as
 * R$string exactly as written. R.string would name a different, nested class.
 */
public final class R$string {
  /**
   * Fields are sorted by name in ASCII order, and their values rise in the same order. This abc_
   * run counts up by one, from 2131755203 to 2131755241. If a value here points at a different
   * entry that still exists, the app shows the wrong text and raises no error. An ID with no entry
   * in the table makes Resources throw NotFoundException.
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
   * The values jump from 2131755241 to 2131755280, so one ID cannot be worked out from another by
   * an offset. For example, app_action_bar_cancel (2131755281) is app_action_bar_apply plus one,
   * but app_check_update is 2131755291, not apply plus three.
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
  
  /**
   * After app_map_fragment_map_view_button_disabled (2131755311) the next value is 2131755316. The
   * sort runs through the app_ fields and on into appbar_, because '_' sorts before 'b'.
   */
  public static final int app_new_value = 2131755316;
  
  public static final int app_pick_list_label = 2131755326;
  
  public static final int app_pick_list_selected = 2131755327;
  
  public static final int app_set_apk = 2131755333;
  
  public static final int app_set_apk_ok = 2131755334;
  
  public static final int app_update = 2131755348;
  
  public static final int appbar_scrolling_view_behavior = 2131755353;
  
  /**
   * Short single-word names such as back, close and open fit into the same ordering. Any new field
   * must be placed where both its name and its value keep the sequence rising.
   */
  public static final int back = 2131755406;
  
  public static final int bottom_sheet_behavior = 2131755408;
  
  public static final int character_counter_content_description = 2131755416;
  
  public static final int character_counter_pattern = 2131755417;
  
  public static final int close = 2131755426;
  
  public static final int fab_transformation_scrim_behavior = 2131755501;
  
  public static final int fab_transformation_sheet_behavior = 2131755502;
  
  public static final int hide_bottom_view_on_scroll_behavior = 2131755533;
  
  /**
   * Each field name must match its resource name exactly, including the double underscore here.
   * Under ASCII order, main_menu__ sorts before main_menu_o because '_' (0x5F) comes before 'o'.
   */
  public static final int main_menu__version_label = 2131755574;
  
  public static final int main_menu_off_line = 2131755584;
  
  public static final int main_menu_on_line = 2131755585;
  
  public static final int main_menu_status_label = 2131755590;
  
  public static final int main_menu_user_label = 2131755594;
  
  public static final int mbn_map_view_selector = 2131755632;
  
  public static final int mbn_map_view_selector_tips = 2131755633;
  
  public static final int mtrl_chip_close_icon_content_description = 2131755666;
  
  public static final int open = 2131755691;
  
  public static final int password_toggle_content_description = 2131755698;
  
  /**
   * The four path_ fields take consecutive values from 2131755699 to 2131755702, one per name, in
   * sorted order.
   */
  public static final int path_password_eye = 2131755699;
  
  public static final int path_password_eye_mask_strike_through = 2131755700;
  
  public static final int path_password_eye_mask_visible = 2131755701;
  
  public static final int path_password_strike_through = 2131755702;
  
  public static final int search_menu_title = 2131755898;
  
  public static final int status_bar_notification_info_overflow = 2131755928;
  
  /**
   * tips_permission_msg holds the highest value in the class, 2131756032. Both names and values
   * rise from the first field to this last one.
   */
  public static final int tips_permission = 2131756031;
  
  public static final int tips_permission_msg = 2131756032;
}
