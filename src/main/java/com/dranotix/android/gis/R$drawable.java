/*
 * Holds integer identifiers for drawable resources, one public static final int per name, for
 * other code to pass wherever a drawable ID is expected. Most fields are initialized inline with
 * literals, which makes them compile-time constants that the compiler copies into each class that
 * reads them. A second group is declared blank and assigned in the static initializer at the end,
 * so those values are read from this class at run time, after its initializer has run. Every value
 * shares the upper bits 0x7f08.
 */
package com.dranotix.android.gis;

/**
 * 资源文件ID与资源文件名称映射类
 */
 public final class R$drawable {
		/**
		 * An inline literal makes this a constant expression. A class that reads this field gets
		 * 0x7f080006 written into its own bytecode at compile time, so changing the number here
		 * has no effect on that class until it is recompiled too. Fields like this one can also
		 * serve as switch case labels.
		 */
		public static final int abc_ab_share_pack_mtrl_alpha=0x7f080006;
		public static final int abc_action_bar_item_background_material=0x7f080007;
		public static final int abc_btn_borderless_material=0x7f080008;
		public static final int abc_btn_check_material=0x7f080009;
		public static final int abc_btn_check_to_on_mtrl_000=0x7f08000a;
		public static final int abc_btn_check_to_on_mtrl_015=0x7f08000b;
		public static final int abc_btn_colored_material=0x7f08000c;
		public static final int abc_btn_default_mtrl_shape=0x7f08000d;
		public static final int abc_btn_radio_material=0x7f08000e;
		public static final int abc_btn_radio_to_on_mtrl_000=0x7f08000f;
		public static final int abc_btn_radio_to_on_mtrl_015=0x7f080010;
		public static final int abc_btn_switch_to_on_mtrl_00001=0x7f080011;
		public static final int abc_btn_switch_to_on_mtrl_00012=0x7f080012;
		public static final int abc_cab_background_internal_bg=0x7f080013;
		public static final int abc_cab_background_top_material=0x7f080014;
		public static final int abc_cab_background_top_mtrl_alpha=0x7f080015;
		public static final int abc_control_background_material=0x7f080016;
		public static final int abc_dialog_material_background=0x7f080017;
		public static final int abc_edit_text_material=0x7f080018;
		/**
		 * The values jump from 0x7f080018 to 0x7f08001b here. 0x7f080019 and 0x7f08001a belong to
		 * abc_ic_ab_back_material and abc_ic_arrow_drop_right_black_24dp further down, so
		 * declaration order does not follow numeric order.
		 */
		public static final int abc_ic_clear_material=0x7f08001b;
		public static final int abc_ic_go_search_api_material=0x7f08001d;
		public static final int abc_ic_menu_copy_mtrl_am_alpha=0x7f08001e;
		public static final int abc_ic_menu_cut_mtrl_alpha=0x7f08001f;
		public static final int abc_ic_menu_overflow_material=0x7f080020;
		public static final int abc_ic_menu_paste_mtrl_am_alpha=0x7f080021;
		public static final int abc_ic_menu_selectall_mtrl_alpha=0x7f080022;
		public static final int abc_ic_menu_share_mtrl_alpha=0x7f080023;
		public static final int abc_ic_search_api_material=0x7f080024;
		/**
		 * Likewise, 0x7f080025 through 0x7f08002a, skipped between the previous field and this
		 * one, belong to the abc_ic_star fields declared near the end.
		 */
		public static final int abc_ic_voice_search_api_material=0x7f08002b;
		public static final int abc_item_background_holo_dark=0x7f08002c;
		public static final int abc_item_background_holo_light=0x7f08002d;
		public static final int abc_list_divider_material=0x7f08002e;
		public static final int abc_list_divider_mtrl_alpha=0x7f08002f;
		public static final int abc_list_focused_holo=0x7f080030;
		public static final int abc_list_longpressed_holo=0x7f080031;
		public static final int abc_list_pressed_holo_dark=0x7f080032;
		public static final int abc_list_pressed_holo_light=0x7f080033;
		public static final int abc_list_selector_background_transition_holo_dark=0x7f080034;
		public static final int abc_list_selector_background_transition_holo_light=0x7f080035;
		public static final int abc_list_selector_disabled_holo_dark=0x7f080036;
		public static final int abc_list_selector_disabled_holo_light=0x7f080037;
		public static final int abc_list_selector_holo_dark=0x7f080038;
		public static final int abc_list_selector_holo_light=0x7f080039;
		public static final int abc_menu_hardkey_panel_mtrl_mult=0x7f08003a;
		public static final int abc_popup_background_mtrl_mult=0x7f08003b;
		public static final int abc_ratingbar_indicator_material=0x7f08003c;
		public static final int abc_ratingbar_material=0x7f08003d;
		public static final int abc_ratingbar_small_material=0x7f08003e;
		public static final int abc_scrubber_control_off_mtrl_alpha=0x7f08003f;
		public static final int abc_scrubber_control_to_pressed_mtrl_000=0x7f080040;
		public static final int abc_scrubber_control_to_pressed_mtrl_005=0x7f080041;
		public static final int abc_scrubber_primary_mtrl_alpha=0x7f080042;
		public static final int abc_scrubber_track_mtrl_alpha=0x7f080043;
		public static final int abc_seekbar_thumb_material=0x7f080044;
		public static final int abc_seekbar_tick_mark_material=0x7f080045;
		public static final int abc_seekbar_track_material=0x7f080046;
		public static final int abc_spinner_mtrl_am_alpha=0x7f080047;
		public static final int abc_spinner_textfield_background_material=0x7f080048;
		public static final int abc_switch_thumb_material=0x7f080049;
		public static final int abc_switch_track_mtrl_alpha=0x7f08004a;
		public static final int abc_tab_indicator_material=0x7f08004b;
		public static final int abc_tab_indicator_mtrl_alpha=0x7f08004c;
		public static final int abc_text_cursor_material=0x7f08004d;
		public static final int abc_text_select_handle_left_mtrl_dark=0x7f08004e;
		public static final int abc_text_select_handle_left_mtrl_light=0x7f08004f;
		public static final int abc_text_select_handle_middle_mtrl_dark=0x7f080050;
		public static final int abc_text_select_handle_middle_mtrl_light=0x7f080051;
		public static final int abc_text_select_handle_right_mtrl_dark=0x7f080052;
		public static final int abc_text_select_handle_right_mtrl_light=0x7f080053;
		public static final int abc_textfield_activated_mtrl_alpha=0x7f080054;
		public static final int abc_textfield_default_mtrl_alpha=0x7f080055;
		public static final int abc_textfield_search_activated_mtrl_alpha=0x7f080056;
		public static final int abc_textfield_search_default_mtrl_alpha=0x7f080057;
		public static final int abc_textfield_search_material=0x7f080058;
		public static final int abc_vector_test=0x7f080059;
		public static final int avd_hide_password=0x7f080085;
		public static final int avd_show_password=0x7f080086;
		/**
		 * This 0x7f08008c and base_overlayer_icon's 0x7f08008d in the static block are adjacent
		 * values, even though the two fields are initialized in different ways.
		 */
		public static final int base_input_green=0x7f08008c;

		/**
		 * This is a blank final with no value at its declaration. Java's definite-assignment rule
		 * therefore requires the static block below to assign it exactly once, or the class fails
		 * to compile. Because it is not a constant expression, it cannot be a switch case label,
		 * and readers get its value at run time.
		 */
		public static final int base_overlayer_icon;

		public static final int camera_del=0x7f0800a6;
		public static final int camera_icon=0x7f0800a7;
		public static final int camera_switch_icon=0x7f0800a8;
		public static final int collect_point=0x7f0800ad;
		public static final int design_bottom_navigation_item_background=0x7f0800b3;
		public static final int design_fab_background=0x7f0800b4;
		public static final int design_ic_visibility=0x7f0800b5;
		public static final int design_ic_visibility_off=0x7f0800b6;
		public static final int design_password_eye=0x7f0800b7;
		public static final int design_snackbar_background=0x7f0800b8;
		/**
		 * Both file_explorer fields are blank finals, assigned 0x7f08012a and 0x7f08012b in the
		 * static block.
		 */
		public static final int file_explorer_directory;
		public static final int file_explorer_point;
		public static final int ic_launcher=0x7f080137;
		public static final int mbn_add_shp=0x7f08015f;
		public static final int mbn_border=0x7f080160;
		public static final int mbn_style_point=0x7f080171;
		public static final int mtrl_snackbar_background=0x7f080175;
		public static final int mtrl_tabs_default_indicator=0x7f080176;
		public static final int navigation_empty_icon=0x7f080177;
		public static final int notification_action_background=0x7f08017a;
		public static final int notification_bg=0x7f08017b;
		public static final int notification_bg_low=0x7f08017c;
		public static final int notification_bg_low_normal=0x7f08017d;
		public static final int notification_bg_low_pressed=0x7f08017e;
		public static final int notification_bg_normal=0x7f08017f;
		public static final int notification_bg_normal_pressed=0x7f080180;
		public static final int notification_icon_background=0x7f080181;
		public static final int notification_template_icon_bg=0x7f080182;
		public static final int notification_template_icon_low_bg=0x7f080183;
		public static final int notification_tile_bg=0x7f080184;
		public static final int notify_panel_notification_icon_bg=0x7f080185;
		public static final int point=0x7f080236;
		public static final int rotate=0x7f08023d;
		public static final int roundrect=0x7f08023e;
		public static final int split_1=0x7f08025e;
		public static final int split_left_1=0x7f08025f;
		public static final int split_right_1=0x7f080260;
		public static final int tooltip_frame_dark=0x7f080263;
		public static final int tooltip_frame_light=0x7f080264;

		/**
		 * can_see, item_delete, item_set and no_see are blank finals set in the static block.
		 * Removing an assignment there is a compile error, and so is adding a second one.
		 */
		public static final int can_see;

		public static final int item_delete;

		public static final int item_set;

		public static final int no_see;

		/**
		 * The two record icon fields get consecutive values, 0x7f08013e and 0x7f08013f, in the
		 * static block.
		 */
		public static final int icon_record;

		public static final int icon_recording;

		/**
		 * These four blank finals are likewise assigned only in the static block, with values from
		 * 0x7f08015e to 0x7f08024f.
		 */
		public static final int map_overlay_shape_point;
		public static final int mbn_layer_manager;
		public static final int run_load;
		public static final int set_shape_polygon_format;
		/**
		 * shp图层图标
		 */
		public static final int shp_overlayer_icon;

		/**
		 * WMS图层图标
		 */
		public static final int wms_overlayer_icon;
		/**
		 * record_shape_point, record_shape_polygon and record_shape_polyline are blank finals,
		 * numbered 0x7f080237 to 0x7f080239 in the static block.
		 */
		public static final int record_shape_point;
		public static final int record_shape_polygon;
		public static final int record_shape_polyline;
		/**
		 * Inline constants resume here, interleaved with blank finals. Whether a field is inlined
		 * depends only on whether it has an initializer in its declaration, not on where it sits
		 * in the class.
		 */
		public static final int ic_mtrl_chip_checked_black=0x7f080139;
		public static final int ic_mtrl_chip_checked_circle=0x7f08013a;
		public static final int ic_mtrl_chip_close_circle=0x7f08013b;
		/**
		 * These are blank finals, assigned 0x7f08016e to 0x7f080170 in the static block.
		 */
		public static final int mbn_shape_point;
		public static final int mbn_shape_polygon;
		public static final int mbn_shape_polyline;
		/**
		 * Apart from version_newer, the app_action_bar, app_dialog and app_title_bar fields span
		 * 0x7f08005d to 0x7f080071 but are listed out of numeric order. Declaration order has no
		 * effect; only each field's literal does.
		 */
		public static final int app_action_bar_positive_normal=0x7f080064;
		public static final int app_action_bar_negative_normal=0x7f08005e;
		public static final int app_action_bar_positive_pressed=0x7f080065;
		public static final int app_action_bar_negative_pressed=0x7f08005f;
		public static final int app_action_bar_positive=0x7f080063;
		public static final int app_action_bar_negative=0x7f08005d;
		public static final int app_action_bar_neutral=0x7f080060;
		public static final int app_dialog_action_bar_background=0x7f080066;
		public static final int app_dialog_background=0x7f080067;
		public static final int app_dialog_cancel=0x7f080068;
		public static final int app_dialog_ok=0x7f08006b;
		public static final int app_dialog_ok_normal=0x7f08006c;
		public static final int app_dialog_cancel_normal=0x7f080069;
		public static final int app_action_bar_neutral_normal=0x7f080061;
		public static final int app_title_bar_back=0x7f08006f;
		public static final int app_title_bar_back_normal=0x7f080070;
		public static final int app_action_bar_neutral_pressed=0x7f080062;
		public static final int app_title_bar_back_pressed=0x7f080071;
		public static final int app_dialog_cancel_pressed=0x7f08006a;
		public static final int version_newer=0x7f08026d;
		public static final int app_dialog_ok_pressed=0x7f08006d;
		public static final int app_title_bar=0x7f08006e;
		/**
		 * The star icons run in descending order, from 0x7f08002a down to 0x7f080025, filling the
		 * gap left before abc_ic_voice_search_api_material.
		 */
		public static final int abc_ic_star_half_black_48dp=0x7f08002a;
		public static final int abc_ic_star_half_black_36dp=0x7f080029;
		public static final int abc_ic_star_half_black_16dp=0x7f080028;
		public static final int abc_ic_star_black_48dp=0x7f080027;
		public static final int abc_ic_star_black_36dp=0x7f080026;
		public static final int abc_ic_star_black_16dp=0x7f080025;
		public static final int abc_ic_commit_search_api_mtrl_alpha=0x7f08001c;
		public static final int abc_ic_ab_back_material=0x7f080019;
		public static final int abc_ic_arrow_drop_right_black_24dp=0x7f08001a;

		public static final int main_menu_poies=0x7f080153;
		public static final int patrol_alarm_menu=0x7f08019e;
		public static final int patrol_media_grid_view_item_delete_t=0x7f0801a3;
		public static final int patrol_media_grid_view_item_delete=0x7f0801a2;
		public static final int map_layers_manager_close=0x7f08015a;

		// 以下ID在静态块中赋值，不作为编译期常量内联
		static {
			// These assignments run once, when the class is first initialized, for example on the
			// first read of a field assigned here. Reading one of the inline constants does not
			// trigger initialization, because its value was already copied into the reader. Each
			// blank final declared above must appear in this block exactly once.
			base_overlayer_icon = 0x7f08008d;
			can_see = 0x7f0800a9;
			file_explorer_directory = 0x7f08012a;
			file_explorer_point = 0x7f08012b;
			icon_record = 0x7f08013e;
			icon_recording = 0x7f08013f;
			item_delete = 0x7f080145;
			item_set = 0x7f080146;
			map_overlay_shape_point = 0x7f08015e;
			mbn_layer_manager = 0x7f080162;
			mbn_shape_point = 0x7f08016e;
			mbn_shape_polygon = 0x7f08016f;
			mbn_shape_polyline = 0x7f080170;
			no_see = 0x7f080178;
			record_shape_point = 0x7f080237;
			record_shape_polygon = 0x7f080238;
			record_shape_polyline = 0x7f080239;
			run_load = 0x7f08023f;
			set_shape_polygon_format = 0x7f08024f;
			shp_overlayer_icon = 0x7f08025c;
			// wms_overlayer_icon is the last assignment. Any new blank final declared above needs
			// its own line in this block, or compilation fails.
			wms_overlayer_icon = 0x7f08026f;
		}
 }
