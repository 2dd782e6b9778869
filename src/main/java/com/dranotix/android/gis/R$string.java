/*
 * Holds one int identifier for each of the app's string resources, one field per string name. Code
 * passes a field such as R$string.Cancel to Android resource lookups such as Context.getString or
 * TextView.setText, and the id selects the localized text from the app's resource table. The class
 * has no state and no methods, and every field is a compile-time constant.
 */
package com.dranotix.android.gis;

/**
 * Every field is a static final int set from a literal, so Java copies its value into each class
 * that reads it. A changed value here reaches callers only when those callers are recompiled as
 * well, so a stale copy would look up a different string or none at all.
 */
public final class R$string {
    /**
     * The values rise strictly from each field to the next in declaration order, and the names run
     * in plain character order, capitals before lower case. That is why AMapLabel through
     * WaitUpload come before every entry starting with a lower-case letter. The ids are not
     * consecutive: Cancel is 34 above AMapLabel (2131755043 - 2131755009).
     */
    public static final int AMapLabel = 2131755009;
    public static final int Cancel = 2131755043;
    public static final int DeleteTips = 2131755064;
    /**
     * These MainMenuButton entries come in Label/ToolTip pairs, and each pair holds adjacent ids:
     * AddPoint uses 2131755109 and 2131755110. The Layer Manager pair jumps to 2131755117, so ids
     * in this class can't be computed from a neighbour's value. Refer to them by field name only.
     */
    public static final int MainMenuButtonAddPointLabel = 2131755109;
    public static final int MainMenuButtonAddPointToolTip = 2131755110;
    public static final int MainMenuButtonAddPolygonLabel = 2131755111;
    public static final int MainMenuButtonAddPolygonToolTip = 2131755112;
    public static final int MainMenuButtonAddPolylineLabel = 2131755113;
    public static final int MainMenuButtonAddPolylineToolTip = 2131755114;
    public static final int MainMenuButtonLayerManagerLabel = 2131755117;
    public static final int MainMenuButtonLayerManagerToolTip = 2131755118;
    public static final int ResImage = 2131755147;
    public static final int ResVideo = 2131755150;
    public static final int ResourcesGallery = 2131755152;
    public static final int Sure = 2131755186;
    /**
     * Sure, SureToCancel and SureToDelete sort together because a shorter name that is a prefix of
     * a longer one sorts first. Their ids are 2131755186, 2131755187 and 2131755188.
     */
    public static final int SureToCancel = 2131755187;
    public static final int SureToDelete = 2131755188;
    public static final int UploadWait = 2131755195;
    public static final int Uploaded = 2131755196;
    public static final int Uploading = 2131755197;
    public static final int WaitUpload = 2131755201;
    /**
     * The abc_ block begins right after the capitalized names because any capital letter sorts
     * below the letter a. Its ids step by one from 2131755203 to 2131755241, with no gap across
     * the whole block.
     */
    public static final int abc_action_bar_home_description = 2131755203;
    public static final int abc_action_bar_up_description = 2131755204;
    public static final int abc_action_menu_overflow_description = 2131755205;
    public static final int abc_action_mode_done = 2131755206;
    public static final int abc_activity_chooser_view_see_all = 2131755207;
    public static final int abc_activitychooserview_choose_application = 2131755208;
    public static final int abc_capital_off = 2131755209;
    public static final int abc_capital_on = 2131755210;
    /**
     * The font_family entries are ordinary string ids like the rest. Whatever family name each one
     * selects is read from the resource table at lookup time, not from this class.
     */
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
    /**
     * Only an int is stored for each shortcut label. If the text it selects holds format
     * specifiers, callers must use the getString overload that takes format arguments, and the
     * number of those arguments must match the specifiers.
     */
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
     * The add_point and add_vertex entries follow one pattern: a shared prefix and then a distinct
     * suffix. Because an underscore sorts below every lower-case letter, add_point_update_position
     * (2131755248) falls just before add_vertex_accuracy (2131755249).
     */
    public static final int add_point_comments = 2131755244;
    public static final int add_point_coord_gps = 2131755245;
    public static final int add_point_coord_user = 2131755246;
    public static final int add_point_label = 2131755247;
    public static final int add_point_update_position = 2131755248;
    public static final int add_vertex_accuracy = 2131755249;
    public static final int add_vertex_altitude = 2131755250;
    public static final int add_vertex_bearing = 2131755251;
    public static final int add_vertex_coord_gps = 2131755252;
    public static final int add_vertex_coord_user = 2131755253;
    public static final int add_vertex_date = 2131755254;
    public static final int add_vertex_not_fixed = 2131755255;
    public static final int add_vertex_speed = 2131755256;
    public static final int add_vertex_time = 2131755257;
    public static final int add_vertex_update_position = 2131755258;
    /**
     * From here the ids skip values again, for example 2131755258 to 2131755268. A lookup with an
     * int that falls in such a gap finds no entry, so use only values named by fields.
     */
    public static final int alarm_type = 2131755268;
    public static final int all_select = 2131755276;
    public static final int all_select_not = 2131755278;
    public static final int app_action_bar_apply = 2131755280;
    public static final int app_action_bar_cancel = 2131755281;
    public static final int app_action_bar_save = 2131755282;
    /**
     * The app_check_ entries sort by their next character: app_check_update and its _cancel and
     * _ok variants come before app_check_version. The plain name also precedes its suffixed forms,
     * which keeps related ids adjacent: 2131755291, 2131755292 and 2131755293.
     */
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
     * appbar_scrolling_view_behavior sorts after app_update because an underscore (95) sorts below
     * the letter b (98). An entry added with an app_ prefix must therefore go above this line to
     * keep the file in order.
     */
    public static final int appbar_scrolling_view_behavior = 2131755353;
    public static final int area_common = 2131755354;
    public static final int base_map = 2131755407;
    public static final int bottom_sheet_behavior = 2131755408;
    public static final int btn_color_picker = 2131755410;
    public static final int character_counter_content_description = 2131755416;
    public static final int character_counter_pattern = 2131755417;
    public static final int check_layout_name = 2131755420;
    public static final int check_show_name = 2131755421;
    public static final int check_url_bad = 2131755422;
    public static final int check_url_null = 2131755423;
    public static final int collect_shape_end = 2131755427;
    public static final int collect_shape_start = 2131755428;
    public static final int collect_switch_maps_info = 2131755429;
    public static final int collect_tips = 2131755430;
    public static final int delete = 2131755474;
    /**
     * Each entry whose name ends in _behavior is a string id like any other. The text it selects
     * lives in the resource table and may be read by layouts as well as by code.
     */
    public static final int fab_transformation_scrim_behavior = 2131755501;
    public static final int fab_transformation_sheet_behavior = 2131755502;
    public static final int feature_attributes_comments = 2131755503;
    public static final int feature_attributes_label = 2131755504;
    public static final int feature_attributes_style = 2131755505;
    public static final int forester = 2131755512;
    public static final int fragment_add_point_title = 2131755513;
    public static final int fragment_add_vertex_title = 2131755514;
    public static final int fragment_base_overlay_messager = 2131755515;
    public static final int fragment_feature_attributes_editor_title = 2131755516;
    /**
     * The ErrAddUserVectorMap entry sorts before fragment_file_explorer_back because a capital E
     * sorts below a lower-case b. This is the one mixed-case name inside a lower-case block.
     */
    public static final int fragment_file_explorer_ErrAddUserVectorMap = 2131755517;
    public static final int fragment_file_explorer_back = 2131755518;
    public static final int fragment_file_explorer_title = 2131755519;
    public static final int fragment_file_explorer_updir = 2131755520;
    public static final int fragment_layer_manager_title = 2131755521;
    public static final int fragment_style_point_title = 2131755522;
    public static final int fragment_style_polygon_title = 2131755523;
    public static final int fragment_style_polyline_title = 2131755524;
    public static final int fragment_wms_overlay_messager = 2131755525;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755533;
    public static final int is_record = 2131755551;
    public static final int lat_common = 2131755553;
    public static final int layer_manager_add = 2131755554;
    public static final int layer_manager_del = 2131755555;
    public static final int layer_manager_move_down = 2131755556;
    public static final int layer_manager_move_up = 2131755557;
    public static final int layer_name = 2131755558;
    public static final int length_common = 2131755565;
    public static final int long_label = 2131755573;
    /**
     * The double underscore in main_menu__version_label places it before main_menu_off_line, since
     * an underscore sorts below the letter o. Its id, 2131755574, is correspondingly lower than
     * 2131755584.
     */
    public static final int main_menu__version_label = 2131755574;
    public static final int main_menu_off_line = 2131755584;
    public static final int main_menu_on_line = 2131755585;
    public static final int main_menu_status_label = 2131755590;
    public static final int main_menu_user_label = 2131755594;
    public static final int mbn_map_view_selector = 2131755632;
    public static final int mbn_map_view_selector_tips = 2131755633;
    public static final int mtrl_chip_close_icon_content_description = 2131755666;
    public static final int name_common = 2131755668;
    public static final int not_record = 2131755678;
    public static final int password_toggle_content_description = 2131755698;
    /**
     * The path_password entries hold only the id. Whatever text they select is supplied by the
     * resource table, and nothing in this class checks or parses it.
     */
    public static final int path_password_eye = 2131755699;
    public static final int path_password_eye_mask_strike_through = 2131755700;
    public static final int path_password_eye_mask_visible = 2131755701;
    public static final int path_password_strike_through = 2131755702;
    public static final int point_label = 2131755834;
    public static final int record_shape_detail_title = 2131755842;
    public static final int record_shapepoint_title = 2131755843;
    public static final int record_shapepoint_title_tip = 2131755844;
    public static final int record_shapepolygon_title = 2131755845;
    public static final int record_shapepolygon_title_tip = 2131755846;
    public static final int record_shapepolyline_title = 2131755847;
    public static final int record_shapepolyline_title_tip = 2131755848;
    public static final int search_menu_title = 2131755898;
    public static final int select_one_layer = 2131755904;
    /**
     * If the string this id selects is a format pattern, callers must pass matching arguments
     * through getString(id, args...). Calling getString(id) alone would return the pattern
     * unformatted.
     */
    public static final int set_shape_polygon_format = 2131755907;
    public static final int set_shapepolygon_title = 2131755908;
    public static final int set_shapepolygon_title_tip = 2131755909;
    public static final int set_upload = 2131755910;
    public static final int shape_gon_area = 2131755913;
    public static final int shape_gon_error = 2131755914;
    public static final int shape_media_photo_delete = 2131755915;
    public static final int shape_media_photo_is_saving = 2131755916;
    public static final int shape_media_photo_saved = 2131755917;
    public static final int shape_media_photo_water_error = 2131755918;
    public static final int shape_point_label_error = 2131755919;
    public static final int show_name = 2131755923;
    public static final int state_common = 2131755927;
    public static final int status_bar_notification_info_overflow = 2131755928;
    /**
     * The style_ entries for point, polygon and polyline each sort by their suffix. For example,
     * style_polygon_stroke_color (2131755937) comes right before style_polygon_stroke_type
     * (2131755938).
     */
    public static final int style_point_color = 2131755929;
    public static final int style_point_color_tip = 2131755930;
    public static final int style_point_family = 2131755931;
    public static final int style_point_icon = 2131755932;
    public static final int style_point_location = 2131755933;
    public static final int style_point_size = 2131755934;
    public static final int style_polygon_color_tip = 2131755935;
    public static final int style_polygon_fill_color = 2131755936;
    public static final int style_polygon_stroke_color = 2131755937;
    public static final int style_polygon_stroke_type = 2131755938;
    public static final int style_polygon_stroke_width = 2131755939;
    public static final int style_polyline_color_tip = 2131755940;
    public static final int style_polyline_fill_color = 2131755941;
    public static final int style_polyline_stroke_color = 2131755942;
    public static final int style_polyline_stroke_type = 2131755943;
    public static final int style_polyline_stroke_width = 2131755944;
    /**
     * The sync_tag_shape_ ids run consecutively from 2131755995 to 2131755999. The preceding id is
     * 2131755944, so a gap lies between these entries and the style_ block.
     */
    public static final int sync_tag_shape_location = 2131755995;
    public static final int sync_tag_shape_media = 2131755996;
    public static final int sync_tag_shape_point = 2131755997;
    public static final int sync_tag_shape_polygon = 2131755998;
    public static final int sync_tag_shape_polyline = 2131755999;
    public static final int tag_common = 2131756010;
    public static final int take_camera = 2131756011;
    public static final int time_common = 2131756025;
    /**
     * upload holds the largest id in the class, 2131756054, as the last name in sort order. Any
     * new field whose name sorts after it would need a still larger value to keep the ascending
     * order.
     */
    public static final int upload = 2131756054;
}
