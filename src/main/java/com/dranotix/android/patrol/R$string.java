/*
 * Maps string resource names to the int IDs that Android text lookups such as Context.getString,
 * Resources.getString and TextView.setText(int) accept. Every member is a public static final int
 * with a literal value, so the class keeps no mutable state and needs no call order. Callers read
 * a field and hand the number to the platform, which finds the matching entry in the app's
 * packaged resource table and picks the variant for the current configuration. An Android resource
 * ID packs a package byte, a type byte and a 16-bit entry index. All 741 values here lie between
 * 0x7F100001 and 0x7F100429, so they share one package byte and one type byte and differ only in
 * the entry.
 */
package com.dranotix.android.patrol;

/**
 * Declares only static constants and no constructor, so code reads the fields through the class
 * name, and an instance, if one were made, would carry nothing. Being final, it cannot be
 * subclassed to add or shadow entries. Java identifiers are case-sensitive, so names that differ
 * only in case, such as Comments and comments or Forester and forester, are separate fields with
 * separate numbers. Swapping one for the other still compiles but makes the platform read a
 * different entry.
 */
public final class R$string {
    /**
     * Worked decoding of the lowest value here: 2131755009 is 0x7F100001, where 0x7F is the
     * package byte, 0x10 the type byte and 0x0001 the entry index. A lookup needs the full number;
     * passing just the entry index 1 would not resolve to this entry.
     */
    public static final int AMapLabel = 2131755009;
    /**
     * AlarmDetails is 0x7F100005, which is entry 5, while AMapLabel holds entry 1, so entries 2 to
     * 4 have no field in this class. IDs therefore cannot be computed by adding an offset to a
     * neighbour: AMapLabel + 1 gives 2131755010, which matches none of these constants.
     */
    public static final int AlarmDetails = 2131755013;
    /**
     * The fields are listed in byte order of their names, and the numbers rise in the same order.
     * That order puts capitals before lowercase letters, with the underscore between them ('Z' is
     * 90, '_' is 95, 'a' is 97). For example, AMapLabel comes before AlarmDetails because 'M' (77)
     * precedes 'l' (108).
     */
    public static final int AlarmEmail = 2131755014;
    public static final int AlarmType = 2131755015;
    public static final int AreaInvalidTips = 2131755016;
    public static final int AreaResultTips = 2131755017;
    public static final int AreaTooSmallTips = 2131755018;
    /**
     * The numbers jump here from 2131755018 (entry 10) to 2131755040 (entry 32), leaving 21
     * indices without a field. Across the whole class the entries run from 1 to 1065, but only 741
     * constants are declared, so 324 indices in that span are not named here. Code that loops over
     * the numeric range would therefore meet numbers absent from this list.
     */
    public static final int CacheFailed = 2131755040;
    public static final int CacheMeasureAreaFailedTips = 2131755041;
    public static final int CallPhone = 2131755042;
    /**
     * Cancel is 0x7F100023, entry 35. Several other constants carry cancel-like names, including
     * editor_cancel, picture_cancel, pickerview_cancel, text_cancel and app_action_bar_cancel.
     * Each has its own number, so they are separate entries rather than aliases, and moving a
     * reference from one to another changes which entry the platform reads even if the texts
     * happen to match.
     */
    public static final int Cancel = 2131755043;
    public static final int CancelTips = 2131755044;
    /**
     * Change is 2131755047 (entry 39), right after CancelTips at entry 36, so entries 37 and 38
     * are skipped. Neighbouring lines share sort order, not consecutive numbers.
     */
    public static final int Change = 2131755047;
    public static final int CollectAgain = 2131755048;
    /**
     * Comments (2131755049, entry 0x29) and the lowercase comments further down (2131755431, entry
     * 0x1A7) are distinct fields. Picking the wrong case compiles without complaint and reads the
     * other entry.
     */
    public static final int Comments = 2131755049;
    public static final int ContactCall = 2131755050;
    public static final int ContactPhone = 2131755051;
    public static final int ContactPhoneOrLabelIsNull = 2131755052;
    public static final int ContactVpmn = 2131755053;
    public static final int ContinueToMeasureArea = 2131755054;
    public static final int CurrentPatrolRecords = 2131755059;
    public static final int DateTime = 2131755063;
    public static final int DeleteTips = 2131755064;
    public static final int EffectPatrolRecords = 2131755073;
    /**
     * Forester is 2131755083 (entry 0x4B) and the lowercase forester is 2131755512 (entry 0x1F8);
     * patrol_alarm_forester is a third, separate number.
     */
    public static final int Forester = 2131755083;
    public static final int InputSignCommitTitle = 2131755097;
    /**
     * Latitude is 2131755100 (entry 92) and Longitude is 2131755106 (entry 98). Other
     * coordinate-named fields, namely lat_common, long_label, Noticelat, Noticelon,
     * patrol_alarm_latitude and patrol_alarm_longitude, are separate entries with their own
     * numbers.
     */
    public static final int Latitude = 2131755100;
    public static final int Longitude = 2131755106;
    public static final int Lose = 2131755107;
    public static final int LoseMeasureArea = 2131755108;
    /**
     * Label and ToolTip pairs sort next to each other because 'L' (76) precedes 'T' (84), and here
     * their numbers are also consecutive. 2131755109 is entry 0x65 (101) and the tool tip at
     * 2131755110 is entry 0x66. The same Label-then-ToolTip pairing repeats for polygon, polyline
     * and the layer manager.
     */
    public static final int MainMenuButtonAddPointLabel = 2131755109;
    public static final int MainMenuButtonAddPointToolTip = 2131755110;
    public static final int MainMenuButtonAddPolygonLabel = 2131755111;
    public static final int MainMenuButtonAddPolygonToolTip = 2131755112;
    public static final int MainMenuButtonAddPolylineLabel = 2131755113;
    public static final int MainMenuButtonAddPolylineToolTip = 2131755114;
    /**
     * The layer manager pair starts at 2131755117, while the polyline tool tip above is
     * 2131755114, so two entry indices between them have no field here.
     */
    public static final int MainMenuButtonLayerManagerLabel = 2131755117;
    public static final int MainMenuButtonLayerManagerToolTip = 2131755118;
    public static final int MeasuresTips = 2131755123;
    public static final int MessageTips = 2131755124;
    /**
     * Meters (2131755125), attendance_travel_meters (2131755401) and unit_meter (2131756048) are
     * three separate entries. Choosing between them changes which text is read, not just the name
     * in the code.
     */
    public static final int Meters = 2131755125;
    public static final int MyAlarmsList = 2131755126;
    public static final int NO = 2131755127;
    public static final int NorthEast = 2131755131;
    public static final int NorthWest = 2131755132;
    public static final int NoticeDetails = 2131755133;
    public static final int Noticelat = 2131755134;
    public static final int Noticelon = 2131755135;
    public static final int PatrolRecords = 2131755138;
    public static final int PauseMeasure = 2131755139;
    public static final int PoiTips = 2131755140;
    public static final int PoieDetails = 2131755141;
    public static final int PositiveEast = 2131755143;
    public static final int PositiveNorth = 2131755144;
    public static final int PositiveSouth = 2131755145;
    public static final int PositiveWest = 2131755146;
    /**
     * ResVideo sorts before ResendMesssage because 'V' (86) precedes 'e' (101). That is why the
     * four Res-prefixed media names and that one sit together at 2131755147 to 2131755151.
     */
    public static final int ResImage = 2131755147;
    public static final int ResJPG = 2131755148;
    public static final int ResPNG = 2131755149;
    public static final int ResVideo = 2131755150;
    public static final int ResendMesssage = 2131755151;
    public static final int ResourcesGallery = 2131755152;
    public static final int Retry = 2131755153;
    /**
     * SaveTip (2131755164, entry 156) and SaveTips (2131755165, entry 157) differ by one trailing
     * letter. A name that is a prefix of another sorts first, so the shorter one gets the lower
     * number.
     */
    public static final int SaveTip = 2131755164;
    public static final int SaveTips = 2131755165;
    public static final int SearchCondition = 2131755168;
    public static final int SendSmsFailed = 2131755171;
    public static final int SendSmsFailedContent = 2131755172;
    public static final int SendSmsFailedOption = 2131755173;
    public static final int SendSmsFailedPhone = 2131755174;
    public static final int SignAbsenteeisTip = 2131755178;
    public static final int SignInTip = 2131755179;
    public static final int SignOutTip = 2131755180;
    public static final int SouthEast = 2131755181;
    public static final int SouthWest = 2131755182;
    public static final int StartMeasure = 2131755184;
    public static final int Sure = 2131755186;
    public static final int SureToCancel = 2131755187;
    public static final int SureToDelete = 2131755188;
    public static final int SureToLose = 2131755189;
    public static final int SureToLoseTips = 2131755190;
    public static final int SureToUploadArea = 2131755191;
    public static final int TrainCancelTips = 2131755193;
    /**
     * UploadWait (2131755195, entry 187) and WaitUpload (2131755201, entry 193) use the same words
     * in swapped order but are unrelated entries.
     */
    public static final int UploadResult = 2131755194;
    public static final int UploadWait = 2131755195;
    public static final int Uploaded = 2131755196;
    /**
     * Uploading is 2131755197 (entry 189), while the lowercase uploading near the end is
     * 2131756058 (entry 1050). Like the other case-only pairs, they resolve to different entries.
     */
    public static final int Uploading = 2131755197;
    public static final int WaitUpload = 2131755201;
    /**
     * Yes is 2131755202, entry 0xC2 (194), and is the last capitalised name. The lowercase block
     * that follows continues at entry 195 with no gap, because 'Y' (89) sorts just before 'a'
     * (97).
     */
    public static final int Yes = 2131755202;
    /**
     * The abc_ names match the strings the AppCompat library declares. They sit in the same table
     * as the app's own text, so they carry app-range numbers beginning 0x7F10 like every other
     * field here.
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
    /**
     * The nine abc_menu_*_shortcut_label constants occupy the consecutive numbers 2131755223 to
     * 2131755231.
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
     * The nine alarm_deal_* constants are consecutive from 2131755259 to 2131755267. Their
     * relative order comes from the names (date, handler, menu, note, patrol, related, result,
     * statue, title), so a number alone says nothing about which field of a deal it labels.
     */
    public static final int alarm_deal_date = 2131755259;
    public static final int alarm_deal_handler = 2131755260;
    public static final int alarm_deal_menu = 2131755261;
    public static final int alarm_deal_note = 2131755262;
    public static final int alarm_deal_patrol = 2131755263;
    public static final int alarm_deal_related = 2131755264;
    public static final int alarm_deal_result = 2131755265;
    public static final int alarm_deal_statue = 2131755266;
    public static final int alarm_deal_title = 2131755267;
    public static final int alarm_type = 2131755268;
    public static final int alarms_nearby_title = 2131755269;
    public static final int alarms_title = 2131755270;
    /**
     * Each field is static final with a constant initializer, which makes it a compile-time
     * constant. Classes that read it embed the number when they are built, and the field may serve
     * as a case label in a switch. Editing a value here therefore reaches callers only after they
     * are recompiled. The number must still agree with the packaged resource table, or getString
     * finds another entry or throws Resources.NotFoundException.
     */
    public static final int alert_title = 2131755271;
    public static final int all_select = 2131755276;
    public static final int all_select_not = 2131755278;
    public static final int app_action_bar_apply = 2131755280;
    public static final int app_action_bar_cancel = 2131755281;
    public static final int app_action_bar_save = 2131755282;
    /**
     * app_check_fail_msg sorts before app_check_fail_msg2 and app_check_fail_msg3 because it is
     * their prefix, giving 2131755284, 2131755285 and 2131755286 in that order.
     */
    public static final int app_check_fail = 2131755283;
    public static final int app_check_fail_msg = 2131755284;
    public static final int app_check_fail_msg2 = 2131755285;
    public static final int app_check_fail_msg3 = 2131755286;
    public static final int app_check_gps_msg = 2131755287;
    public static final int app_check_gps_title = 2131755288;
    public static final int app_check_success = 2131755289;
    public static final int app_check_success_msg1 = 2131755290;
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
     * app_name is 2131755312, which is 0x7F100130, entry 304. The next number, 2131755313, has no
     * field here, and app_net_title continues at 2131755314.
     */
    public static final int app_name = 2131755312;
    public static final int app_net_title = 2131755314;
    public static final int app_net_title_msg = 2131755315;
    public static final int app_new_value = 2131755316;
    public static final int app_patrol_checkpoint_record_reupload = 2131755317;
    public static final int app_patrol_checkpoint_record_reupload_error = 2131755318;
    public static final int app_patrol_checkpoint_record_reupload_select = 2131755319;
    public static final int app_patrol_checkpoint_record_reupload_success = 2131755320;
    public static final int app_patrol_checkpoint_record_today_check = 2131755321;
    public static final int app_patrol_checkpoint_record_today_disupload = 2131755322;
    public static final int app_patrol_checkpoint_record_today_uncheck = 2131755323;
    public static final int app_patrol_checkpoint_record_today_upload_some = 2131755324;
    public static final int app_patrol_checkpoint_record_today_uploaded = 2131755325;
    public static final int app_pick_list_label = 2131755326;
    public static final int app_pick_list_selected = 2131755327;
    public static final int app_record_upload = 2131755328;
    public static final int app_record_upload_msg = 2131755329;
    public static final int app_record_upload_msg2 = 2131755330;
    public static final int app_reupload_record = 2131755331;
    public static final int app_reupload_record_msg = 2131755332;
    public static final int app_set_apk = 2131755333;
    public static final int app_set_apk_ok = 2131755334;
    /**
     * app_set_apk_ok is entry 326 and app_unuploaden is entry 339, so the twelve indices 327 to
     * 338 have no field in this class.
     */
    public static final int app_unuploaden = 2131755347;
    public static final int app_update = 2131755348;
    public static final int app_uploaden = 2131755350;
    public static final int app_wait = 2131755351;
    public static final int app_wait_msg = 2131755352;
    /**
     * appbar_scrolling_view_behavior follows app_wait_msg because the underscore in "app_" (95)
     * sorts before the 'b' in "appb" (98).
     */
    public static final int appbar_scrolling_view_behavior = 2131755353;
    public static final int area_common = 2131755354;
    public static final int attendance_absence_title = 2131755356;
    public static final int attendance_hint_1 = 2131755357;
    public static final int attendance_hint_2 = 2131755358;
    public static final int attendance_hint_3 = 2131755359;
    public static final int attendance_leave_date_format_ymd = 2131755360;
    public static final int attendance_leave_man = 2131755361;
    public static final int attendance_leave_reason = 2131755362;
    public static final int attendance_leave_reason_hint = 2131755363;
    public static final int attendance_leave_record_title = 2131755364;
    public static final int attendance_leave_records_title = 2131755365;
    public static final int attendance_leave_start_time = 2131755366;
    public static final int attendance_leave_stop_time = 2131755367;
    public static final int attendance_leave_type = 2131755368;
    public static final int attendance_location_error = 2131755369;
    public static final int attendance_man = 2131755370;
    public static final int attendance_no = 2131755371;
    public static final int attendance_reason = 2131755372;
    public static final int attendance_reason_hint = 2131755373;
    public static final int attendance_records = 2131755374;
    public static final int attendance_schedule_empty = 2131755375;
    public static final int attendance_schedule_error = 2131755376;
    public static final int attendance_shift = 2131755377;
    public static final int attendance_sign_distance_error = 2131755378;
    public static final int attendance_sign_in_succeed = 2131755379;
    public static final int attendance_sign_off_line = 2131755380;
    public static final int attendance_sign_on_end = 2131755381;
    public static final int attendance_sign_on_line = 2131755382;
    public static final int attendance_sign_on_no = 2131755383;
    public static final int attendance_sign_on_ok = 2131755384;
    /**
     * Names sort by spelling, not by meaning, so attendance_sign_on_end (2131755381) gets a lower
     * number than attendance_sign_on_start (2131755385). The same holds for the sign_out pair,
     * collect_shape_end/start, hint_select_leave_time_end/start and
     * map_track_line_end_time/start_time.
     */
    public static final int attendance_sign_on_start = 2131755385;
    public static final int attendance_sign_on_time = 2131755386;
    public static final int attendance_sign_on_time_error = 2131755387;
    public static final int attendance_sign_on_yes = 2131755388;
    public static final int attendance_sign_out_absent = 2131755389;
    public static final int attendance_sign_out_end = 2131755390;
    public static final int attendance_sign_out_no = 2131755391;
    public static final int attendance_sign_out_ok = 2131755392;
    public static final int attendance_sign_out_start = 2131755393;
    public static final int attendance_sign_out_succeed = 2131755394;
    public static final int attendance_sign_out_time = 2131755395;
    public static final int attendance_sign_out_time_error = 2131755396;
    public static final int attendance_sign_out_yes = 2131755397;
    public static final int attendance_site_error = 2131755398;
    public static final int attendance_time = 2131755399;
    public static final int attendance_time_error = 2131755400;
    public static final int attendance_travel_meters = 2131755401;
    public static final int attendance_travel_minutes = 2131755402;
    public static final int attendance_type = 2131755403;
    /**
     * back is 2131755406, which is 0x7F10018E, entry 398. It follows attendance_type at entry 395,
     * leaving two unused indices.
     */
    public static final int back = 2131755406;
    public static final int base_map = 2131755407;
    public static final int bottom_sheet_behavior = 2131755408;
    public static final int btn_color_picker = 2131755410;
    public static final int character_counter_content_description = 2131755416;
    public static final int character_counter_pattern = 2131755417;
    public static final int check_layout_name = 2131755420;
    public static final int check_show_name = 2131755421;
    public static final int check_url_bad = 2131755422;
    public static final int check_url_null = 2131755423;
    public static final int checkpoint_change = 2131755424;
    public static final int click_update = 2131755425;
    public static final int close = 2131755426;
    public static final int collect_shape_end = 2131755427;
    public static final int collect_shape_start = 2131755428;
    public static final int collect_switch_maps_info = 2131755429;
    public static final int collect_tips = 2131755430;
    public static final int comments = 2131755431;
    public static final int constants_publish_man = 2131755433;
    public static final int constants_publish_time = 2131755434;
    public static final int constants_title = 2131755435;
    public static final int constants_unContent = 2131755436;
    public static final int contact_human = 2131755437;
    public static final int contact_human_name = 2131755438;
    public static final int contact_human_not_record = 2131755439;
    public static final int contact_human_phone = 2131755440;
    public static final int contact_human_select_all_not = 2131755441;
    public static final int contacts_title = 2131755442;
    /**
     * contacts_title is entry 434 and danger_detail is entry 452, so the seventeen indices 435 to
     * 451 have no field here.
     */
    public static final int danger_detail = 2131755460;
    public static final int data_saving = 2131755465;
    public static final int day = 2131755469;
    public static final int default_null = 2131755473;
    public static final int delete = 2131755474;
    public static final int deleting = 2131755480;
    public static final int editor_cancel = 2131755484;
    public static final int editor_complete = 2131755485;
    public static final int editor_drag_to_delete = 2131755486;
    public static final int editor_handle = 2131755487;
    public static final int editor_release_to_delete = 2131755488;
    public static final int editor_restore = 2131755489;
    public static final int editor_title = 2131755490;
    public static final int emergency_alarm = 2131755491;
    public static final int emergency_alarm_task = 2131755492;
    public static final int emergency_alarm_tips = 2131755493;
    public static final int emergency_contract = 2131755494;
    public static final int exam_answer_explain = 2131755496;
    public static final int exam_bottom_commit = 2131755497;
    public static final int exam_last = 2131755498;
    public static final int exam_next = 2131755499;
    public static final int exam_rule = 2131755500;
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
     * The capital 'E' (69) in fragment_file_explorer_ErrAddUserVectorMap sorts before the
     * lowercase 'b' (98) of fragment_file_explorer_back, which is why the error name holds
     * 2131755517 and back holds 2131755518.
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
    public static final int gif_tag = 2131755528;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755533;
    public static final int hint_input_leave_length = 2131755535;
    public static final int hint_input_leave_reason = 2131755536;
    public static final int hint_native_delete_fail = 2131755537;
    public static final int hint_native_delete_succeed = 2131755538;
    public static final int hint_select_leave_time_end = 2131755539;
    public static final int hint_select_leave_time_start = 2131755540;
    public static final int image_view_describe = 2131755542;
    public static final int init_is_slow = 2131755543;
    public static final int input_attendance_leave_time_long = 2131755544;
    public static final int inside = 2131755548;
    public static final int is_create_task = 2131755550;
    public static final int is_record = 2131755551;
    public static final int is_trying_upload = 2131755552;
    public static final int lat_common = 2131755553;
    public static final int layer_manager_add = 2131755554;
    public static final int layer_manager_del = 2131755555;
    public static final int layer_manager_move_down = 2131755556;
    public static final int layer_manager_move_up = 2131755557;
    public static final int layer_name = 2131755558;
    /**
     * In byte order, layersBtn ('B' 66), layersOffline and layersOnline ('O' 79),
     * layers_manager_title ('_' 95) and layersonlineBtn ('o' 111) get 2131755559 to 2131755563 in
     * that order. layersOnline and layersonlineBtn are different fields despite similar spelling.
     */
    public static final int layersBtn = 2131755559;
    public static final int layersOffline = 2131755560;
    public static final int layersOnline = 2131755561;
    public static final int layers_manager_title = 2131755562;
    public static final int layersonlineBtn = 2131755563;
    public static final int layersunwifi = 2131755564;
    public static final int length_common = 2131755565;
    public static final int locator_task_start_gps = 2131755568;
    public static final int locator_task_stop_gps = 2131755569;
    public static final int long_label = 2131755573;
    /**
     * The double underscore in main_menu__version_label sorts ahead of every main_menu_ name with
     * a letter after the underscore, so it takes the lowest number of the main_menu group,
     * 2131755574.
     */
    public static final int main_menu__version_label = 2131755574;
    public static final int main_menu_alarm_label = 2131755575;
    public static final int main_menu_alarms_label = 2131755576;
    public static final int main_menu_attendance_label = 2131755577;
    public static final int main_menu_compass_label = 2131755579;
    public static final int main_menu_contacts_label = 2131755580;
    public static final int main_menu_label = 2131755581;
    public static final int main_menu_mapper_label = 2131755582;
    public static final int main_menu_notices_label = 2131755583;
    public static final int main_menu_off_line = 2131755584;
    public static final int main_menu_on_line = 2131755585;
    public static final int main_menu_poi_label = 2131755586;
    public static final int main_menu_poies_label = 2131755587;
    public static final int main_menu_schedule = 2131755588;
    public static final int main_menu_schedule_detail = 2131755589;
    public static final int main_menu_status_label = 2131755590;
    public static final int main_menu_user_label = 2131755594;
    public static final int map_button_patrol_Region_Record = 2131755595;
    public static final int map_button_patrol_Region_Record_tips = 2131755596;
    public static final int map_cache = 2131755597;
    public static final int map_cache_tips = 2131755598;
    public static final int map_layers_datacheck = 2131755599;
    public static final int map_layers_manager = 2131755600;
    public static final int map_layers_manager_cached_label = 2131755601;
    public static final int map_layers_manager_tips = 2131755602;
    public static final int map_my_patrol = 2131755603;
    public static final int map_my_patrol_tips = 2131755604;
    public static final int map_my_region = 2131755605;
    public static final int map_my_region_empty = 2131755606;
    public static final int map_my_region_tips = 2131755607;
    public static final int map_my_region_toash_show = 2131755608;
    public static final int map_patrol_check_point = 2131755609;
    public static final int map_patrol_check_point_in = 2131755610;
    public static final int map_patrol_check_point_out = 2131755611;
    public static final int map_patrol_check_point_tips = 2131755612;
    public static final int map_patrol_check_region_in = 2131755613;
    public static final int map_patrol_check_region_out = 2131755614;
    public static final int map_patrol_ranger = 2131755615;
    public static final int map_patrol_ranger_tips = 2131755616;
    public static final int map_patrol_track_playback_speed = 2131755617;
    public static final int map_patrol_track_playback_speed_end = 2131755618;
    /**
     * The map_track_draw_* quartet (end, isnull, start, stop) is ordered by spelling, with numbers
     * 2131755619 to 2131755622.
     */
    public static final int map_track_draw_end = 2131755619;
    public static final int map_track_draw_isnull = 2131755620;
    public static final int map_track_draw_start = 2131755621;
    public static final int map_track_draw_stop = 2131755622;
    public static final int map_track_line_date = 2131755623;
    public static final int map_track_line_end_time = 2131755624;
    public static final int map_track_line_helper = 2131755625;
    public static final int map_track_line_helper_tips = 2131755626;
    public static final int map_track_line_start_time = 2131755627;
    public static final int map_track_record = 2131755628;
    public static final int map_track_record_tips = 2131755629;
    public static final int mbn_map_view_selector = 2131755632;
    public static final int mbn_map_view_selector_tips = 2131755633;
    public static final int mbn_mapper_direction_label = 2131755634;
    public static final int mbn_mapper_direction_tip = 2131755635;
    /**
     * mbn_mapper_direction_tip is entry 627 and measure_area is entry 647, leaving nineteen
     * indices between them. "mbn" sorts before "mea" because 'b' (98) precedes 'e' (101).
     */
    public static final int measure_area = 2131755655;
    public static final int menu_alarms_nearby = 2131755656;
    public static final int menu_alarms_nearby_tips = 2131755657;
    public static final int menu_conference = 2131755658;
    public static final int menu_conference_tips = 2131755659;
    public static final int menu_contacts_tips = 2131755660;
    public static final int menu_notices = 2131755661;
    public static final int menu_notices_tip = 2131755662;
    public static final int menu_poies_tips = 2131755663;
    public static final int month = 2131755664;
    public static final int mtrl_chip_close_icon_content_description = 2131755666;
    public static final int name = 2131755667;
    public static final int name_common = 2131755668;
    public static final int navigator_toast = 2131755669;
    public static final int network_disconnect_error = 2131755670;
    /**
     * no_record (2131755671), notRecord (2131755674) and not_record (2131755678) are three
     * separate entries. no_record sorts first because '_' (95) precedes 't' (116). notRecord
     * precedes not_null and not_record because 'R' (82) precedes '_' (95).
     */
    public static final int no_record = 2131755671;
    public static final int notRecord = 2131755674;
    public static final int not_null = 2131755676;
    public static final int not_null_toast = 2131755677;
    public static final int not_record = 2131755678;
    public static final int notice_alert = 2131755679;
    public static final int notice_alert_1 = 2131755680;
    public static final int notice_alert_2 = 2131755681;
    public static final int notice_alert_3 = 2131755682;
    public static final int open = 2131755691;
    public static final int option_correct_hint = 2131755695;
    public static final int outside = 2131755696;
    public static final int password_toggle_content_description = 2131755698;
    public static final int path_password_eye = 2131755699;
    public static final int path_password_eye_mask_strike_through = 2131755700;
    public static final int path_password_eye_mask_visible = 2131755701;
    public static final int path_password_strike_through = 2131755702;
    public static final int patrol_action_delete = 2131755703;
    public static final int patrol_action_select_all = 2131755704;
    public static final int patrol_action_upload = 2131755705;
    /**
     * The patrol_alarm_accuracy_* and patrol_poi_accuracy_* sets use the same suffixes (current,
     * question, required) but have different numbers. Code serving both screens must select the
     * set explicitly rather than reuse one.
     */
    public static final int patrol_alarm_accuracy_current = 2131755706;
    public static final int patrol_alarm_accuracy_question = 2131755707;
    public static final int patrol_alarm_accuracy_required = 2131755708;
    public static final int patrol_alarm_accuracy_title = 2131755709;
    public static final int patrol_alarm_comments = 2131755710;
    public static final int patrol_alarm_forester = 2131755711;
    public static final int patrol_alarm_human = 2131755712;
    public static final int patrol_alarm_latitude = 2131755713;
    public static final int patrol_alarm_location = 2131755714;
    public static final int patrol_alarm_location_dateTime = 2131755715;
    public static final int patrol_alarm_longitude = 2131755716;
    public static final int patrol_alarm_media = 2131755717;
    public static final int patrol_alarm_menu = 2131755718;
    public static final int patrol_alarm_menu_tips = 2131755719;
    public static final int patrol_alarm_no_location_tips = 2131755720;
    public static final int patrol_alarm_send = 2131755721;
    public static final int patrol_alarm_send_email = 2131755722;
    public static final int patrol_alarm_send_email_failed = 2131755723;
    public static final int patrol_alarm_send_email_success = 2131755724;
    public static final int patrol_alarm_send_sms = 2131755725;
    public static final int patrol_alarm_send_sms_success = 2131755726;
    public static final int patrol_alarm_sos_msg = 2131755727;
    public static final int patrol_alarm_title = 2131755728;
    public static final int patrol_alarm_type = 2131755729;
    public static final int patrol_alarm_type_error = 2131755730;
    public static final int patrol_alarms_media = 2131755731;
    public static final int patrol_basehuman = 2131755732;
    public static final int patrol_check_point_record_day = 2131755733;
    public static final int patrol_check_point_record_hours = 2131755734;
    public static final int patrol_check_point_record_mins = 2131755735;
    public static final int patrol_check_point_record_month = 2131755736;
    public static final int patrol_check_point_record_seconds = 2131755737;
    public static final int patrol_check_point_record_year = 2131755738;
    public static final int patrol_checkpoint_change = 2131755739;
    public static final int patrol_checkpoint_data = 2131755740;
    public static final int patrol_checkpoint_detail_title = 2131755741;
    public static final int patrol_checkpoint_detail_title_navigation = 2131755742;
    public static final int patrol_checkpoint_download_data = 2131755743;
    public static final int patrol_checkpoint_is_downloading = 2131755744;
    public static final int patrol_checkpoint_is_null = 2131755745;
    public static final int patrol_checkpoint_net_error = 2131755746;
    public static final int patrol_checkpoint_over_title = 2131755747;
    public static final int patrol_checkpoint_over_title_tip = 2131755748;
    public static final int patrol_checkpoint_sync = 2131755749;
    public static final int patrol_checkpoint_sync_success = 2131755750;
    public static final int patrol_checkpoint_syncing = 2131755751;
    public static final int patrol_checkpoint_this_month_noData = 2131755752;
    public static final int patrol_checkpoint_time_change = 2131755753;
    public static final int patrol_checkpoint_title = 2131755754;
    public static final int patrol_checkpoint_title_tip = 2131755755;
    public static final int patrol_deal = 2131755756;
    public static final int patrol_hidden_danger_area_empty = 2131755757;
    public static final int patrol_hidden_danger_label = 2131755758;
    public static final int patrol_hidden_danger_level = 2131755759;
    public static final int patrol_hidden_danger_level_error = 2131755760;
    public static final int patrol_hidden_danger_menu = 2131755761;
    public static final int patrol_hidden_danger_menu_tips = 2131755762;
    public static final int patrol_hidden_danger_note = 2131755763;
    public static final int patrol_hidden_danger_patrol = 2131755764;
    public static final int patrol_hidden_danger_title_empty = 2131755765;
    public static final int patrol_hidden_danger_type = 2131755766;
    public static final int patrol_hidden_dangers_menu = 2131755767;
    public static final int patrol_hidden_dangers_menu_tips = 2131755768;
    public static final int patrol_hidden_human = 2131755769;
    public static final int patrol_hidden_media = 2131755770;
    public static final int patrol_measure_ment_input_label = 2131755771;
    public static final int patrol_media = 2131755772;
    public static final int patrol_poi_accuracy_current = 2131755773;
    public static final int patrol_poi_accuracy_question = 2131755774;
    public static final int patrol_poi_accuracy_required = 2131755775;
    public static final int patrol_poi_media = 2131755776;
    public static final int patrol_poi_no_location_tips = 2131755777;
    public static final int patrol_pois_human = 2131755778;
    public static final int patrol_pois_media = 2131755779;
    public static final int patrol_region_thegeom_error = 2131755780;
    public static final int patrol_saving = 2131755781;
    public static final int patrol_travel_record = 2131755782;
    public static final int patrol_travel_update = 2131755783;
    public static final int patrol_travels_notifice = 2131755784;
    public static final int phoenix_message_max_number = 2131755785;
    public static final int phoenix_message_min_number = 2131755786;
    /**
     * The eight pickerview_* constants are consecutive from 2131755788 (entry 780) to 2131755795.
     */
    public static final int pickerview_cancel = 2131755788;
    public static final int pickerview_day = 2131755789;
    public static final int pickerview_hours = 2131755790;
    public static final int pickerview_minutes = 2131755791;
    public static final int pickerview_month = 2131755792;
    public static final int pickerview_seconds = 2131755793;
    public static final int pickerview_submit = 2131755794;
    public static final int pickerview_year = 2131755795;
    /**
     * The picture_* constants form one unbroken run of 28 numbers, from 2131755796 to 2131755823.
     */
    public static final int picture_all_audio = 2131755796;
    public static final int picture_audio_empty = 2131755797;
    public static final int picture_camera = 2131755798;
    public static final int picture_camera_roll = 2131755799;
    public static final int picture_cancel = 2131755800;
    public static final int picture_completed = 2131755801;
    public static final int picture_done_front_num = 2131755802;
    public static final int picture_empty = 2131755803;
    public static final int picture_empty_audio_title = 2131755804;
    public static final int picture_empty_title = 2131755805;
    public static final int picture_jurisdiction = 2131755806;
    public static final int picture_long_chart = 2131755807;
    public static final int picture_min_img_num = 2131755808;
    public static final int picture_pause_audio = 2131755809;
    public static final int picture_photograph = 2131755810;
    public static final int picture_play_audio = 2131755811;
    public static final int picture_please_select = 2131755812;
    public static final int picture_preview = 2131755813;
    public static final int picture_prompt = 2131755814;
    public static final int picture_prompt_content = 2131755815;
    public static final int picture_quit_audio = 2131755816;
    public static final int picture_record_video = 2131755817;
    public static final int picture_rule = 2131755818;
    public static final int picture_save_error = 2131755819;
    public static final int picture_save_success = 2131755820;
    public static final int picture_stop_audio = 2131755821;
    public static final int picture_take_picture = 2131755822;
    public static final int picture_tape = 2131755823;
    /**
     * poies_title at 2131755833 follows picture_tape at 2131755823, so nine indices between them
     * have no field here.
     */
    public static final int poies_title = 2131755833;
    public static final int point_label = 2131755834;
    /**
     * record_danger_level is the prefix of record_danger_level_0 and record_danger_level_1, so the
     * three get 2131755839, 2131755840 and 2131755841. Adding a level number to the first constant
     * (for example 2131755839 + 1) lands on record_danger_level_0, not record_danger_level_1.
     */
    public static final int record_danger_level = 2131755839;
    public static final int record_danger_level_0 = 2131755840;
    public static final int record_danger_level_1 = 2131755841;
    public static final int record_shape_detail_title = 2131755842;
    public static final int record_shapepoint_title = 2131755843;
    public static final int record_shapepoint_title_tip = 2131755844;
    public static final int record_shapepolygon_title = 2131755845;
    public static final int record_shapepolygon_title_tip = 2131755846;
    public static final int record_shapepolyline_title = 2131755847;
    public static final int record_shapepolyline_title_tip = 2131755848;
    public static final int redownload = 2131755853;
    /**
     * Every removal_ name sorts before every removals_ name because '_' (95) precedes 's' (115),
     * giving the singular group 2131755865 to 2131755868 and the plural group from 2131755869.
     */
    public static final int removal_before_photo_not_null = 2131755865;
    public static final int removal_ongoing_photo_not_null = 2131755866;
    public static final int removal_team = 2131755867;
    public static final int removal_team_edit = 2131755868;
    public static final int removals_add_before_camera_photo = 2131755869;
    public static final int removals_add_ongoing_camera_photo = 2131755870;
    public static final int removals_btn_upload = 2131755871;
    public static final int removals_comments = 2131755872;
    public static final int removals_cut_status_after = 2131755873;
    public static final int removals_cut_status_before = 2131755874;
    public static final int removals_cut_status_doing = 2131755875;
    public static final int removals_date = 2131755876;
    public static final int removals_hint_cut_status_after = 2131755877;
    public static final int removals_no_record = 2131755878;
    public static final int removals_record = 2131755879;
    public static final int removals_records = 2131755880;
    public static final int removals_status = 2131755881;
    public static final int removals_status_undo = 2131755882;
    public static final int removals_status_upload_fail = 2131755883;
    public static final int removals_status_uploaded = 2131755884;
    public static final int removals_status_uploading = 2131755885;
    public static final int resurme_ment_pop_comments = 2131755892;
    public static final int resurme_ment_pop_name = 2131755893;
    public static final int resurme_ment_pop_title = 2131755894;
    public static final int search_menu_title = 2131755898;
    public static final int select_atendance = 2131755900;
    public static final int select_attendance_leave_type = 2131755901;
    public static final int select_one_layer = 2131755904;
    public static final int select_site = 2131755905;
    public static final int select_time = 2131755906;
    /**
     * set_shape_polygon_format (2131755907) sorts before set_shapepolygon_title (2131755908)
     * because '_' (95) precedes 'p' (112). The two are unrelated entries despite the shared words.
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
    public static final int sign_title = 2131755924;
    public static final int state_common = 2131755927;
    public static final int status_bar_notification_info_overflow = 2131755928;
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
     * syncNoticefailed and syncNoticesuccess precede sync_arranged_upload because 'N' (78) sorts
     * before '_' (95), giving 2131755947, 2131755948 and then 2131755949.
     */
    public static final int syncNoticefailed = 2131755947;
    public static final int syncNoticesuccess = 2131755948;
    public static final int sync_arranged_upload = 2131755949;
    /**
     * The sync_tag_* constants run from 2131755957 to 2131756002, but not contiguously:
     * 2131755970, 2131755971 and 2131755993 have no field. A loop that steps by one through this
     * range would meet those numbers.
     */
    public static final int sync_tag_attendance_absence = 2131755957;
    public static final int sync_tag_attendance_leave_record = 2131755958;
    public static final int sync_tag_attendance_record = 2131755959;
    public static final int sync_tag_attendance_schedule = 2131755960;
    public static final int sync_tag_attendance_schedule_task = 2131755961;
    public static final int sync_tag_attendance_schedule_task_deleted = 2131755962;
    public static final int sync_tag_attendance_schedule_task_disenable = 2131755963;
    public static final int sync_tag_attendance_schedule_task_new_msg = 2131755964;
    public static final int sync_tag_attendance_schedule_task_notifice_name = 2131755965;
    public static final int sync_tag_attendance_schedule_task_notifice_site = 2131755966;
    public static final int sync_tag_attendance_schedule_task_notifice_time = 2131755967;
    public static final int sync_tag_attendance_site = 2131755968;
    public static final int sync_tag_attendance_time = 2131755969;
    public static final int sync_tag_base_human = 2131755972;
    public static final int sync_tag_base_human_photo = 2131755973;
    public static final int sync_tag_base_org = 2131755974;
    public static final int sync_tag_base_org_member = 2131755975;
    public static final int sync_tag_location = 2131755976;
    public static final int sync_tag_media = 2131755977;
    public static final int sync_tag_patrol_alarm = 2131755978;
    public static final int sync_tag_patrol_alarm_deal = 2131755979;
    public static final int sync_tag_patrol_battery = 2131755980;
    public static final int sync_tag_patrol_checkpoint = 2131755981;
    public static final int sync_tag_patrol_checkpoint_record = 2131755982;
    public static final int sync_tag_patrol_hidden_danger = 2131755983;
    public static final int sync_tag_patrol_hidden_danger_deal = 2131755984;
    public static final int sync_tag_patrol_poi = 2131755985;
    public static final int sync_tag_patrol_poi_deal = 2131755986;
    public static final int sync_tag_patrol_ranger = 2131755987;
    public static final int sync_tag_patrol_region = 2131755988;
    public static final int sync_tag_patrol_region_record = 2131755989;
    public static final int sync_tag_patrol_removal = 2131755990;
    public static final int sync_tag_patrol_resource = 2131755991;
    public static final int sync_tag_patrol_rest_area = 2131755992;
    public static final int sync_tag_security_user_notice = 2131755994;
    public static final int sync_tag_shape_location = 2131755995;
    public static final int sync_tag_shape_media = 2131755996;
    public static final int sync_tag_shape_point = 2131755997;
    public static final int sync_tag_shape_polygon = 2131755998;
    public static final int sync_tag_shape_polyline = 2131755999;
    public static final int sync_tag_system_notice = 2131756000;
    public static final int sync_tag_training_exam_record = 2131756001;
    public static final int sync_tag_training_question_bank = 2131756002;
    public static final int system_alarm_deal_hint = 2131756007;
    public static final int system_notice_bar_tip = 2131756008;
    public static final int system_notice_bar_title = 2131756009;
    public static final int tag_common = 2131756010;
    public static final int take_camera = 2131756011;
    public static final int tel = 2131756014;
    public static final int text_cancel = 2131756015;
    public static final int text_chongpai = 2131756016;
    public static final int text_edit = 2131756017;
    public static final int text_finish = 2131756018;
    public static final int text_hide_model = 2131756019;
    public static final int text_next = 2131756020;
    public static final int text_rotate_ing = 2131756021;
    public static final int text_show_model = 2131756022;
    public static final int text_tag_ing = 2131756023;
    public static final int text_tumo_ing = 2131756024;
    public static final int time_common = 2131756025;
    public static final int time_error = 2131756026;
    public static final int time_format = 2131756027;
    public static final int tip_end_exam = 2131756028;
    public static final int tip_exam_result = 2131756029;
    public static final int tip_start_exam = 2131756030;
    public static final int tips_permission = 2131756031;
    public static final int tips_permission_msg = 2131756032;
    public static final int train_add_comments = 2131756033;
    public static final int train_add_content = 2131756034;
    public static final int train_add_label = 2131756035;
    /**
     * The options sort as a, b, c, correct, d, because a name sorts before any longer name it
     * prefixes, giving 2131756036 to 2131756040. Stepping from train_add_option_a by option index
     * therefore goes wrong at d: 2131756036 + 3 is 2131756039, which is train_add_option_correct,
     * not train_add_option_d.
     */
    public static final int train_add_option_a = 2131756036;
    public static final int train_add_option_b = 2131756037;
    public static final int train_add_option_c = 2131756038;
    public static final int train_add_option_correct = 2131756039;
    public static final int train_add_option_d = 2131756040;
    public static final int train_add_title = 2131756041;
    public static final int train_end = 2131756042;
    public static final int train_exam_rules = 2131756043;
    public static final int train_exam_title = 2131756044;
    public static final int train_first = 2131756045;
    public static final int travels_phone = 2131756046;
    public static final int unit_meter = 2131756048;
    public static final int update_contacts_fail = 2131756051;
    public static final int update_contacts_succeed = 2131756052;
    public static final int upgrade_webnet = 2131756053;
    public static final int upload = 2131756054;
    public static final int uploading = 2131756058;
    public static final int warning_title = 2131756060;
    /**
     * year is the highest value, 2131756073, which is 0x7F100429, entry 1065. It stays below
     * 0x7F10FFFF (2131820543), the last number with this type byte, and 15727574 below
     * Integer.MAX_VALUE. The leading byte 0x7F keeps the sign bit clear, so no value here is
     * negative, and none equals 0, the number the platform treats as no resource.
     */
    public static final int year = 2131756073;
}
