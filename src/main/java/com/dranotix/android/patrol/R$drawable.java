/*
 * Holds int constants, one per drawable name, that other code passes wherever the Android platform
 * asks for a drawable by number; there are no methods and no state besides these values. Each
 * field is static final with a constant initializer, so Java copies its value into every class
 * that reads it at that class's compile time, and a changed value here reaches those readers only
 * after they are rebuilt. Through the long first run of fields the values rise in the lexical
 * order of the names. A shorter run at the end holds values that fill gaps left in that sequence,
 * and those values keep the same lexical ordering.
 */
package com.dranotix.android.patrol;

/**
 * Callers read fields directly as R$drawable.name, so no instance is needed. Because every field
 * is a compile-time constant expression, any of them can serve as a case label in a switch over an
 * int. Two labels in one switch must not share a value, so a new field must not reuse a number
 * already taken here.
 */
public final class R$drawable {
	/**
	 * 2131230726 is the lowest value in the class. Along this first run, neighbouring names
	 * usually differ by exactly one, so the next name in lexical order,
	 * abc_action_bar_item_background_material, holds 2131230727.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
	public static final int abc_action_bar_item_background_material = 2131230727;
	public static final int abc_btn_borderless_material = 2131230728;
	public static final int abc_btn_check_material = 2131230729;
	/**
	 * The numeric suffixes _000 and _015 are zero-padded, so sorting them as text and sorting them
	 * as numbers agree. Here 000 gets 2131230730 and 015 gets 2131230731.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
	public static final int abc_btn_colored_material = 2131230732;
	public static final int abc_btn_default_mtrl_shape = 2131230733;
	public static final int abc_btn_radio_material = 2131230734;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
	/**
	 * The five-digit suffixes 00001 and 00012 also sort the same as text and as numbers. That
	 * keeps the two switch frames at 2131230737 and 2131230738 in the order their names suggest.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
	public static final int abc_cab_background_internal_bg = 2131230739;
	public static final int abc_cab_background_top_material = 2131230740;
	public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
	public static final int abc_control_background_material = 2131230742;
	public static final int abc_dialog_material_background = 2131230743;
	public static final int abc_edit_text_material = 2131230744;
	public static final int abc_ic_ab_back_material = 2131230745;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
	public static final int abc_ic_clear_material = 2131230747;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
	public static final int abc_ic_go_search_api_material = 2131230749;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
	public static final int abc_ic_menu_overflow_material = 2131230752;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
	public static final int abc_ic_search_api_material = 2131230756;
	public static final int abc_ic_star_black_16dp = 2131230757;
	public static final int abc_ic_star_black_36dp = 2131230758;
	public static final int abc_ic_star_black_48dp = 2131230759;
	public static final int abc_ic_star_half_black_16dp = 2131230760;
	public static final int abc_ic_star_half_black_36dp = 2131230761;
	public static final int abc_ic_star_half_black_48dp = 2131230762;
	public static final int abc_ic_voice_search_api_material = 2131230763;
	public static final int abc_item_background_holo_dark = 2131230764;
	public static final int abc_item_background_holo_light = 2131230765;
	public static final int abc_list_divider_material = 2131230766;
	public static final int abc_list_divider_mtrl_alpha = 2131230767;
	public static final int abc_list_focused_holo = 2131230768;
	public static final int abc_list_longpressed_holo = 2131230769;
	public static final int abc_list_pressed_holo_dark = 2131230770;
	public static final int abc_list_pressed_holo_light = 2131230771;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
	public static final int abc_list_selector_background_transition_holo_light = 2131230773;
	public static final int abc_list_selector_disabled_holo_dark = 2131230774;
	public static final int abc_list_selector_disabled_holo_light = 2131230775;
	public static final int abc_list_selector_holo_dark = 2131230776;
	public static final int abc_list_selector_holo_light = 2131230777;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
	public static final int abc_popup_background_mtrl_mult = 2131230779;
	public static final int abc_ratingbar_indicator_material = 2131230780;
	public static final int abc_ratingbar_material = 2131230781;
	public static final int abc_ratingbar_small_material = 2131230782;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
	public static final int abc_seekbar_thumb_material = 2131230788;
	public static final int abc_seekbar_tick_mark_material = 2131230789;
	public static final int abc_seekbar_track_material = 2131230790;
	public static final int abc_spinner_mtrl_am_alpha = 2131230791;
	public static final int abc_spinner_textfield_background_material = 2131230792;
	public static final int abc_switch_thumb_material = 2131230793;
	public static final int abc_switch_track_mtrl_alpha = 2131230794;
	public static final int abc_tab_indicator_material = 2131230795;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
	public static final int abc_text_cursor_material = 2131230797;
	public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
	public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
	public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
	public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
	public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
	public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
	public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
	public static final int abc_textfield_default_mtrl_alpha = 2131230805;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
	public static final int abc_textfield_search_material = 2131230808;
	/**
	 * abc_vector_test at 2131230809 closes the abc_ block, which runs without a break from
	 * 2131230726. That is 84 consecutive values.
	 */
	public static final int abc_vector_test = 2131230809;
	/**
	 * The value jumps from 2131230809 to 2131230813, so 2131230810 through 2131230812 have no
	 * field in this class. Code that walks these constants by adding one to a value would land on
	 * numbers that name nothing here.
	 */
	public static final int app_action_bar_negative = 2131230813;
	public static final int app_action_bar_negative_normal = 2131230814;
	public static final int app_action_bar_negative_pressed = 2131230815;
	public static final int app_action_bar_neutral = 2131230816;
	public static final int app_action_bar_neutral_normal = 2131230817;
	public static final int app_action_bar_neutral_pressed = 2131230818;
	public static final int app_action_bar_positive = 2131230819;
	public static final int app_action_bar_positive_normal = 2131230820;
	public static final int app_action_bar_positive_pressed = 2131230821;
	/**
	 * app_dialog_action_bar_background (2131230822) sorts after app_action_bar_positive_pressed
	 * (2131230821) because "app_d" follows "app_a" as text. Its value is therefore the next one.
	 */
	public static final int app_dialog_action_bar_background = 2131230822;
	public static final int app_dialog_background = 2131230823;
	public static final int app_dialog_cancel = 2131230824;
	public static final int app_dialog_cancel_normal = 2131230825;
	public static final int app_dialog_cancel_pressed = 2131230826;
	public static final int app_dialog_ok = 2131230827;
	public static final int app_dialog_ok_normal = 2131230828;
	public static final int app_dialog_ok_pressed = 2131230829;
	public static final int app_title_bar = 2131230830;
	public static final int app_title_bar_back = 2131230831;
	public static final int app_title_bar_back_normal = 2131230832;
	public static final int app_title_bar_back_pressed = 2131230833;
	/**
	 * The fourteen attendance_sign_ names fill 2131230836 through 2131230849 with no gap, but only
	 * six of them are declared in this run. The other eight sit in the run near the end of the
	 * class. For example, 2131230839 is attendance_sign_error, which sorts between empty
	 * (2131230838) and location (2131230840).
	 */
	public static final int attendance_sign_bg = 2131230836;
	public static final int attendance_sign_distance = 2131230837;
	public static final int attendance_sign_empty = 2131230838;
	/**
	 * attendance_sign_location is 2131230840, not 2131230839, because attendance_sign_error takes
	 * 2131230839 further down.
	 */
	public static final int attendance_sign_location = 2131230840;
	public static final int attendance_sign_more = 2131230841;
	/**
	 * attendance_sign_position, at 2131230847, sorts after photo (2131230846, declared later) and
	 * before warn (2131230848), since "po" follows "ph" as text.
	 */
	public static final int attendance_sign_position = 2131230847;
	/**
	 * After attendance_sign_yes at 2131230849, the values 2131230850 through 2131230852 have no
	 * field, so avd_hide_password starts at 2131230853.
	 */
	public static final int avd_hide_password = 2131230853;
	public static final int avd_show_password = 2131230854;
	public static final int background = 2131230855;
	public static final int base_bg_blue_5 = 2131230856;
	public static final int base_bg_gray_5 = 2131230857;
	public static final int base_bg_green_5 = 2131230858;
	public static final int base_bg_orange_5 = 2131230859;
	public static final int base_input_green = 2131230860;
	public static final int base_overlayer_icon = 2131230861;
	public static final int bg_bombbox = 2131230862;
	/**
	 * border_gray (2131230864) and border_green_chat (2131230866) leave a gap at 2131230865, which
	 * border_green fills near the end. border_red takes 2131230867 after them. As text, "green"
	 * sorts before "green_chat" because a shorter prefix comes first.
	 */
	public static final int border_gray = 2131230864;
	public static final int border_green_chat = 2131230866;
	/**
	 * btn_blue jumps to 2131230871, so 2131230868 through 2131230870 have no field after
	 * border_red at 2131230867.
	 */
	public static final int btn_blue = 2131230871;
	public static final int btn_cancel = 2131230872;
	public static final int btn_cancel_pressed = 2131230873;
	public static final int btn_cancel_selector = 2131230874;
	public static final int btn_ok_normal = 2131230875;
	public static final int btn_ok_pressed = 2131230876;
	public static final int btn_ok_selector = 2131230877;
	public static final int btn_style_win_neutral = 2131230879;
	public static final int btn_style_win_neutral_normal = 2131230880;
	public static final int btn_style_win_neutral_pressed = 2131230881;
	public static final int button_circle_shape = 2131230882;
	public static final int button_circle_shape_upload = 2131230883;
	public static final int camera_del = 2131230886;
	public static final int camera_icon = 2131230887;
	public static final int camera_switch_icon = 2131230888;
	public static final int can_see = 2131230889;
	/**
	 * collect_point is 2131230893 and contacts_item_call_phone is 2131230895. The value between
	 * them, 2131230894, goes to conference_icon in the later run, because "coll" < "conf" < "cont"
	 * as text.
	 */
	public static final int collect_point = 2131230893;
	public static final int contacts_item_call_phone = 2131230895;
	public static final int corners_bg = 2131230896;
	/**
	 * 2131230897 has no field. 2131230898 is delete, declared near the end, which sorts before
	 * design_ as text.
	 */
	public static final int design_bottom_navigation_item_background = 2131230899;
	public static final int design_fab_background = 2131230900;
	public static final int design_ic_visibility = 2131230901;
	public static final int design_ic_visibility_off = 2131230902;
	public static final int design_password_eye = 2131230903;
	public static final int design_snackbar_background = 2131230904;
	public static final int dialog_bottom_bg = 2131230905;
	/**
	 * empty_image is 2131230910, one above emotionstore_progresscancelbtn (2131230909, declared
	 * later). "emo" sorts before "emp" because 'o' precedes 'p'.
	 */
	public static final int empty_image = 2131230910;
	public static final int entity_deal = 2131230911;
	/**
	 * The f-prefixed names cover 2131230912 through 2131231017 in text order, not numeric order.
	 * So a bigger number in a name does not mean a bigger value. For example, f101 is 2131230912
	 * and f96 is 2131231017.
	 */
	public static final int f101 = 2131230912;
	public static final int f104 = 2131230913;
	public static final int f105 = 2131230914;
	public static final int f106 = 2131230915;
	public static final int f108 = 2131230916;
	public static final int f109 = 2131230917;
	/**
	 * f11 is 2131230918, which sits between f109 (2131230917) and f110 (2131230919). The text
	 * "f11" sorts after "f109" and before "f110" because a shorter prefix comes first.
	 */
	public static final int f11 = 2131230918;
	public static final int f110 = 2131230919;
	public static final int f111 = 2131230920;
	public static final int f112 = 2131230921;
	public static final int f113 = 2131230922;
	public static final int f114 = 2131230923;
	public static final int f115 = 2131230924;
	public static final int f116 = 2131230925;
	public static final int f117 = 2131230926;
	public static final int f118 = 2131230927;
	public static final int f119 = 2131230928;
	public static final int f12 = 2131230929;
	public static final int f120 = 2131230930;
	public static final int f121 = 2131230931;
	public static final int f122 = 2131230932;
	public static final int f123 = 2131230933;
	public static final int f124 = 2131230934;
	public static final int f125 = 2131230935;
	public static final int f126 = 2131230936;
	public static final int f127 = 2131230937;
	public static final int f128 = 2131230938;
	public static final int f129 = 2131230939;
	public static final int f13 = 2131230940;
	public static final int f130 = 2131230941;
	public static final int f131 = 2131230942;
	public static final int f132 = 2131230943;
	public static final int f133 = 2131230944;
	public static final int f134 = 2131230945;
	public static final int f136 = 2131230946;
	public static final int f137 = 2131230947;
	public static final int f138 = 2131230948;
	public static final int f139 = 2131230949;
	public static final int f14 = 2131230950;
	public static final int f140 = 2131230951;
	public static final int f141 = 2131230952;
	public static final int f142 = 2131230953;
	public static final int f143 = 2131230954;
	public static final int f144 = 2131230955;
	public static final int f145 = 2131230956;
	public static final int f146 = 2131230957;
	public static final int f147 = 2131230958;
	public static final int f148 = 2131230959;
	public static final int f149 = 2131230960;
	public static final int f15 = 2131230961;
	public static final int f150 = 2131230962;
	public static final int f151 = 2131230963;
	public static final int f152 = 2131230964;
	public static final int f153 = 2131230965;
	public static final int f154 = 2131230966;
	public static final int f155 = 2131230967;
	public static final int f156 = 2131230968;
	public static final int f157 = 2131230969;
	public static final int f158 = 2131230970;
	public static final int f159 = 2131230971;
	public static final int f16 = 2131230972;
	public static final int f160 = 2131230973;
	public static final int f161 = 2131230974;
	public static final int f162 = 2131230975;
	public static final int f163 = 2131230976;
	public static final int f164 = 2131230977;
	public static final int f165 = 2131230978;
	public static final int f166 = 2131230979;
	public static final int f167 = 2131230980;
	public static final int f168 = 2131230981;
	public static final int f169 = 2131230982;
	public static final int f170 = 2131230983;
	public static final int f18 = 2131230984;
	public static final int f19 = 2131230985;
	/**
	 * f2 is 2131230986, after f19 (2131230985) and before f20 (2131230987), for the same
	 * text-order reason. f2 is not the second-lowest value.
	 */
	public static final int f2 = 2131230986;
	public static final int f20 = 2131230987;
	public static final int f21 = 2131230988;
	public static final int f22 = 2131230989;
	public static final int f23 = 2131230990;
	public static final int f24 = 2131230991;
	public static final int f25 = 2131230992;
	public static final int f26 = 2131230993;
	public static final int f27 = 2131230994;
	public static final int f28 = 2131230995;
	public static final int f29 = 2131230996;
	public static final int f3 = 2131230997;
	public static final int f30 = 2131230998;
	public static final int f31 = 2131230999;
	public static final int f32 = 2131231000;
	public static final int f33 = 2131231001;
	public static final int f34 = 2131231002;
	public static final int f35 = 2131231003;
	public static final int f36 = 2131231004;
	public static final int f37 = 2131231005;
	public static final int f38 = 2131231006;
	public static final int f39 = 2131231007;
	public static final int f4 = 2131231008;
	public static final int f41 = 2131231009;
	public static final int f42 = 2131231010;
	public static final int f43 = 2131231011;
	public static final int f46 = 2131231012;
	public static final int f5 = 2131231013;
	public static final int f53 = 2131231014;
	public static final int f61 = 2131231015;
	public static final int f66 = 2131231016;
	/**
	 * f96 holds 2131231017, the last value of the f-prefixed block. file_explorer_directory
	 * follows at 2131231018.
	 */
	public static final int f96 = 2131231017;
	public static final int file_explorer_directory = 2131231018;
	public static final int file_explorer_point = 2131231019;
	/**
	 * After file_explorer_point at 2131231019, the values 2131231020 through 2131231022 have no
	 * field.
	 */
	public static final int ic_drag_to_delete = 2131231023;
	public static final int ic_launcher = 2131231031;
	public static final int ic_mtrl_chip_checked_black = 2131231033;
	public static final int ic_mtrl_chip_checked_circle = 2131231034;
	public static final int ic_mtrl_chip_close_circle = 2131231035;
	public static final int icon_record = 2131231038;
	public static final int icon_recording = 2131231039;
	public static final int item_delete = 2131231045;
	public static final int item_set = 2131231046;
	/**
	 * main_map_poi, declared near the end at 2131231050, comes right before this value. "main_ma"
	 * sorts before "main_me" as text.
	 */
	public static final int main_menu_alarm = 2131231051;
	public static final int main_menu_alarms = 2131231052;
	public static final int main_menu_attendance = 2131231053;
	public static final int main_menu_compass = 2131231054;
	public static final int main_menu_contacts = 2131231055;
	public static final int main_menu_mapper = 2131231056;
	/**
	 * main_menu_poi is 2131231058. The 2131231057 before it belongs to main_menu_notices in the
	 * later run, because "mapper" < "notices" < "poi" as text.
	 */
	public static final int main_menu_poi = 2131231058;
	public static final int main_menu_poies = 2131231059;
	/**
	 * The map_ values from 2131231060 to 2131231065 all live in the later run. In text order they
	 * are map_area_pause, map_area_pause_disabled, map_area_start, map_area_stop, map_cache and
	 * map_layers_manager. That leaves map_layers_manager_close at 2131231066 here.
	 */
	public static final int map_layers_manager_close = 2131231066;
	/**
	 * 2131231067 through 2131231069 belong to the three map_my_ names declared later, so
	 * map_overlay_shape_point follows at 2131231070.
	 */
	public static final int map_overlay_shape_point = 2131231070;
	public static final int mbn_add_shp = 2131231071;
	public static final int mbn_border = 2131231072;
	/**
	 * Between mbn_layer_manager (2131231074) and mbn_shape_point (2131231086), only 2131231076 has
	 * a field, mbn_mapper_direction, declared later. 2131231075 and 2131231077 through 2131231085
	 * have none.
	 */
	public static final int mbn_layer_manager = 2131231074;
	public static final int mbn_shape_point = 2131231086;
	public static final int mbn_shape_polygon = 2131231087;
	public static final int mbn_shape_polyline = 2131231088;
	public static final int mbn_style_point = 2131231089;
	/**
	 * menu_settings is 2131231092, one above menu_alarm_nearby at 2131231091, which is declared
	 * later.
	 */
	public static final int menu_settings = 2131231092;
	public static final int mtrl_snackbar_background = 2131231093;
	public static final int mtrl_tabs_default_indicator = 2131231094;
	public static final int navigation_empty_icon = 2131231095;
	public static final int no_see = 2131231096;
	public static final int notice_new = 2131231097;
	public static final int notification_action_background = 2131231098;
	public static final int notification_bg = 2131231099;
	public static final int notification_bg_low = 2131231100;
	public static final int notification_bg_low_normal = 2131231101;
	public static final int notification_bg_low_pressed = 2131231102;
	public static final int notification_bg_normal = 2131231103;
	public static final int notification_bg_normal_pressed = 2131231104;
	public static final int notification_icon_background = 2131231105;
	public static final int notification_template_icon_bg = 2131231106;
	public static final int notification_template_icon_low_bg = 2131231107;
	public static final int notification_tile_bg = 2131231108;
	public static final int notify_panel_notification_icon_bg = 2131231109;
	/**
	 * The five partner_patrol_ranger_ names take 2131231125 through 2131231129 in text order:
	 * close, logined, online, open, unlogin. Only online is declared in this run.
	 */
	public static final int partner_patrol_ranger_online = 2131231127;
	/**
	 * 2131231130 through 2131231137 belong to the patrol_alarm_ and patrol_check_point_ names
	 * declared later. 2131231140 through 2131231142 go to patrol_over, patrol_poi_map_overlay and
	 * patrol_resource_map_overlay, which fall between the _delete_t entry and
	 * patrol_rest_area_map_overlay.
	 */
	public static final int patrol_media_grid_view_item_delete = 2131231138;
	public static final int patrol_media_grid_view_item_delete_t = 2131231139;
	public static final int patrol_rest_area_map_overlay = 2131231143;
	public static final int patrolcheckpoint_location = 2131231144;
	/**
	 * The phoenix_ names run from 2131231145 to 2131231283 in text order. Within that range, only
	 * 2131231279 (phoenix_video_icon) is declared in the later run.
	 */
	public static final int phoenix_alert_cancel = 2131231145;
	public static final int phoenix_alert_selected = 2131231146;
	public static final int phoenix_arrow_down = 2131231147;
	public static final int phoenix_arrow_left = 2131231148;
	public static final int phoenix_arrow_up = 2131231149;
	public static final int phoenix_audio = 2131231150;
	public static final int phoenix_audio_placeholder = 2131231151;
	public static final int phoenix_blur_white = 2131231152;
	public static final int phoenix_btn_left_false = 2131231153;
	public static final int phoenix_buy = 2131231154;
	public static final int phoenix_camera = 2131231155;
	public static final int phoenix_camera_alt_white = 2131231156;
	public static final int phoenix_camera_front_white = 2131231157;
	public static final int phoenix_camera_rear_white = 2131231158;
	public static final int phoenix_camera_rotate = 2131231159;
	public static final int phoenix_camera_tips = 2131231160;
	public static final int phoenix_center_play = 2131231161;
	public static final int phoenix_check = 2131231162;
	public static final int phoenix_circle_frame_background = 2131231163;
	public static final int phoenix_circle_frame_background_dark = 2131231164;
	public static final int phoenix_clear_white = 2131231165;
	public static final int phoenix_content_cut_white = 2131231166;
	public static final int phoenix_crop_white = 2131231167;
	public static final int phoenix_delete_white = 2131231168;
	public static final int phoenix_dialog_background = 2131231169;
	public static final int phoenix_done_white = 2131231170;
	public static final int phoenix_download_white = 2131231171;
	public static final int phoenix_edit_brush_mosaic_btn = 2131231172;
	public static final int phoenix_edit_brush_mosaic_btn_select = 2131231173;
	public static final int phoenix_edit_cancel_btn = 2131231174;
	public static final int phoenix_edit_cancel_btn_select = 2131231175;
	public static final int phoenix_edit_confirm_btn = 2131231176;
	public static final int phoenix_edit_confirm_btn_select = 2131231177;
	public static final int phoenix_edit_crop_btn = 2131231178;
	public static final int phoenix_edit_crop_btn_select = 2131231179;
	public static final int phoenix_edit_emotion_btn = 2131231180;
	public static final int phoenix_edit_emotion_btn_select = 2131231181;
	public static final int phoenix_edit_mosaic_tool_btn = 2131231182;
	public static final int phoenix_edit_mosaic_tool_btn_select = 2131231183;
	public static final int phoenix_edit_pen_tool_btn = 2131231184;
	public static final int phoenix_edit_pen_tool_btn_select = 2131231185;
	public static final int phoenix_edit_revoke = 2131231186;
	public static final int phoenix_edit_rotate_left = 2131231187;
	public static final int phoenix_edit_text_tool_btn = 2131231188;
	public static final int phoenix_edit_text_tool_btn_select = 2131231189;
	public static final int phoenix_edit_traditional_mosaic_btn = 2131231190;
	public static final int phoenix_edit_traditional_mosaic_btn_select = 2131231191;
	/**
	 * The phoenix_emoji_ entries, 2131231192 through 2131231225, follow text order too. So f10 and
	 * f100 come before f102, and f9 comes after f89, whatever the numbers in the names say.
	 */
	public static final int phoenix_emoji_f0 = 2131231192;
	public static final int phoenix_emoji_f1 = 2131231193;
	public static final int phoenix_emoji_f10 = 2131231194;
	public static final int phoenix_emoji_f100 = 2131231195;
	public static final int phoenix_emoji_f102 = 2131231196;
	public static final int phoenix_emoji_f103 = 2131231197;
	public static final int phoenix_emoji_f107 = 2131231198;
	public static final int phoenix_emoji_f49 = 2131231199;
	public static final int phoenix_emoji_f54 = 2131231200;
	public static final int phoenix_emoji_f55 = 2131231201;
	public static final int phoenix_emoji_f56 = 2131231202;
	public static final int phoenix_emoji_f57 = 2131231203;
	public static final int phoenix_emoji_f59 = 2131231204;
	public static final int phoenix_emoji_f6 = 2131231205;
	public static final int phoenix_emoji_f60 = 2131231206;
	public static final int phoenix_emoji_f63 = 2131231207;
	public static final int phoenix_emoji_f64 = 2131231208;
	public static final int phoenix_emoji_f67 = 2131231209;
	public static final int phoenix_emoji_f69 = 2131231210;
	public static final int phoenix_emoji_f7 = 2131231211;
	public static final int phoenix_emoji_f74 = 2131231212;
	public static final int phoenix_emoji_f75 = 2131231213;
	public static final int phoenix_emoji_f76 = 2131231214;
	public static final int phoenix_emoji_f77 = 2131231215;
	public static final int phoenix_emoji_f78 = 2131231216;
	public static final int phoenix_emoji_f79 = 2131231217;
	public static final int phoenix_emoji_f8 = 2131231218;
	public static final int phoenix_emoji_f85 = 2131231219;
	public static final int phoenix_emoji_f86 = 2131231220;
	public static final int phoenix_emoji_f89 = 2131231221;
	public static final int phoenix_emoji_f9 = 2131231222;
	public static final int phoenix_emoji_f97 = 2131231223;
	public static final int phoenix_emoji_f98 = 2131231224;
	public static final int phoenix_emoji_f99 = 2131231225;
	public static final int phoenix_flash_auto_white = 2131231226;
	public static final int phoenix_flash_off_white = 2131231227;
	public static final int phoenix_flash_on_white = 2131231228;
	public static final int phoenix_hierarchy_progress = 2131231229;
	public static final int phoenix_image_aspect_ratio_white = 2131231230;
	public static final int phoenix_loading = 2131231231;
	public static final int phoenix_mark_white = 2131231232;
	public static final int phoenix_next_inval = 2131231233;
	public static final int phoenix_next_white = 2131231234;
	public static final int phoenix_photo_camera = 2131231235;
	public static final int phoenix_photo_camera_white = 2131231236;
	public static final int phoenix_photo_image = 2131231237;
	public static final int phoenix_placeholder = 2131231238;
	public static final int phoenix_replay_white = 2131231239;
	public static final int phoenix_rotate_black = 2131231240;
	public static final int phoenix_rotate_white = 2131231241;
	public static final int phoenix_seekbar = 2131231242;
	public static final int phoenix_seekbar_thumb = 2131231243;
	public static final int phoenix_seekbar_thumb_normal = 2131231244;
	public static final int phoenix_seekbar_thumb_pressed = 2131231245;
	public static final int phoenix_selector_check = 2131231246;
	public static final int phoenix_selector_edit_image_brush_mosaic = 2131231247;
	public static final int phoenix_selector_edit_image_crop_tool = 2131231248;
	public static final int phoenix_selector_edit_image_emotion_tool = 2131231249;
	public static final int phoenix_selector_edit_image_mosaic_brush = 2131231250;
	public static final int phoenix_selector_edit_image_mosaic_tool = 2131231251;
	public static final int phoenix_selector_edit_image_mosaic_traditional = 2131231252;
	public static final int phoenix_selector_edit_image_pen_tool = 2131231253;
	public static final int phoenix_selector_edit_image_text_tool = 2131231254;
	public static final int phoenix_selector_edit_image_traditional_mosaic = 2131231255;
	public static final int phoenix_selector_item_background = 2131231256;
	public static final int phoenix_selector_left_bottom = 2131231257;
	public static final int phoenix_selector_right_bottom = 2131231258;
	public static final int phoenix_selector_switch_camera_mode = 2131231259;
	/**
	 * phoenix_selectory_ sorts after every phoenix_selector_ name, because the extra "y" comes
	 * after "_" as text. Its values are 2131231260 and 2131231261.
	 */
	public static final int phoenix_selectory_start_video_record = 2131231260;
	public static final int phoenix_selectory_stop_button_background = 2131231261;
	public static final int phoenix_settings_white = 2131231262;
	public static final int phoenix_shape_alert_dialog = 2131231263;
	public static final int phoenix_shape_blur_finish = 2131231264;
	public static final int phoenix_shape_complete_background = 2131231265;
	public static final int phoenix_shape_editor_complete = 2131231266;
	public static final int phoenix_shape_gif_tag = 2131231267;
	public static final int phoenix_shape_left_true = 2131231268;
	public static final int phoenix_shape_music_shape = 2131231269;
	public static final int phoenix_shape_orange_oval = 2131231270;
	public static final int phoenix_shape_right_false = 2131231271;
	public static final int phoenix_shape_right_true = 2131231272;
	public static final int phoenix_shape_shadow = 2131231273;
	public static final int phoenix_shape_toast_background = 2131231274;
	public static final int phoenix_take_photo_button = 2131231275;
	public static final int phoenix_take_picture = 2131231276;
	public static final int phoenix_tile = 2131231277;
	public static final int phoenix_uncheck = 2131231278;
	/**
	 * phoenix_video_pause is 2131231280. 2131231279 belongs to phoenix_video_icon, declared later,
	 * since "video_i" sorts before "video_p".
	 */
	public static final int phoenix_video_pause = 2131231280;
	public static final int phoenix_video_play = 2131231281;
	public static final int phoenix_video_play_center = 2131231282;
	public static final int phoenix_videocam_white = 2131231283;
	public static final int photo = 2131231285;
	public static final int point = 2131231286;
	public static final int record_shape_point = 2131231287;
	public static final int record_shape_polygon = 2131231288;
	public static final int record_shape_polyline = 2131231289;
	public static final int rotate = 2131231293;
	public static final int roundrect = 2131231294;
	public static final int run_load = 2131231295;
	public static final int search_bar_edit_normal = 2131231297;
	public static final int search_bar_edit_pressed = 2131231298;
	public static final int search_bar_edit_selector = 2131231299;
	public static final int search_bar_icon_normal = 2131231300;
	public static final int select_btn_gray = 2131231301;
	public static final int select_btn_green = 2131231302;
	public static final int selector_pickerview_btn = 2131231308;
	public static final int set_shape_polygon_format = 2131231311;
	public static final int shape_bg = 2131231312;
	public static final int shp_overlayer_icon = 2131231324;
	public static final int split_1 = 2131231326;
	public static final int split_left_1 = 2131231327;
	public static final int split_right_1 = 2131231328;
	public static final int textview_border = 2131231330;
	public static final int tooltip_frame_dark = 2131231331;
	public static final int tooltip_frame_light = 2131231332;
	/**
	 * The track_ values run 2131231333 to 2131231337: three track_draw_ names here, plus track_end
	 * and track_start declared later. The prefix "track_d" sorts before "track_e" and "track_s".
	 */
	public static final int track_draw_end = 2131231333;
	public static final int track_draw_start = 2131231334;
	public static final int track_draw_stop = 2131231335;
	/**
	 * upgrade is 2131231338. upload, declared at the end, takes 2131231339, and 2131231340 has no
	 * field before version_newer at 2131231341.
	 */
	public static final int upgrade = 2131231338;
	public static final int version_newer = 2131231341;
	public static final int wms_overlayer_icon = 2131231343;
	/**
	 * The declaration order changes from here on. Values are no longer ascending down the file,
	 * but each still fits the text-order position of its name in the first run. Java gives these
	 * fields no meaning by their position, so reordering the declarations changes no value.
	 */
	public static final int attendance_sign_on_line = 2131230845;
	public static final int attendance_sign_off_line = 2131230843;
	public static final int attendance_sign_error = 2131230839;
	public static final int attendance_sign_photo = 2131230846;
	public static final int attendance_sign_yes = 2131230849;
	public static final int attendance_sign_warn = 2131230848;
	public static final int attendance_sign_ok = 2131230844;
	public static final int attendance_sign_no = 2131230842;
	/**
	 * border_red (2131230867) is declared before border_green (2131230865), but their values still
	 * put green before red, which matches text order.
	 */
	public static final int border_red = 2131230867;
	public static final int border_green = 2131230865;
	public static final int conference_icon = 2131230894;
	public static final int delete = 2131230898;
	public static final int emotionstore_progresscancelbtn = 2131230909;
	public static final int main_map_poi = 2131231050;

	/**
	 * Line spacing has no effect on values. main_menu_notices, at 2131231057, lies between
	 * main_menu_mapper (2131231056) and main_menu_poi (2131231058).
	 */
	public static final int main_menu_notices = 2131231057;
	public static final int map_area_pause_disabled = 2131231061;
	/**
	 * map_area_pause is 2131231060, one below map_area_pause_disabled (2131231061) on the line
	 * above. The shorter name sorts first even though it is declared second.
	 */
	public static final int map_area_pause = 2131231060;
	public static final int map_area_start = 2131231062;
	public static final int map_area_stop = 2131231063;
	public static final int map_cache = 2131231064;
	public static final int map_layers_manager = 2131231065;
	public static final int map_my_patrol = 2131231067;
	public static final int map_my_region = 2131231068;
	public static final int map_my_track_back_run = 2131231069;
	/**
	 * mbn_mapper_direction (2131231076) lies inside the 2131231074 to 2131231086 span, between
	 * mbn_layer_manager and mbn_shape_point. Its neighbours 2131231075 and 2131231077 have no
	 * field.
	 */
	public static final int mbn_mapper_direction = 2131231076;
	public static final int menu_alarm_nearby = 2131231091;
	public static final int partner_patrol_ranger_close = 2131231125;
	public static final int partner_patrol_ranger_logined = 2131231126;
	public static final int partner_patrol_ranger_open = 2131231128;
	public static final int partner_patrol_ranger_unlogin = 2131231129;
	/**
	 * The patrol_alarm_ values 2131231130 to 2131231134 follow text order: after_deal,
	 * before_deal, in_deal, map_overlay, menu. So the suffix text, not any processing sequence,
	 * sets their order.
	 */
	public static final int patrol_alarm_after_deal = 2131231130;
	public static final int patrol_alarm_before_deal = 2131231131;
	public static final int patrol_alarm_in_deal = 2131231132;
	public static final int patrol_alarm_map_overlay = 2131231133;
	public static final int patrol_alarm_menu = 2131231134;
	public static final int patrol_check_point_close = 2131231135;
	public static final int patrol_check_point_open = 2131231136;
	public static final int patrol_check_point_record = 2131231137;
	public static final int patrol_over = 2131231140;
	public static final int patrol_poi_map_overlay = 2131231141;
	public static final int patrol_resource_map_overlay = 2131231142;
	/**
	 * phoenix_video_icon takes 2131231279, the one gap in the phoenix_ range. The range keeps its
	 * text order from phoenix_uncheck (2131231278) to phoenix_video_pause (2131231280).
	 */
	public static final int phoenix_video_icon = 2131231279;
	public static final int track_end = 2131231336;
	public static final int track_start = 2131231337;
	/**
	 * upload is 2131231339, the highest value in this run. It sits between upgrade (2131231338)
	 * and version_newer (2131231341), because "upg" sorts before "upl".
	 */
	public static final int upload = 2131231339;
}
