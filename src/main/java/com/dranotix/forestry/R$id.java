/*
 * Maps symbolic names to fixed int identifiers, so other code can refer to views and related items
 * by name instead of by raw number. Every member is a public static final int with a constant
 * initializer. The class has no methods, no mutable state and no required call order. The values
 * start at 0x7f090000 and rise by exactly one per field in declaration order, with no gaps. The
 * names are arranged in case-sensitive ASCII order, so a field's position and its value can be
 * worked out from each other. Because every value is a constant expression, the Java compiler
 * copies it into any class that reads it.
 */
package com.dranotix.forestry;

/**
 * A final class whose only members are constant fields, so there is nothing to construct,
 * configure or call. The dollar sign is a legal Java identifier character, and source code names
 * this class exactly as R$id. Each field is a constant variable, so reading one is folded in at
 * compile time and does not trigger initialization of this class. Each value is a distinct int, so
 * any two of these names can appear as case labels in the same switch statement without a
 * duplicate-label compile error.
 */
public final class R$id {
    /**
     * ALT holds the lowest value in the run, 0x7f090000, which is 2131296256 in decimal. Any
     * field's offset in the list is its value minus this base. For example, GpsEast is 0x7f090007,
     * giving offset 7, so it is the eighth field declared. The highest value, 0x7f09042f, gives
     * offset 1071, which confirms 1072 fields in total. All values stay below Integer.MAX_VALUE
     * (2147483647), so every constant is positive. A negative result therefore never means a valid
     * entry from this table.
     */
    public static final int ALT = 0x7f090000;
    /**
     * CTRL and FUNCTION take offsets 1 and 2 only because of where their names fall in the sort
     * order. Names that start with an uppercase letter sort ahead of every lowercase name, which
     * is why this small uppercase group fills the first 26 slots before action0.
     */
    public static final int CTRL = 0x7f090001;
    public static final int FUNCTION = 0x7f090002;
    /**
     * GpsAccuracy through GpsTime are eleven consecutive values, offsets 3 to 13 (0x7f090003 to
     * 0x7f09000d). In decimal logs they appear as 2131296259 to 2131296269. For example,
     * GpsAccuracy is 2131296256 + 3. They are contiguous only because no other name sorts between
     * them. A range check such as "value between GpsAccuracy and GpsTime" matches exactly these
     * eleven fields. That check stops being true if a name sorting inside that span is ever added
     * and the numbering is kept contiguous.
     */
    public static final int GpsAccuracy = 0x7f090003;
    public static final int GpsAltitude = 0x7f090004;
    public static final int GpsBearing = 0x7f090005;
    public static final int GpsDate = 0x7f090006;
    public static final int GpsEast = 0x7f090007;
    public static final int GpsHeight = 0x7f090008;
    public static final int GpsLatitude = 0x7f090009;
    public static final int GpsLongitude = 0x7f09000a;
    public static final int GpsNorth = 0x7f09000b;
    public static final int GpsSpeed = 0x7f09000c;
    public static final int GpsTime = 0x7f09000d;
    /**
     * META lands between GpsTime and NaviAzimuth purely by spelling. So the key-like names ALT,
     * CTRL, FUNCTION, META, SHIFT and SYM sit at offsets 0, 1, 2, 14, 22 and 23, not in a block.
     * Code that needs to recognise all six must list them individually. A range from ALT to SYM
     * would also take in the Gps, Navi and Notice fields that fall between them.
     */
    public static final int META = 0x7f09000e;
    /**
     * NaviAzimuth, NaviDistance, NaviName, NaviStart and NaviStop are offsets 15 to 19 (0x7f09000f
     * to 0x7f090013). NaviStart and NaviStop differ by exactly one, 0x12 versus 0x13. A hard-coded
     * number that is off by one here silently selects the other control instead of failing.
     */
    public static final int NaviAzimuth = 0x7f09000f;
    public static final int NaviDistance = 0x7f090010;
    public static final int NaviName = 0x7f090011;
    public static final int NaviStart = 0x7f090012;
    public static final int NaviStop = 0x7f090013;
    /**
     * Noticelat and Noticelon follow the Navi fields because "No" sorts after "Na". They take
     * offsets 20 and 21 (0x7f090014 and 0x7f090015). Their lowercase tails do not move them behind
     * the uppercase-only SHIFT and SYM, because the comparison is settled at the second character
     * ('o' against 'H' or 'Y').
     */
    public static final int Noticelat = 0x7f090014;
    public static final int Noticelon = 0x7f090015;
    /**
     * SHIFT and SYM take offsets 22 and 23. SatelliteGpsLocation and SatelliteNavigation follow at
     * 24 and 25, even though "Sa" might look as if it should come first. In ASCII, 'Y' (0x59) is
     * lower than 'a' (0x61), so SYM precedes every name that continues with a lowercase letter
     * after the S.
     */
    public static final int SHIFT = 0x7f090016;
    public static final int SYM = 0x7f090017;
    public static final int SatelliteGpsLocation = 0x7f090018;
    public static final int SatelliteNavigation = 0x7f090019;
    /**
     * action0 is the first lowercase name, at offset 26 (0x7f09001a). It precedes action_bar
     * because the digit '0' (0x30) sorts before the underscore (0x5F). The underscore in turn
     * sorts after all uppercase letters and before all lowercase ones. That single ordering rule
     * explains most of the placements that follow.
     */
    public static final int action0 = 0x7f09001a;
    public static final int action_bar = 0x7f09001b;
    public static final int action_bar_activity_content = 0x7f09001c;
    public static final int action_bar_container = 0x7f09001d;
    public static final int action_bar_root = 0x7f09001e;
    public static final int action_bar_spinner = 0x7f09001f;
    public static final int action_bar_subtitle = 0x7f090020;
    public static final int action_bar_title = 0x7f090021;
    public static final int action_container = 0x7f090022;
    public static final int action_context_bar = 0x7f090023;
    public static final int action_divider = 0x7f090024;
    public static final int action_image = 0x7f090025;
    public static final int action_menu_divider = 0x7f090026;
    public static final int action_menu_presenter = 0x7f090027;
    public static final int action_mode_bar = 0x7f090028;
    public static final int action_mode_bar_stub = 0x7f090029;
    public static final int action_mode_close_button = 0x7f09002a;
    public static final int action_text = 0x7f09002b;
    /**
     * actions (0x7f09002c) comes after action_text (0x7f09002b), not before action_bar. At the
     * seventh character the comparison is '_' against 's', and the underscore is lower. Every
     * action_* name therefore sorts ahead of actions.
     */
    public static final int actions = 0x7f09002c;
    public static final int activity_chooser_view_content = 0x7f09002d;
    public static final int add = 0x7f09002e;
    public static final int add_system = 0x7f09002f;
    /**
     * add_vertex_gps_accuracy through add_vertex_user_north occupy 0x7f090030 to 0x7f09003a,
     * eleven values. They are wholly separate from the Gps* fields, which use the same words. For
     * example, add_vertex_gps_latitude is 0x7f090034 while GpsLatitude is 0x7f090009, and
     * add_vertex_user_north is 0x7f09003a while GpsNorth is 0x7f09000b. A lookup keyed by one of a
     * pair will never match an item tagged with the other.
     */
    public static final int add_vertex_gps_accuracy = 0x7f090030;
    public static final int add_vertex_gps_altitude = 0x7f090031;
    public static final int add_vertex_gps_bearing = 0x7f090032;
    public static final int add_vertex_gps_date = 0x7f090033;
    public static final int add_vertex_gps_latitude = 0x7f090034;
    public static final int add_vertex_gps_longitude = 0x7f090035;
    public static final int add_vertex_gps_speed = 0x7f090036;
    public static final int add_vertex_gps_time = 0x7f090037;
    public static final int add_vertex_user_east = 0x7f090038;
    public static final int add_vertex_user_height = 0x7f090039;
    public static final int add_vertex_user_north = 0x7f09003a;
    /**
     * The alarmdetails_* names take nine values, 0x7f09003b to 0x7f090043. alertTitle (0x7f090044)
     * follows them because "alar" sorts before "aler" at the fourth character. The capitalised
     * suffixes such as Bar and Comments still sort among themselves by ASCII, so
     * alarmdetails_uploadResult, with its lowercase suffix, comes last of the group.
     */
    public static final int alarmdetails_Bar = 0x7f09003b;
    public static final int alarmdetails_Comments = 0x7f09003c;
    public static final int alarmdetails_DateTime = 0x7f09003d;
    public static final int alarmdetails_Forester = 0x7f09003e;
    public static final int alarmdetails_Latitude = 0x7f09003f;
    public static final int alarmdetails_Longitude = 0x7f090040;
    public static final int alarmdetails_Type = 0x7f090041;
    public static final int alarmdetails_gridView = 0x7f090042;
    public static final int alarmdetails_uploadResult = 0x7f090043;
    public static final int alertTitle = 0x7f090044;
    public static final int alignBounds = 0x7f090045;
    public static final int alignMargins = 0x7f090046;
    public static final int all = 0x7f090047;
    public static final int always = 0x7f090048;
    /**
     * app_action_bar_neutral (0x7f09004a) precedes app_action_bar_neutral1, neutral2 and neutral3
     * (0x7f09004b to 0x7f09004d). A name that is a prefix of another always sorts first. The
     * numbered variants are distinct values even though their names share the whole base.
     */
    public static final int app_action_bar_negative = 0x7f090049;
    public static final int app_action_bar_neutral = 0x7f09004a;
    public static final int app_action_bar_neutral1 = 0x7f09004b;
    public static final int app_action_bar_neutral2 = 0x7f09004c;
    public static final int app_action_bar_neutral3 = 0x7f09004d;
    public static final int app_action_bar_positive = 0x7f09004e;
    public static final int app_dialog_negative = 0x7f09004f;
    public static final int app_dialog_neutral = 0x7f090050;
    public static final int app_dialog_positive = 0x7f090051;
    public static final int app_pick_list_label = 0x7f090052;
    public static final int app_pick_list_progress = 0x7f090053;
    public static final int app_title_bar_back = 0x7f090054;
    public static final int app_title_bar_icon = 0x7f090055;
    public static final int app_title_bar_title = 0x7f090056;
    public static final int area_value = 0x7f090057;
    public static final int async = 0x7f090058;
    /**
     * The attendance_sign_* names run from 0x7f090059 to 0x7f090070, which is 24 consecutive
     * values (offsets 89 to 112). Within them, attendance_sign_on comes before
     * attendance_sign_on_end and attendance_sign_on_label, again because a prefix sorts ahead of
     * its extensions.
     */
    public static final int attendance_sign_empty_layout = 0x7f090059;
    public static final int attendance_sign_label = 0x7f09005a;
    public static final int attendance_sign_line = 0x7f09005b;
    public static final int attendance_sign_line_label = 0x7f09005c;
    public static final int attendance_sign_location = 0x7f09005d;
    public static final int attendance_sign_more = 0x7f09005e;
    public static final int attendance_sign_on = 0x7f09005f;
    public static final int attendance_sign_on_end = 0x7f090060;
    public static final int attendance_sign_on_label = 0x7f090061;
    public static final int attendance_sign_on_start = 0x7f090062;
    public static final int attendance_sign_on_time = 0x7f090063;
    public static final int attendance_sign_out = 0x7f090064;
    public static final int attendance_sign_out_end = 0x7f090065;
    public static final int attendance_sign_out_label = 0x7f090066;
    public static final int attendance_sign_out_start = 0x7f090067;
    public static final int attendance_sign_out_time = 0x7f090068;
    public static final int attendance_sign_photo = 0x7f090069;
    public static final int attendance_sign_position = 0x7f09006a;
    public static final int attendance_sign_position_p = 0x7f09006b;
    public static final int attendance_sign_time_layout = 0x7f09006c;
    public static final int attendance_sign_travel_distance_infact = 0x7f09006d;
    public static final int attendance_sign_travel_distance_required = 0x7f09006e;
    public static final int attendance_sign_travel_time_infact = 0x7f09006f;
    public static final int attendance_sign_travel_time_required = 0x7f090070;
    /**
     * authName (0x7f090071, decimal 2131296369) and auth_name (0x7f090074, decimal 2131296372)
     * differ only in spelling style but hold different values. authName sorts first because 'N'
     * (0x4E) is lower than '_' (0x5F). Choosing the wrong one of the two compiles without
     * complaint but refers to a different entry. Only the value stored against the item decides
     * which one matches.
     */
    public static final int authName = 0x7f090071;
    public static final int auth_change_password = 0x7f090072;
    public static final int auth_depart = 0x7f090073;
    public static final int auth_name = 0x7f090074;
    public static final int auth_reset_password = 0x7f090075;
    public static final int auth_username = 0x7f090076;
    public static final int author = 0x7f090077;
    public static final int auto = 0x7f090078;
    public static final int auto_check = 0x7f090079;
    public static final int auto_check_image = 0x7f09007a;
    public static final int auto_name = 0x7f09007b;
    public static final int auto_one_type = 0x7f09007c;
    public static final int auto_srid = 0x7f09007d;
    public static final int auto_two_type = 0x7f09007e;
    public static final int auto_type = 0x7f09007f;
    public static final int auto_wtk = 0x7f090080;
    public static final int avloadingIndicatorview = 0x7f090081;
    public static final int back = 0x7f090082;
    public static final int barrier = 0x7f090083;
    public static final int base_layout = 0x7f090084;
    public static final int beginning = 0x7f090085;
    public static final int bg_title = 0x7f090086;
    public static final int bivPic = 0x7f090087;
    public static final int blocking = 0x7f090088;
    public static final int blurView = 0x7f090089;
    public static final int bottom = 0x7f09008a;
    public static final int bt_login = 0x7f09008b;
    public static final int bt_ok = 0x7f09008c;
    /**
     * btnCancel (0x7f09008d), btn_cancel (0x7f090090), btn_cancle (0x7f090092), cancel_button
     * (0x7f0900a1) and cancel_action (0x7f0900a0) are five separate values. Code must use the
     * exact field that the matching item was given. These names are independent constants, not
     * aliases of one another.
     */
    public static final int btnCancel = 0x7f09008d;
    public static final int btnSubmit = 0x7f09008e;
    public static final int btn_bottom_photo = 0x7f09008f;
    public static final int btn_cancel = 0x7f090090;
    public static final int btn_cancellation = 0x7f090091;
    public static final int btn_cancle = 0x7f090092;
    public static final int btn_close = 0x7f090093;
    public static final int btn_commit = 0x7f090094;
    public static final int btn_confirm = 0x7f090095;
    public static final int btn_delete = 0x7f090096;
    public static final int btn_menu = 0x7f090097;
    public static final int btn_queding = 0x7f090098;
    public static final int btn_select_all = 0x7f090099;
    public static final int btn_send = 0x7f09009a;
    public static final int btn_upload = 0x7f09009b;
    public static final int btn_voice = 0x7f09009c;
    public static final int buffer = 0x7f09009d;
    public static final int buttonPanel = 0x7f09009e;
    public static final int camera = 0x7f09009f;
    public static final int cancel_action = 0x7f0900a0;
    public static final int cancel_button = 0x7f0900a1;
    public static final int cancel_media_action = 0x7f0900a2;
    public static final int card_emergency = 0x7f0900a3;
    public static final int card_exam_comment = 0x7f0900a4;
    public static final int center = 0x7f0900a5;
    public static final int center_horizontal = 0x7f0900a6;
    public static final int center_vertical = 0x7f0900a7;
    public static final int chains = 0x7f0900a8;
    public static final int chat_rv = 0x7f0900a9;
    /**
     * check_point and its three extensions (0x7f0900aa to 0x7f0900ad) sort before checkbox
     * (0x7f0900ae), because '_' is lower than 'b'. The checkpoint_* names (0x7f0900af to
     * 0x7f0900b7) come after checkbox, and checkpwd (0x7f0900b8) closes the run. So the
     * check_point_* and checkpoint_* families are split by an unrelated entry, and no single range
     * covers both.
     */
    public static final int check_point = 0x7f0900aa;
    public static final int check_point_cycle = 0x7f0900ab;
    public static final int check_point_interval = 0x7f0900ac;
    public static final int check_point_upload = 0x7f0900ad;
    public static final int checkbox = 0x7f0900ae;
    public static final int checkpoint_buffer = 0x7f0900af;
    public static final int checkpoint_check = 0x7f0900b0;
    public static final int checkpoint_distance = 0x7f0900b1;
    public static final int checkpoint_name = 0x7f0900b2;
    public static final int checkpoint_photo = 0x7f0900b3;
    public static final int checkpoint_plan = 0x7f0900b4;
    public static final int checkpoint_today_statue = 0x7f0900b5;
    public static final int checkpoint_today_upload_statue = 0x7f0900b6;
    public static final int checkpoint_upload = 0x7f0900b7;
    public static final int checkpwd = 0x7f0900b8;
    public static final int chronometer = 0x7f0900b9;
    public static final int clip_horizontal = 0x7f0900ba;
    public static final int clip_vertical = 0x7f0900bb;
    public static final int close_button = 0x7f0900bc;
    public static final int collapseActionView = 0x7f0900bd;
    public static final int collect_close = 0x7f0900be;
    public static final int colorBarInput = 0x7f0900bf;
    public static final int colorBarScrawl = 0x7f0900c0;
    public static final int confirm_media_result = 0x7f0900c1;
    public static final int contactsLayout = 0x7f0900c2;
    public static final int contacts_ExpandList = 0x7f0900c3;
    public static final int contacts_List = 0x7f0900c4;
    public static final int contacts_expandList_swipe = 0x7f0900c5;
    public static final int contacts_filter = 0x7f0900c6;
    public static final int container = 0x7f0900c7;
    public static final int content = 0x7f0900c8;
    public static final int contentPanel = 0x7f0900c9;
    public static final int content_container = 0x7f0900ca;
    public static final int content_viewpage = 0x7f0900cb;
    public static final int coordinator = 0x7f0900cc;
    public static final int cpbLoading = 0x7f0900cd;
    public static final int cpr_inside = 0x7f0900ce;
    public static final int cpr_location = 0x7f0900cf;
    public static final int cpr_timestamp = 0x7f0900d0;
    public static final int cpr_timestamp_photo = 0x7f0900d1;
    public static final int cpr_upload_statue = 0x7f0900d2;
    /**
     * The crs_* names form eight consecutive values, 0x7f0900d3 to 0x7f0900da. They fall between
     * cpr_upload_statue and currentPath only by spelling: "cr" follows "cp" and precedes "cu".
     */
    public static final int crs_checkbox = 0x7f0900d3;
    public static final int crs_delete = 0x7f0900d4;
    public static final int crs_edit = 0x7f0900d5;
    public static final int crs_filepath = 0x7f0900d6;
    public static final int crs_icon = 0x7f0900d7;
    public static final int crs_name = 0x7f0900d8;
    public static final int crs_rename = 0x7f0900d9;
    public static final int crs_system_card = 0x7f0900da;
    public static final int currentPath = 0x7f0900db;
    public static final int custom = 0x7f0900dc;
    public static final int customPanel = 0x7f0900dd;
    public static final int daily_report_action_bar = 0x7f0900de;
    public static final int daily_report_record_action_bar = 0x7f0900df;
    public static final int daily_report_record_title_bar = 0x7f0900e0;
    public static final int day = 0x7f0900e1;
    public static final int deal_create_human_name = 0x7f0900e2;
    public static final int deal_create_timestamp = 0x7f0900e3;
    public static final int deal_record_patrol_comments = 0x7f0900e4;
    public static final int deal_record_patrol_comments_linear = 0x7f0900e5;
    public static final int deal_record_patrol_human = 0x7f0900e6;
    public static final int deal_record_patrol_human_linear = 0x7f0900e7;
    public static final int deal_record_patrol_relate = 0x7f0900e8;
    public static final int deal_record_patrol_relate_linear = 0x7f0900e9;
    public static final int deal_record_patrol_result = 0x7f0900ea;
    public static final int deal_record_patrol_result_linear = 0x7f0900eb;
    public static final int deal_record_patrol_status = 0x7f0900ec;
    public static final int deal_record_patrol_status_linear = 0x7f0900ed;
    public static final int deal_record_patrol_type = 0x7f0900ee;
    public static final int deal_record_patrol_type_linear = 0x7f0900ef;
    public static final int deal_record_rv = 0x7f0900f0;
    public static final int decor_content_parent = 0x7f0900f1;
    public static final int default_activity_button = 0x7f0900f2;
    public static final int delete_markView = 0x7f0900f3;
    public static final int design_bottom_sheet = 0x7f0900f4;
    public static final int design_menu_item_action_area = 0x7f0900f5;
    public static final int design_menu_item_action_area_stub = 0x7f0900f6;
    public static final int design_menu_item_text = 0x7f0900f7;
    public static final int design_navigation_view = 0x7f0900f8;
    public static final int dimensions = 0x7f0900f9;
    public static final int direct = 0x7f0900fa;
    public static final int disableHome = 0x7f0900fb;
    public static final int divider = 0x7f0900fc;
    public static final int download_list_text = 0x7f0900fd;
    public static final int download_progress_status = 0x7f0900fe;
    public static final int download_status_image = 0x7f0900ff;
    public static final int downloaded_list_text = 0x7f090100;
    public static final int edThreshold = 0x7f090101;
    public static final int edit = 0x7f090102;
    public static final int edit_query = 0x7f090103;
    /**
     * The seven edit_system_Benchmark_conversion_* names take 0x7f090104 to 0x7f09010a. The Datum
     * and Ellipsoid names follow at 0x7f09010b to 0x7f09010f, and only then does
     * edit_system_action_bar appear at 0x7f090110. Every capitalised suffix sorts ahead of every
     * lowercase one.
     */
    public static final int edit_system_Benchmark_conversion_DX = 0x7f090104;
    public static final int edit_system_Benchmark_conversion_DY = 0x7f090105;
    public static final int edit_system_Benchmark_conversion_DZ = 0x7f090106;
    public static final int edit_system_Benchmark_conversion_EX = 0x7f090107;
    public static final int edit_system_Benchmark_conversion_EY = 0x7f090108;
    public static final int edit_system_Benchmark_conversion_EZ = 0x7f090109;
    public static final int edit_system_Benchmark_conversion_PPM = 0x7f09010a;
    public static final int edit_system_Datum_name = 0x7f09010b;
    public static final int edit_system_Datum_value = 0x7f09010c;
    public static final int edit_system_Ellipsoid_inverse_Flattening = 0x7f09010d;
    public static final int edit_system_Ellipsoid_name = 0x7f09010e;
    public static final int edit_system_Ellipsoid_semimajor_Axis = 0x7f09010f;
    public static final int edit_system_action_bar = 0x7f090110;
    public static final int edit_system_fuhe_layout = 0x7f090111;
    public static final int edit_system_local_cs_name = 0x7f090112;
    public static final int edit_system_local_cs_param = 0x7f090113;
    public static final int edit_system_local_cs_type = 0x7f090114;
    public static final int edit_system_local_cs_value = 0x7f090115;
    public static final int edit_system_name = 0x7f090116;
    public static final int edit_system_projection_param = 0x7f090117;
    public static final int edit_system_projection_type = 0x7f090118;
    public static final int edit_system_type = 0x7f090119;
    public static final int edit_system_vertica_cs = 0x7f09011a;
    public static final int edit_system_vertica_datum = 0x7f09011b;
    public static final int edit_view_input = 0x7f09011c;
    public static final int editorBar = 0x7f09011d;
    public static final int end = 0x7f09011e;
    public static final int end_padder = 0x7f09011f;
    public static final int enterAlways = 0x7f090120;
    public static final int enterAlwaysCollapsed = 0x7f090121;
    public static final int entity_deal_status = 0x7f090122;
    public static final int entity_navigator = 0x7f090123;
    public static final int etInput = 0x7f090124;
    public static final int et_content = 0x7f090125;
    public static final int et_password = 0x7f090126;
    public static final int et_reason = 0x7f090127;
    public static final int et_username = 0x7f090128;
    public static final int exam_comment = 0x7f090129;
    public static final int exam_commit = 0x7f09012a;
    public static final int exam_content = 0x7f09012b;
    public static final int exam_last = 0x7f09012c;
    public static final int exam_next = 0x7f09012d;
    public static final int exam_number_all = 0x7f09012e;
    public static final int exam_number_current = 0x7f09012f;
    public static final int exam_radio_group = 0x7f090130;
    /**
     * exitUntilCollapsed (0x7f090131) sits between exam_radio_group (0x7f090130) and
     * expand_activities_button (0x7f090132). "exi" sorts after "exa" and before "exp". Within the
     * exam_* group, exam_last (0x7f09012c) precedes exam_next (0x7f09012d) by alphabet alone, not
     * by any meaning of the words.
     */
    public static final int exitUntilCollapsed = 0x7f090131;
    public static final int expand_activities_button = 0x7f090132;
    public static final int expanded_menu = 0x7f090133;
    public static final int feature_attributes_comments = 0x7f090134;
    public static final int feature_attributes_label = 0x7f090135;
    public static final int fg_shared_columns = 0x7f090136;
    public static final int fg_shared_file_path_rec = 0x7f090137;
    public static final int fg_shared_rec = 0x7f090138;
    public static final int fileChoose = 0x7f090139;
    public static final int fileIcon = 0x7f09013a;
    public static final int fileName = 0x7f09013b;
    public static final int fileRv = 0x7f09013c;
    public static final int fileTime = 0x7f09013d;
    public static final int file_explorer_files = 0x7f09013e;
    public static final int file_explorer_path = 0x7f09013f;
    public static final int fill = 0x7f090140;
    public static final int fill_horizontal = 0x7f090141;
    public static final int fill_vertical = 0x7f090142;
    public static final int filled = 0x7f090143;
    public static final int first_image = 0x7f090144;
    public static final int fixed = 0x7f090145;
    public static final int flOperationDetail = 0x7f090146;
    public static final int flash_switch_view = 0x7f090147;
    public static final int folder_list = 0x7f090148;
    public static final int footer_progressbar = 0x7f090149;
    public static final int footer_text = 0x7f09014a;
    public static final int forever = 0x7f09014b;
    /**
     * fragmentContainer (0x7f09014c) and fragment_container (0x7f09014d) are adjacent values that
     * differ by one. A raw number written one too high or too low, or the wrong name of the pair,
     * swaps one for the other with no error at compile time or on lookup.
     */
    public static final int fragmentContainer = 0x7f09014c;
    public static final int fragment_container = 0x7f09014d;
    public static final int fragment_root = 0x7f09014e;
    public static final int front_back_camera_switcher = 0x7f09014f;
    public static final int gallery_Bar = 0x7f090150;
    public static final int gallery_Del = 0x7f090151;
    public static final int gallery_ImageView = 0x7f090152;
    public static final int gallery_Show = 0x7f090153;
    public static final int gallery_VideoView = 0x7f090154;
    public static final int ghost_view = 0x7f090155;
    public static final int glide_custom_view_target_tag = 0x7f090156;
    public static final int gone = 0x7f090157;
    public static final int group_divider = 0x7f090158;
    public static final int group_image = 0x7f090159;
    public static final int group_text = 0x7f09015a;
    public static final int groups = 0x7f09015b;
    public static final int head_left_btn = 0x7f09015c;
    public static final int head_right_img = 0x7f09015d;
    public static final int head_title = 0x7f09015e;
    public static final int headerDivider = 0x7f09015f;
    public static final int header_arrow = 0x7f090160;
    public static final int header_progressbar = 0x7f090161;
    public static final int header_text = 0x7f090162;
    public static final int height = 0x7f090163;
    public static final int home = 0x7f090164;
    public static final int homeAsUp = 0x7f090165;
    public static final int horizontal = 0x7f090166;
    public static final int horizontal_35 = 0x7f090167;
    public static final int horizontal_70 = 0x7f090168;
    public static final int hour = 0x7f090169;
    public static final int human_contact_action_bar = 0x7f09016a;
    public static final int ic_chat = 0x7f09016b;
    public static final int ic_more = 0x7f09016c;
    public static final int ic_upload_status = 0x7f09016d;
    public static final int ic_voice = 0x7f09016e;
    public static final int icon = 0x7f09016f;
    public static final int icon_group = 0x7f090170;
    /**
     * id_tag_autolayout_margin, id_tag_autolayout_padding and id_tag_autolayout_size take
     * 0x7f090172 to 0x7f090174. They share the high half 0x7f09 with every other field here, so
     * nothing in the number itself separates them from the view-style names. Only the field name
     * tells them apart.
     */
    public static final int id_ll_root = 0x7f090171;
    public static final int id_tag_autolayout_margin = 0x7f090172;
    public static final int id_tag_autolayout_padding = 0x7f090173;
    public static final int id_tag_autolayout_size = 0x7f090174;
    public static final int id_titleBar = 0x7f090175;
    public static final int id_tv_loadingmsg = 0x7f090176;
    public static final int ifRoom = 0x7f090177;
    public static final int image = 0x7f090178;
    public static final int imageCollectGrid = 0x7f090179;
    public static final int image_num = 0x7f09017a;
    public static final int img = 0x7f09017b;
    public static final int info = 0x7f09017c;
    public static final int input_arrow = 0x7f09017d;
    public static final int instr_name = 0x7f09017e;
    public static final int instr_tel = 0x7f09017f;
    public static final int invisible = 0x7f090180;
    public static final int is_protocol_privacy = 0x7f090181;
    public static final int italic = 0x7f090182;
    /**
     * item through item_type_value span 0x7f090183 to 0x7f0901b6. That is 0x33 + 1 = 52 values,
     * the largest group sharing one prefix. item_touch_helper_previous_elevation (0x7f0901b4)
     * falls inside the run between item_time and item_type_name, because "to" sorts before "ty".
     */
    public static final int item = 0x7f090183;
    public static final int item_alarm_deal_date = 0x7f090184;
    public static final int item_alarm_deal_handler = 0x7f090185;
    public static final int item_alarm_deal_note = 0x7f090186;
    public static final int item_alarm_deal_patrol = 0x7f090187;
    public static final int item_alarm_deal_related = 0x7f090188;
    public static final int item_alarm_deal_result = 0x7f090189;
    public static final int item_alarm_deal_statue = 0x7f09018a;
    public static final int item_alarm_type = 0x7f09018b;
    public static final int item_alarm_type_t = 0x7f09018c;
    public static final int item_btn_upload = 0x7f09018d;
    public static final int item_button = 0x7f09018e;
    public static final int item_card = 0x7f09018f;
    public static final int item_check = 0x7f090190;
    public static final int item_comments = 0x7f090191;
    public static final int item_common = 0x7f090192;
    public static final int item_content = 0x7f090193;
    public static final int item_date = 0x7f090194;
    public static final int item_folder_name = 0x7f090195;
    public static final int item_label = 0x7f090196;
    public static final int item_leave_record_days = 0x7f090197;
    public static final int item_leave_record_start_time = 0x7f090198;
    public static final int item_leave_record_stop_time = 0x7f090199;
    public static final int item_leave_record_type = 0x7f09019a;
    public static final int item_menu_shared_public = 0x7f09019b;
    public static final int item_menu_shared_recycle = 0x7f09019c;
    public static final int item_menu_shared_temp = 0x7f09019d;
    public static final int item_msg_comments = 0x7f09019e;
    public static final int item_msg_head_img = 0x7f09019f;
    public static final int item_msg_imgs_rec = 0x7f0901a0;
    public static final int item_msg_list_reply = 0x7f0901a1;
    public static final int item_msg_location = 0x7f0901a2;
    public static final int item_msg_name = 0x7f0901a3;
    public static final int item_msg_time = 0x7f0901a4;
    public static final int item_msg_user_class = 0x7f0901a5;
    public static final int item_phone = 0x7f0901a6;
    public static final int item_photo = 0x7f0901a7;
    public static final int item_position = 0x7f0901a8;
    public static final int item_removal_camera_del = 0x7f0901a9;
    public static final int item_removal_camera_duration = 0x7f0901aa;
    public static final int item_removal_camera_img = 0x7f0901ab;
    public static final int item_removals_comments = 0x7f0901ac;
    public static final int item_removals_date = 0x7f0901ad;
    public static final int item_shared_files_format = 0x7f0901ae;
    public static final int item_shared_files_name = 0x7f0901af;
    public static final int item_shared_files_num = 0x7f0901b0;
    public static final int item_shared_files_time = 0x7f0901b1;
    public static final int item_status = 0x7f0901b2;
    public static final int item_time = 0x7f0901b3;
    public static final int item_touch_helper_previous_elevation = 0x7f0901b4;
    public static final int item_type_name = 0x7f0901b5;
    public static final int item_type_value = 0x7f0901b6;
    /**
     * ivPicture (0x7f0901c0) and iv_picture (0x7f0901c8) are eight apart, and ivPlay (0x7f0901c1)
     * and iv_play (0x7f0901c9) are also eight apart. Every camel-case iv name sorts ahead of every
     * iv_ name, because uppercase letters are lower than the underscore.
     */
    public static final int ivAudio = 0x7f0901b7;
    public static final int ivAvatar = 0x7f0901b8;
    public static final int ivCropCancel = 0x7f0901b9;
    public static final int ivCropConfirm = 0x7f0901ba;
    public static final int ivCropRotate = 0x7f0901bb;
    public static final int ivError = 0x7f0901bc;
    public static final int ivIcon = 0x7f0901bd;
    public static final int ivMosaicDesc = 0x7f0901be;
    public static final int ivOperation = 0x7f0901bf;
    public static final int ivPicture = 0x7f0901c0;
    public static final int ivPlay = 0x7f0901c1;
    public static final int ivRevoke = 0x7f0901c2;
    public static final int ivSimpleSticker = 0x7f0901c3;
    public static final int iv_center_play = 0x7f0901c4;
    public static final int iv_chat = 0x7f0901c5;
    public static final int iv_password = 0x7f0901c6;
    public static final int iv_password1 = 0x7f0901c7;
    public static final int iv_picture = 0x7f0901c8;
    public static final int iv_play = 0x7f0901c9;
    public static final int iv_show_password = 0x7f0901ca;
    public static final int iv_voice = 0x7f0901cb;
    public static final int labeled = 0x7f0901cc;
    public static final int largeLabel = 0x7f0901cd;
    public static final int lat_lon = 0x7f0901ce;
    /**
     * layerActionView through layerEditorParent come first, then the layer_* names, and then
     * layers_offlinebtn (0x7f0901da), which follows layer_visible (0x7f0901d9). The trailing s
     * sorts after the underscore, so the plural family always trails the singular one.
     */
    public static final int layerActionView = 0x7f0901cf;
    public static final int layerComposite = 0x7f0901d0;
    public static final int layerCropView = 0x7f0901d1;
    public static final int layerEditorParent = 0x7f0901d2;
    public static final int layer_downloadIm = 0x7f0901d3;
    public static final int layer_label = 0x7f0901d4;
    public static final int layer_manager_layers_shp = 0x7f0901d5;
    public static final int layer_manager_layers_wms = 0x7f0901d6;
    public static final int layer_manager_system = 0x7f0901d7;
    public static final int layer_progress = 0x7f0901d8;
    public static final int layer_visible = 0x7f0901d9;
    public static final int layers_offlinebtn = 0x7f0901da;
    public static final int layers_offlinelist = 0x7f0901db;
    public static final int layers_onlinebtn = 0x7f0901dc;
    public static final int layout = 0x7f0901dd;
    public static final int layoutCropDetails = 0x7f0901de;
    public static final int layoutDragDelete = 0x7f0901df;
    public static final int layout_alarm = 0x7f0901e0;
    public static final int layout_bottom = 0x7f0901e1;
    public static final int layout_del = 0x7f0901e2;
    public static final int layout_emergency = 0x7f0901e3;
    public static final int layout_exam = 0x7f0901e4;
    public static final int layout_instr = 0x7f0901e5;
    public static final int layout_param = 0x7f0901e6;
    public static final int left = 0x7f0901e7;
    public static final int leng_value = 0x7f0901e8;
    /**
     * line1 (0x7f0901e9), line2_begin, line2_end and line2_middle (0x7f0901ea to 0x7f0901ec),
     * line3 (0x7f0901ed) and then line_20, line_50 and line_75 (0x7f0901ee to 0x7f0901f0) show
     * digits sorting before the underscore. The numbers in line_20, line_50 and line_75 are
     * compared as characters, not as quantities. A name such as line_100 would therefore sort
     * before line_20.
     */
    public static final int line1 = 0x7f0901e9;
    public static final int line2_begin = 0x7f0901ea;
    public static final int line2_end = 0x7f0901eb;
    public static final int line2_middle = 0x7f0901ec;
    public static final int line3 = 0x7f0901ed;
    public static final int line_20 = 0x7f0901ee;
    public static final int line_50 = 0x7f0901ef;
    public static final int line_75 = 0x7f0901f0;
    public static final int line_begin = 0x7f0901f1;
    public static final int line_bottom = 0x7f0901f2;
    public static final int line_end = 0x7f0901f3;
    public static final int line_start = 0x7f0901f4;
    public static final int line_top = 0x7f0901f5;
    public static final int listMode = 0x7f0901f6;
    public static final int list_item = 0x7f0901f7;
    public static final int llDelete = 0x7f0901f8;
    public static final int llError = 0x7f0901f9;
    public static final int llFunc = 0x7f0901fa;
    public static final int llMosaicDetails = 0x7f0901fb;
    public static final int llOperation = 0x7f0901fc;
    public static final int llPageNumber = 0x7f0901fd;
    public static final int llTabContainer = 0x7f0901fe;
    public static final int ll_check = 0x7f0901ff;
    public static final int ll_confirm_content = 0x7f090200;
    public static final int ll_confirm_title = 0x7f090201;
    public static final int ll_controller = 0x7f090202;
    public static final int ll_picture_edit = 0x7f090203;
    public static final int ll_time = 0x7f090204;
    public static final int login_btn_cancel = 0x7f090205;
    public static final int login_btn_change = 0x7f090206;
    public static final int login_change_pwd = 0x7f090207;
    public static final int login_change_pwd_again = 0x7f090208;
    public static final int login_change_pwd_new = 0x7f090209;
    public static final int login_forget_password = 0x7f09020a;
    public static final int login_open_account = 0x7f09020b;
    /**
     * main_menu_alarm (0x7f09020c), main_menu_alarm_label (0x7f09020d), main_menu_alarms
     * (0x7f09020e) and main_menu_alarms_label (0x7f09020f) interleave the singular and plural
     * names. The extensions of the singular name come before the plural, because '_' is lower than
     * 's'.
     */
    public static final int main_menu_alarm = 0x7f09020c;
    public static final int main_menu_alarm_label = 0x7f09020d;
    public static final int main_menu_alarms = 0x7f09020e;
    public static final int main_menu_alarms_label = 0x7f09020f;
    public static final int main_menu_attendance = 0x7f090210;
    public static final int main_menu_attendance_label = 0x7f090211;
    public static final int main_menu_compass = 0x7f090212;
    public static final int main_menu_compass_label = 0x7f090213;
    public static final int main_menu_contacts = 0x7f090214;
    public static final int main_menu_contacts_label = 0x7f090215;
    public static final int main_menu_forester_name = 0x7f090216;
    public static final int main_menu_label = 0x7f090217;
    public static final int main_menu_mapper = 0x7f090218;
    public static final int main_menu_mapper_label = 0x7f090219;
    public static final int main_menu_notices = 0x7f09021a;
    public static final int main_menu_notices_label = 0x7f09021b;
    public static final int main_menu_online = 0x7f09021c;
    public static final int main_menu_pages = 0x7f09021d;
    public static final int main_menu_poi = 0x7f09021e;
    public static final int main_menu_poi_label = 0x7f09021f;
    public static final int main_menu_poies = 0x7f090220;
    public static final int main_menu_poies_label = 0x7f090221;
    public static final int main_menu_scrollView = 0x7f090222;
    public static final int main_menu_status = 0x7f090223;
    public static final int main_menu_user = 0x7f090224;
    public static final int main_menu_version = 0x7f090225;
    public static final int main_menu_version_newer = 0x7f090226;
    public static final int map_button_collection_point_line_gon = 0x7f090227;
    public static final int map_layers_manager = 0x7f090228;
    public static final int map_layers_manager_cached_button = 0x7f090229;
    public static final int map_layers_manager_close = 0x7f09022a;
    public static final int map_layers_manager_layout = 0x7f09022b;
    public static final int map_layers_manager_setup = 0x7f09022c;
    public static final int map_layers_update = 0x7f09022d;
    public static final int map_track_control = 0x7f09022e;
    public static final int map_track_run_call_close = 0x7f09022f;
    public static final int margin = 0x7f090230;
    public static final int marginBottom = 0x7f090231;
    public static final int marginLeft = 0x7f090232;
    public static final int marginRight = 0x7f090233;
    public static final int marginTop = 0x7f090234;
    public static final int masked = 0x7f090235;
    public static final int maxHeight = 0x7f090236;
    public static final int maxWidth = 0x7f090237;
    public static final int media_actions = 0x7f090238;
    public static final int message = 0x7f090239;
    public static final int messageTxt = 0x7f09023a;
    public static final int mi_item_voice_icon = 0x7f09023b;
    public static final int middle = 0x7f09023c;
    public static final int min = 0x7f09023d;
    public static final int minHeight = 0x7f09023e;
    public static final int minWidth = 0x7f09023f;
    public static final int mini = 0x7f090240;
    public static final int month = 0x7f090241;
    public static final int mtrl_child_content_container = 0x7f090242;
    public static final int mtrl_internal_children_alpha_tag = 0x7f090243;
    public static final int multiply = 0x7f090244;
    public static final int mycontacts_extension = 0x7f090245;
    public static final int mycontacts_forester = 0x7f090246;
    public static final int mycontacts_phone = 0x7f090247;
    public static final int name = 0x7f090248;
    public static final int name_size = 0x7f090249;
    public static final int navigation_btn = 0x7f09024a;
    public static final int navigation_header_container = 0x7f09024b;
    public static final int nearbyalarm_comments = 0x7f09024c;
    public static final int nearbyalarm_datetime = 0x7f09024d;
    public static final int nearbyalarm_forester = 0x7f09024e;
    public static final int nearbyalarm_lnglat = 0x7f09024f;
    public static final int nearbyalarm_type = 0x7f090250;
    public static final int nearbyalarms_List = 0x7f090251;
    public static final int never = 0x7f090252;
    public static final int nextday_plan = 0x7f090253;
    public static final int none = 0x7f090254;
    public static final int normal = 0x7f090255;
    public static final int notice_comments = 0x7f090256;
    public static final int notice_isnew = 0x7f090257;
    public static final int notice_organization = 0x7f090258;
    public static final int notice_time = 0x7f090259;
    public static final int notice_title = 0x7f09025a;
    /**
     * noticedetails_* (0x7f09025b to 0x7f09025e) come after notice_title (0x7f09025a), because '_'
     * is lower than 'd'. notices_List (0x7f09025f) comes after them. So notice_*, noticedetails_*
     * and notices_* form three consecutive runs, not one mixed group.
     */
    public static final int noticedetails_Organitzation = 0x7f09025b;
    public static final int noticedetails_Time = 0x7f09025c;
    public static final int noticedetails_Title = 0x7f09025d;
    public static final int noticedetails_man = 0x7f09025e;
    public static final int notices_List = 0x7f09025f;
    public static final int notices_swipe = 0x7f090260;
    public static final int notification_background = 0x7f090261;
    public static final int notification_main_column = 0x7f090262;
    public static final int notification_main_column_container = 0x7f090263;
    public static final int offline_action_bar = 0x7f090264;
    public static final int ok_button = 0x7f090265;
    public static final int options1 = 0x7f090266;
    public static final int options2 = 0x7f090267;
    public static final int options3 = 0x7f090268;
    public static final int optionspicker = 0x7f090269;
    public static final int origin_crs_data_file_detial = 0x7f09026a;
    public static final int origin_crs_data_file_name = 0x7f09026b;
    public static final int origin_crs_data_file_path = 0x7f09026c;
    public static final int origin_crs_data_file_select = 0x7f09026d;
    public static final int origin_crs_file_detial = 0x7f09026e;
    public static final int origin_crs_file_name = 0x7f09026f;
    public static final int origin_crs_file_select = 0x7f090270;
    public static final int otherFile = 0x7f090271;
    public static final int otherMsg = 0x7f090272;
    public static final int otherUser = 0x7f090273;
    public static final int outline = 0x7f090274;
    public static final int outmost_container = 0x7f090275;
    public static final int packed = 0x7f090276;
    public static final int padding = 0x7f090277;
    public static final int paddingBottom = 0x7f090278;
    public static final int paddingLeft = 0x7f090279;
    public static final int paddingRight = 0x7f09027a;
    public static final int paddingTop = 0x7f09027b;
    public static final int paintView = 0x7f09027c;
    public static final int parallax = 0x7f09027d;
    public static final int parent = 0x7f09027e;
    public static final int parentPanel = 0x7f09027f;
    public static final int parent_matrix = 0x7f090280;
    /**
     * patrol_alarm_area through patrol_alarm_ype take fourteen consecutive values, 0x7f090281 to
     * 0x7f09028e. The names are matched character by character, so these fields must be referenced
     * with exactly the spelling declared here.
     */
    public static final int patrol_alarm_area = 0x7f090281;
    public static final int patrol_alarm_comments = 0x7f090282;
    public static final int patrol_alarm_datetime = 0x7f090283;
    public static final int patrol_alarm_label = 0x7f090284;
    public static final int patrol_alarm_latitude = 0x7f090285;
    public static final int patrol_alarm_location = 0x7f090286;
    public static final int patrol_alarm_longitude = 0x7f090287;
    public static final int patrol_alarm_medias = 0x7f090288;
    public static final int patrol_alarm_send = 0x7f090289;
    public static final int patrol_alarm_send_email = 0x7f09028a;
    public static final int patrol_alarm_send_group = 0x7f09028b;
    public static final int patrol_alarm_send_sms = 0x7f09028c;
    public static final int patrol_alarm_signatory = 0x7f09028d;
    public static final int patrol_alarm_ype = 0x7f09028e;
    public static final int patrol_danger_level = 0x7f09028f;
    public static final int patrol_poi_location = 0x7f090290;
    public static final int patrol_region_add = 0x7f090291;
    public static final int patrol_region_cancel = 0x7f090292;
    public static final int patrol_region_del = 0x7f090293;
    public static final int patrol_region_ok = 0x7f090294;
    public static final int pbSending = 0x7f090295;
    public static final int percent = 0x7f090296;
    public static final int photoView = 0x7f090297;
    public static final int photo_browser_sdv_icon = 0x7f090298;
    public static final int photo_browser_tv_damage = 0x7f090299;
    public static final int photo_browser_tv_icon_descripe = 0x7f09029a;
    public static final int photo_browser_tv_photo_descripe = 0x7f09029b;
    public static final int photo_browser_zdv_photo = 0x7f09029c;
    public static final int photo_card_layout = 0x7f09029d;
    public static final int photo_ic = 0x7f09029e;
    public static final int photo_preview_container = 0x7f09029f;
    public static final int pickLlOk = 0x7f0902a0;
    public static final int pickRecyclerView = 0x7f0902a1;
    public static final int pickRlTitle = 0x7f0902a2;
    public static final int pickTvBack = 0x7f0902a3;
    public static final int pickTvCancel = 0x7f0902a4;
    public static final int pickTvNumber = 0x7f0902a5;
    public static final int pickTvOk = 0x7f0902a6;
    public static final int pickTvPreview = 0x7f0902a7;
    public static final int pickTvTitle = 0x7f0902a8;
    public static final int pick_tv_empty = 0x7f0902a9;
    public static final int pin = 0x7f0902aa;
    public static final int plan_real_days = 0x7f0902ab;
    /**
     * poi_Comments to poi_gridView (0x7f0902ac to 0x7f0902b0) precede poidetails_Comments to
     * poidetails_uploadResult (0x7f0902b1 to 0x7f0902b7). point_toShow (0x7f0902b8) then follows,
     * because 'd' is lower than 'n'. Paired names such as poi_Latitude (0x7f0902ae) and
     * poidetails_Latitude (0x7f0902b4) never share a value.
     */
    public static final int poi_Comments = 0x7f0902ac;
    public static final int poi_DateTime = 0x7f0902ad;
    public static final int poi_Latitude = 0x7f0902ae;
    public static final int poi_Longitude = 0x7f0902af;
    public static final int poi_gridView = 0x7f0902b0;
    public static final int poidetails_Comments = 0x7f0902b1;
    public static final int poidetails_DateTime = 0x7f0902b2;
    public static final int poidetails_Forester = 0x7f0902b3;
    public static final int poidetails_Latitude = 0x7f0902b4;
    public static final int poidetails_Longitude = 0x7f0902b5;
    public static final int poidetails_gridView = 0x7f0902b6;
    public static final int poidetails_uploadResult = 0x7f0902b7;
    public static final int point_toShow = 0x7f0902b8;
    public static final int pois_refresh = 0x7f0902b9;
    public static final int pois_rv = 0x7f0902ba;
    public static final int polygon_toShow = 0x7f0902bb;
    public static final int polyline_toShow = 0x7f0902bc;
    public static final int pop_commit = 0x7f0902bd;
    public static final int pop_file_upload_add = 0x7f0902be;
    public static final int pop_file_upload_cancel = 0x7f0902bf;
    public static final int pop_file_upload_file_path = 0x7f0902c0;
    public static final int pop_file_upload_upload = 0x7f0902c1;
    public static final int pop_info_cancel = 0x7f0902c2;
    public static final int pop_info_comments = 0x7f0902c3;
    public static final int pop_info_label = 0x7f0902c4;
    public static final int pop_info_start = 0x7f0902c5;
    public static final int pop_number_all = 0x7f0902c6;
    public static final int pop_number_current = 0x7f0902c7;
    public static final int previewAspectFrameLayout = 0x7f0902c8;
    public static final int previewContainer = 0x7f0902c9;
    public static final int preview_activity_container = 0x7f0902ca;
    public static final int preview_control_panel = 0x7f0902cb;
    public static final int preview_fragment_container = 0x7f0902cc;
    public static final int preview_image = 0x7f0902cd;
    public static final int preview_ll_edit = 0x7f0902ce;
    public static final int preview_ll_ok = 0x7f0902cf;
    public static final int preview_pager = 0x7f0902d0;
    public static final int preview_rl_bottom = 0x7f0902d1;
    public static final int preview_rl_title = 0x7f0902d2;
    public static final int preview_tv_edit = 0x7f0902d3;
    public static final int preview_tv_ok_number = 0x7f0902d4;
    public static final int preview_tv_ok_text = 0x7f0902d5;
    public static final int preview_video = 0x7f0902d6;
    public static final int privacy = 0x7f0902d7;
    public static final int progress_circular = 0x7f0902d8;
    public static final int progress_horizontal = 0x7f0902d9;
    public static final int protocol = 0x7f0902da;
    public static final int province_download_list = 0x7f0902db;
    public static final int radio = 0x7f0902dc;
    public static final int radio_a = 0x7f0902dd;
    public static final int radio_b = 0x7f0902de;
    public static final int radio_c = 0x7f0902df;
    public static final int radio_d = 0x7f0902e0;
    public static final int rc = 0x7f0902e1;
    public static final int re_take_media = 0x7f0902e2;
    public static final int real_buffer = 0x7f0902e3;
    public static final int receive_msg = 0x7f0902e4;
    public static final int record_alarm = 0x7f0902e5;
    public static final int record_alarm_level = 0x7f0902e6;
    public static final int record_alarm_t = 0x7f0902e7;
    public static final int record_approved = 0x7f0902e8;
    public static final int record_button = 0x7f0902e9;
    public static final int record_date = 0x7f0902ea;
    public static final int record_duration_text = 0x7f0902eb;
    public static final int record_forestry = 0x7f0902ec;
    public static final int record_label = 0x7f0902ed;
    public static final int record_layout_alarm = 0x7f0902ee;
    public static final int record_layout_alarm_level = 0x7f0902ef;
    public static final int record_list = 0x7f0902f0;
    public static final int record_panel = 0x7f0902f1;
    /**
     * record_positionX (0x7f0902f2), record_positionY (0x7f0902f3) and record_position_name
     * (0x7f0902f4) keep X before Y before the underscore, the ASCII order 0x58, 0x59, 0x5F.
     */
    public static final int record_positionX = 0x7f0902f2;
    public static final int record_positionY = 0x7f0902f3;
    public static final int record_position_name = 0x7f0902f4;
    public static final int record_remark = 0x7f0902f5;
    public static final int record_rv = 0x7f0902f6;
    public static final int record_size_mb_text = 0x7f0902f7;
    public static final int record_status = 0x7f0902f8;
    public static final int record_time = 0x7f0902f9;
    public static final int record_type = 0x7f0902fa;
    public static final int record_type_name = 0x7f0902fb;
    public static final int record_type_value = 0x7f0902fc;
    public static final int recycle = 0x7f0902fd;
    public static final int recycle_checkpoint_record = 0x7f0902fe;
    public static final int recycle_checkpoint_record_detail = 0x7f0902ff;
    public static final int reference_System_Datum_checkbox = 0x7f090300;
    public static final int reference_System_Datum_linear = 0x7f090301;
    public static final int region_records = 0x7f090302;
    public static final int relative_reset_password = 0x7f090303;
    public static final int relative_verify_user = 0x7f090304;
    public static final int removal_Latitude = 0x7f090305;
    public static final int removal_Longitude = 0x7f090306;
    public static final int removal_datetime = 0x7f090307;
    public static final int removal_prevention_team = 0x7f090308;
    public static final int removal_rec_after = 0x7f090309;
    public static final int removal_rec_after_camera = 0x7f09030a;
    public static final int removal_rec_after_more = 0x7f09030b;
    public static final int removal_rec_before = 0x7f09030c;
    public static final int removal_rec_before_camera = 0x7f09030d;
    public static final int removal_rec_before_more = 0x7f09030e;
    public static final int removal_rec_ongoing = 0x7f09030f;
    public static final int removal_rec_ongoing_camera = 0x7f090310;
    public static final int removal_rec_ongoing_more = 0x7f090311;
    public static final int removal_remarks = 0x7f090312;
    public static final int removal_update_location = 0x7f090313;
    public static final int removals_rv = 0x7f090314;
    public static final int right = 0x7f090315;
    public static final int rightText = 0x7f090316;
    public static final int right_icon = 0x7f090317;
    public static final int right_side = 0x7f090318;
    public static final int rlAudio = 0x7f090319;
    public static final int rlEmotionAdd = 0x7f09031a;
    public static final int rlFunc = 0x7f09031b;
    public static final int rl_bottom = 0x7f09031c;
    public static final int rl_camera_control = 0x7f09031d;
    public static final int rl_container = 0x7f09031e;
    public static final int rl_first_image = 0x7f09031f;
    public static final int rv = 0x7f090320;
    public static final int rvSticker = 0x7f090321;
    public static final int rv_emergency = 0x7f090322;
    public static final int rv_list = 0x7f090323;
    public static final int rv_topbar = 0x7f090324;
    public static final int save_image_matrix = 0x7f090325;
    public static final int save_non_transition_alpha = 0x7f090326;
    public static final int save_scale_type = 0x7f090327;
    public static final int screen = 0x7f090328;
    public static final int scroll = 0x7f090329;
    public static final int scrollIndicatorDown = 0x7f09032a;
    public static final int scrollIndicatorUp = 0x7f09032b;
    public static final int scrollView = 0x7f09032c;
    public static final int scrollable = 0x7f09032d;
    public static final int search_badge = 0x7f09032e;
    public static final int search_bar = 0x7f09032f;
    public static final int search_button = 0x7f090330;
    public static final int search_close_btn = 0x7f090331;
    public static final int search_edit_frame = 0x7f090332;
    public static final int search_go_btn = 0x7f090333;
    public static final int search_mag_icon = 0x7f090334;
    public static final int search_plate = 0x7f090335;
    public static final int search_src_text = 0x7f090336;
    public static final int search_voice_btn = 0x7f090337;
    public static final int second = 0x7f090338;
    public static final int seekbar_progress = 0x7f090339;
    public static final int select_add = 0x7f09033a;
    public static final int select_all = 0x7f09033b;
    public static final int select_atendance = 0x7f09033c;
    public static final int select_cancel = 0x7f09033d;
    public static final int select_del = 0x7f09033e;
    public static final int select_dialog_listview = 0x7f09033f;
    public static final int select_locus = 0x7f090340;
    public static final int select_ok = 0x7f090341;
    public static final int select_param = 0x7f090342;
    public static final int select_satellite = 0x7f090343;
    public static final int select_site = 0x7f090344;
    public static final int select_standard = 0x7f090345;
    public static final int select_time = 0x7f090346;
    public static final int selected = 0x7f090347;
    /**
     * set_CoordSys_A_et through set_CoordSys_ShiftZ_et take 27 consecutive values, 0x7f090348 to
     * 0x7f090362. set_CoordSys_E_et (0x7f09034c) precedes set_CoordSys_Earth (0x7f09034d), and
     * set_CoordSys_F_et (0x7f09034e) precedes set_CoordSys_FalseEasting_et (0x7f09034f). In both
     * cases the underscore sorts below the lowercase 'a'.
     */
    public static final int set_CoordSys_A_et = 0x7f090348;
    public static final int set_CoordSys_B_et = 0x7f090349;
    public static final int set_CoordSys_C_et = 0x7f09034a;
    public static final int set_CoordSys_D_et = 0x7f09034b;
    public static final int set_CoordSys_E_et = 0x7f09034c;
    public static final int set_CoordSys_Earth = 0x7f09034d;
    public static final int set_CoordSys_F_et = 0x7f09034e;
    public static final int set_CoordSys_FalseEasting_et = 0x7f09034f;
    public static final int set_CoordSys_FalseNorthing_et = 0x7f090350;
    /**
     * set_CoordSys_Has7Param (0x7f090351) and set_CoordSys_Has7Param_layout (0x7f090352) come
     * before set_CoordSys_HasAffineTransform (0x7f090353), because the digit '7' is lower than
     * 'A'.
     */
    public static final int set_CoordSys_Has7Param = 0x7f090351;
    public static final int set_CoordSys_Has7Param_layout = 0x7f090352;
    public static final int set_CoordSys_HasAffineTransform = 0x7f090353;
    public static final int set_CoordSys_HasAffineTransform_layout = 0x7f090354;
    public static final int set_CoordSys_HasProjection = 0x7f090355;
    public static final int set_CoordSys_HasProjection_layout = 0x7f090356;
    public static final int set_CoordSys_OriginLatitude_et = 0x7f090357;
    public static final int set_CoordSys_OriginLongitude_et = 0x7f090358;
    public static final int set_CoordSys_RotateX_et = 0x7f090359;
    public static final int set_CoordSys_RotateY_et = 0x7f09035a;
    public static final int set_CoordSys_RotateZ_et = 0x7f09035b;
    public static final int set_CoordSys_ScaleAdjust_et = 0x7f09035c;
    public static final int set_CoordSys_ScaleFactor_et = 0x7f09035d;
    public static final int set_CoordSys_ShiftA_et = 0x7f09035e;
    public static final int set_CoordSys_ShiftF_et = 0x7f09035f;
    public static final int set_CoordSys_ShiftX_et = 0x7f090360;
    public static final int set_CoordSys_ShiftY_et = 0x7f090361;
    public static final int set_CoordSys_ShiftZ_et = 0x7f090362;
    /**
     * set_date (0x7f090363) follows every set_CoordSys_* name because lowercase 'd' is above
     * uppercase 'C'. settings_view (0x7f090366) follows set_shape_polygon_format_sp (0x7f090365)
     * because 't' is above '_'.
     */
    public static final int set_date = 0x7f090363;
    public static final int set_date_value = 0x7f090364;
    public static final int set_shape_polygon_format_sp = 0x7f090365;
    public static final int settings_view = 0x7f090366;
    public static final int shared_rg = 0x7f090367;
    public static final int shared_rg_public = 0x7f090368;
    public static final int shared_rg_recycle = 0x7f090369;
    public static final int shared_rg_temp = 0x7f09036a;
    public static final int shortcut = 0x7f09036b;
    public static final int showCustom = 0x7f09036c;
    public static final int showHome = 0x7f09036d;
    public static final int showTitle = 0x7f09036e;
    public static final int show_protocol_privacy = 0x7f09036f;
    public static final int sign_commits = 0x7f090370;
    public static final int signcommit_Cancel = 0x7f090371;
    public static final int signcommit_Sure = 0x7f090372;
    public static final int signtimetip = 0x7f090373;
    public static final int smallLabel = 0x7f090374;
    public static final int snackbar_action = 0x7f090375;
    public static final int snackbar_text = 0x7f090376;
    public static final int snap = 0x7f090377;
    public static final int snapMargins = 0x7f090378;
    public static final int spacer = 0x7f090379;
    public static final int spinner_shift = 0x7f09037a;
    public static final int spinner_type = 0x7f09037b;
    public static final int split_action_bar = 0x7f09037c;
    public static final int spread = 0x7f09037d;
    public static final int spread_inside = 0x7f09037e;
    public static final int src_atop = 0x7f09037f;
    public static final int src_in = 0x7f090380;
    public static final int src_over = 0x7f090381;
    public static final int src_system_action_bar = 0x7f090382;
    public static final int srl_camera = 0x7f090383;
    public static final int srs_type_frame = 0x7f090384;
    public static final int standard = 0x7f090385;
    public static final int start = 0x7f090386;
    public static final int start_record = 0x7f090387;
    public static final int status_bar_latest_event_content = 0x7f090388;
    public static final int stickView = 0x7f090389;
    public static final int stretch = 0x7f09038a;
    public static final int style_point_color = 0x7f09038b;
    public static final int style_point_family = 0x7f09038c;
    public static final int style_point_icon = 0x7f09038d;
    public static final int style_point_location = 0x7f09038e;
    public static final int style_point_size = 0x7f09038f;
    public static final int style_point_view = 0x7f090390;
    public static final int style_polygon_fill_color = 0x7f090391;
    public static final int style_polygon_stroke_color = 0x7f090392;
    public static final int style_polygon_stroke_type = 0x7f090393;
    public static final int style_polygon_stroke_width = 0x7f090394;
    public static final int style_polyline_fill_color = 0x7f090395;
    public static final int style_polyline_stroke_color = 0x7f090396;
    public static final int style_polyline_stroke_type = 0x7f090397;
    public static final int style_polyline_stroke_width = 0x7f090398;
    public static final int submenuarrow = 0x7f090399;
    public static final int submit_area = 0x7f09039a;
    public static final int surfaceview = 0x7f09039b;
    public static final int swipe_refresh = 0x7f09039c;
    public static final int switchSdcard = 0x7f09039d;
    public static final int sync_status_img = 0x7f09039e;
    public static final int sync_status_name = 0x7f09039f;
    public static final int sync_status_rec = 0x7f0903a0;
    public static final int sync_status_refresh = 0x7f0903a1;
    public static final int system_action_bar = 0x7f0903a2;
    public static final int system_detail = 0x7f0903a3;
    public static final int tabMode = 0x7f0903a4;
    public static final int tag_transition_group = 0x7f0903a5;
    public static final int tag_unhandled_key_event_manager = 0x7f0903a6;
    public static final int tag_unhandled_key_listeners = 0x7f0903a7;
    public static final int take_photo = 0x7f0903a8;
    public static final int take_photo_switch = 0x7f0903a9;
    public static final int target_crs_data_file_name = 0x7f0903aa;
    public static final int target_crs_data_file_path = 0x7f0903ab;
    public static final int target_crs_data_file_select = 0x7f0903ac;
    public static final int target_crs_file_detial = 0x7f0903ad;
    public static final int target_crs_file_name = 0x7f0903ae;
    public static final int target_crs_file_select = 0x7f0903af;
    public static final int task_details_name = 0x7f0903b0;
    public static final int task_details_other_task = 0x7f0903b1;
    public static final int task_details_rec = 0x7f0903b2;
    public static final int task_details_retry = 0x7f0903b3;
    /**
     * text (0x7f0903b4), text2, textPastingView, textSize, textSpacerNoButtons, textSpacerNoTitle,
     * textStart, text_input_password_toggle, text_show and text_view_show run up to 0x7f0903bd.
     * textinput_counter (0x7f0903be) comes after all of them, because after the shared "text" the
     * next character is a digit, an uppercase letter or '_' in those names, and each of these
     * sorts below 'i'.
     */
    public static final int text = 0x7f0903b4;
    public static final int text2 = 0x7f0903b5;
    public static final int textPastingView = 0x7f0903b6;
    public static final int textSize = 0x7f0903b7;
    public static final int textSpacerNoButtons = 0x7f0903b8;
    public static final int textSpacerNoTitle = 0x7f0903b9;
    public static final int textStart = 0x7f0903ba;
    public static final int text_input_password_toggle = 0x7f0903bb;
    public static final int text_show = 0x7f0903bc;
    public static final int text_view_show = 0x7f0903bd;
    public static final int textinput_counter = 0x7f0903be;
    public static final int textinput_error = 0x7f0903bf;
    public static final int textinput_helper_text = 0x7f0903c0;
    public static final int time = 0x7f0903c1;
    public static final int timepicker = 0x7f0903c2;
    public static final int title = 0x7f0903c3;
    public static final int titleDividerNoCustom = 0x7f0903c4;
    public static final int title_bar = 0x7f0903c5;
    public static final int title_mune = 0x7f0903c6;
    public static final int title_template = 0x7f0903c7;
    public static final int today_report = 0x7f0903c8;
    public static final int top = 0x7f0903c9;
    public static final int topPanel = 0x7f0903ca;
    public static final int touch_outside = 0x7f0903cb;
    public static final int track_line_draw_date = 0x7f0903cc;
    public static final int track_line_end_draw_bt = 0x7f0903cd;
    public static final int track_line_end_time = 0x7f0903ce;
    public static final int track_line_run_time_seekbar = 0x7f0903cf;
    public static final int track_line_start_draw_bt = 0x7f0903d0;
    public static final int track_line_start_time = 0x7f0903d1;
    public static final int track_line_step = 0x7f0903d2;
    public static final int track_line_stop_draw_bt = 0x7f0903d3;
    public static final int train_add_comments = 0x7f0903d4;
    public static final int train_add_content = 0x7f0903d5;
    public static final int train_add_option_a = 0x7f0903d6;
    public static final int train_add_option_b = 0x7f0903d7;
    /**
     * train_add_option_correct (0x7f0903d9) sits between train_add_option_c (0x7f0903d8) and
     * train_add_option_d (0x7f0903da). "c" is a prefix of "correct", and "correct" sorts before
     * "d". So the four option letters are not four consecutive values, and arithmetic such as
     * option_a + 3 reaches correct, not d.
     */
    public static final int train_add_option_c = 0x7f0903d8;
    public static final int train_add_option_correct = 0x7f0903d9;
    public static final int train_add_option_d = 0x7f0903da;
    public static final int train_label = 0x7f0903db;
    public static final int transition_current_scene = 0x7f0903dc;
    public static final int transition_layout_save = 0x7f0903dd;
    public static final int transition_position = 0x7f0903de;
    public static final int transition_scene_layoutid_cache = 0x7f0903df;
    public static final int transition_transform = 0x7f0903e0;
    /**
     * The camel-case tv names tvCancel through tvTitle (0x7f0903e1 to 0x7f0903ec) all precede the
     * tv_* names, which start with tv_check at 0x7f0903ed. tvName (0x7f0903e8) and tv_name
     * (0x7f0903f8) are sixteen apart, so they cannot be substituted for each other.
     */
    public static final int tvCancel = 0x7f0903e1;
    public static final int tvCancelInput = 0x7f0903e2;
    public static final int tvComplete = 0x7f0903e3;
    public static final int tvConfirmInput = 0x7f0903e4;
    public static final int tvCropRestore = 0x7f0903e5;
    public static final int tvDragDelete = 0x7f0903e6;
    public static final int tvDuration = 0x7f0903e7;
    public static final int tvName = 0x7f0903e8;
    public static final int tvRetry = 0x7f0903e9;
    public static final int tvText = 0x7f0903ea;
    public static final int tvTime = 0x7f0903eb;
    public static final int tvTitle = 0x7f0903ec;
    public static final int tv_check = 0x7f0903ed;
    public static final int tv_confirm_title = 0x7f0903ee;
    public static final int tv_content = 0x7f0903ef;
    public static final int tv_currentProgress = 0x7f0903f0;
    public static final int tv_days = 0x7f0903f1;
    public static final int tv_folder_name = 0x7f0903f2;
    public static final int tv_isGif = 0x7f0903f3;
    public static final int tv_label = 0x7f0903f4;
    public static final int tv_left_action = 0x7f0903f5;
    public static final int tv_long_chart = 0x7f0903f6;
    public static final int tv_message = 0x7f0903f7;
    public static final int tv_name = 0x7f0903f8;
    public static final int tv_right_action = 0x7f0903f9;
    public static final int tv_sign = 0x7f0903fa;
    public static final int tv_start_time = 0x7f0903fb;
    public static final int tv_start_time_a = 0x7f0903fc;
    public static final int tv_stop_time = 0x7f0903fd;
    public static final int tv_stop_time_a = 0x7f0903fe;
    public static final int tv_time = 0x7f0903ff;
    public static final int tv_title_camera = 0x7f090400;
    public static final int tv_totalProgress = 0x7f090401;
    public static final int tx_message = 0x7f090402;
    public static final int uniform = 0x7f090403;
    public static final int unlabeled = 0x7f090404;
    public static final int up = 0x7f090405;
    public static final int upload_or_delete = 0x7f090406;
    public static final int upload_status = 0x7f090407;
    public static final int upload_time = 0x7f090408;
    public static final int useLogo = 0x7f090409;
    public static final int userCollectGrid = 0x7f09040a;
    public static final int userContainer = 0x7f09040b;
    public static final int user_msg = 0x7f09040c;
    public static final int user_name = 0x7f09040d;
    public static final int user_password_1 = 0x7f09040e;
    public static final int user_password_2 = 0x7f09040f;
    public static final int user_status = 0x7f090410;
    public static final int vertical = 0x7f090411;
    public static final int video_preview = 0x7f090412;
    public static final int video_view = 0x7f090413;
    public static final int view_offset_helper = 0x7f090414;
    public static final int view_pager = 0x7f090415;
    public static final int visible = 0x7f090416;
    public static final int vpEmotioin = 0x7f090417;
    public static final int warn_List = 0x7f090418;
    public static final int web = 0x7f090419;
    public static final int webview = 0x7f09041a;
    public static final int width = 0x7f09041b;
    public static final int withText = 0x7f09041c;
    public static final int wms_overlay_inside = 0x7f09041d;
    public static final int wms_select_type = 0x7f09041e;
    public static final int wms_show_overlay_name = 0x7f09041f;
    public static final int wms_url = 0x7f090420;
    /**
     * wokers_rec and wokers_swipe (0x7f090421, 0x7f090422) are separated from the worker_* names
     * (0x7f090425 to 0x7f09042b) by work_daily_report_record and work_worlds_add. "wok" sorts
     * before "wor", and "work_" sorts before "worke". Each field is a separate constant and must
     * be referenced as declared.
     */
    public static final int wokers_rec = 0x7f090421;
    public static final int wokers_swipe = 0x7f090422;
    public static final int work_daily_report_record = 0x7f090423;
    public static final int work_worlds_add = 0x7f090424;
    public static final int worker_btn_group = 0x7f090425;
    public static final int worker_btn_human_layout = 0x7f090426;
    public static final int worker_btn_location_layout = 0x7f090427;
    public static final int worker_edit = 0x7f090428;
    public static final int worker_rec = 0x7f090429;
    public static final int worker_text_human = 0x7f09042a;
    public static final int worker_text_location = 0x7f09042b;
    public static final int wrap = 0x7f09042c;
    public static final int wrap_content = 0x7f09042d;
    public static final int year = 0x7f09042e;
    /**
     * zoom_image_view holds the highest value, 0x7f09042f (offset 1071, decimal 2131297327), which
     * closes a run of 1072 contiguous values. A name added at the end with the next value would
     * take 0x7f090430. A name inserted in sorted position, with the run kept contiguous, would
     * shift every later value up by one. Callers hold compile-time copies of these constants, so
     * classes built against the old numbers keep the old values until they are recompiled.
     */
    public static final int zoom_image_view = 0x7f09042f;
}
