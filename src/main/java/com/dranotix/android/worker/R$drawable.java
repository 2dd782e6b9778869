/*
 * Maps a few hundred names to fixed int values, held as static final fields of one class that
 * keeps no instance state. Most fields are constant variables with literal initializers, so the
 * compiler copies their values into every class that reads them. Eleven are blank finals given
 * their values in the static block at the end. Across all fields, values rise as the names rise in
 * character-by-character string order, with gaps, so no two fields share a value. Nothing is
 * computed, and no value changes after class initialization.
 */
package com.dranotix.android.worker;

/**
 * Declared final and at top level, so it cannot be subclassed, and source code names it R$drawable
 * with the dollar sign, not as a nested member of another class. Every member is static, so
 * callers use the class name and never need an instance.
 */
public final class R$drawable {
    /**
     * First of eleven blank finals. With no initializer here, the language requires the static
     * block to assign each one exactly once, and a missing or repeated assignment fails
     * compilation. Because they are not constant expressions, none of the eleven can be a switch
     * case label or an annotation value, unlike the literal-initialized fields.
     */
    public static final int ic_menu_work_daily_report;
    public static final int ic_add_media;
    public static final int shared_menu;
    public static final int work_worlds_menu;
    public static final int work_world_new;

    /**
     * Empty constructor. Any instance it creates carries no data, because every field belongs to
     * the class itself.
     */
    public R$drawable(){
    }

    /**
     * Each field with a literal initializer is a constant variable. Its number is compiled into
     * any class that reads it, so changing a value here leaves already-compiled callers with the
     * old number until they are compiled again. In this run, values step by one in name order,
     * from 2131230726 here to abc_vector_test=2131230809: 83 lines apart and 83 apart in value.
     */
    public static final int abc_ab_share_pack_mtrl_alpha=2131230726;
    public static final int abc_action_bar_item_background_material=2131230727;
    public static final int abc_btn_borderless_material=2131230728;
    public static final int abc_btn_check_material=2131230729;
    public static final int abc_btn_check_to_on_mtrl_000=2131230730;
    public static final int abc_btn_check_to_on_mtrl_015=2131230731;
    public static final int abc_btn_colored_material=2131230732;
    public static final int abc_btn_default_mtrl_shape=2131230733;
    public static final int abc_btn_radio_material=2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000=2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015=2131230736;
    public static final int abc_btn_switch_to_on_mtrl_00001=2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012=2131230738;
    public static final int abc_cab_background_internal_bg=2131230739;
    public static final int abc_cab_background_top_material=2131230740;
    public static final int abc_cab_background_top_mtrl_alpha=2131230741;
    public static final int abc_control_background_material=2131230742;
    public static final int abc_dialog_material_background=2131230743;
    public static final int abc_edit_text_material=2131230744;
    public static final int abc_ic_ab_back_material=2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp=2131230746;
    public static final int abc_ic_clear_material=2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha=2131230748;
    public static final int abc_ic_go_search_api_material=2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha=2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha=2131230751;
    public static final int abc_ic_menu_overflow_material=2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha=2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha=2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha=2131230755;
    public static final int abc_ic_search_api_material=2131230756;
    public static final int abc_ic_star_black_16dp=2131230757;
    public static final int abc_ic_star_black_36dp=2131230758;
    public static final int abc_ic_star_black_48dp=2131230759;
    public static final int abc_ic_star_half_black_16dp=2131230760;
    public static final int abc_ic_star_half_black_36dp=2131230761;
    public static final int abc_ic_star_half_black_48dp=2131230762;
    public static final int abc_ic_voice_search_api_material=2131230763;
    public static final int abc_item_background_holo_dark=2131230764;
    public static final int abc_item_background_holo_light=2131230765;
    public static final int abc_list_divider_material=2131230766;
    public static final int abc_list_divider_mtrl_alpha=2131230767;
    public static final int abc_list_focused_holo=2131230768;
    public static final int abc_list_longpressed_holo=2131230769;
    public static final int abc_list_pressed_holo_dark=2131230770;
    public static final int abc_list_pressed_holo_light=2131230771;
    public static final int abc_list_selector_background_transition_holo_dark=2131230772;
    public static final int abc_list_selector_background_transition_holo_light=2131230773;
    public static final int abc_list_selector_disabled_holo_dark=2131230774;
    public static final int abc_list_selector_disabled_holo_light=2131230775;
    public static final int abc_list_selector_holo_dark=2131230776;
    public static final int abc_list_selector_holo_light=2131230777;
    public static final int abc_menu_hardkey_panel_mtrl_mult=2131230778;
    public static final int abc_popup_background_mtrl_mult=2131230779;
    public static final int abc_ratingbar_indicator_material=2131230780;
    public static final int abc_ratingbar_material=2131230781;
    public static final int abc_ratingbar_small_material=2131230782;
    public static final int abc_scrubber_control_off_mtrl_alpha=2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_000=2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_005=2131230785;
    public static final int abc_scrubber_primary_mtrl_alpha=2131230786;
    public static final int abc_scrubber_track_mtrl_alpha=2131230787;
    public static final int abc_seekbar_thumb_material=2131230788;
    public static final int abc_seekbar_tick_mark_material=2131230789;
    public static final int abc_seekbar_track_material=2131230790;
    public static final int abc_spinner_mtrl_am_alpha=2131230791;
    public static final int abc_spinner_textfield_background_material=2131230792;
    public static final int abc_switch_thumb_material=2131230793;
    public static final int abc_switch_track_mtrl_alpha=2131230794;
    public static final int abc_tab_indicator_material=2131230795;
    public static final int abc_tab_indicator_mtrl_alpha=2131230796;
    public static final int abc_text_cursor_material=2131230797;
    public static final int abc_text_select_handle_left_mtrl_dark=2131230798;
    public static final int abc_text_select_handle_left_mtrl_light=2131230799;
    public static final int abc_text_select_handle_middle_mtrl_dark=2131230800;
    public static final int abc_text_select_handle_middle_mtrl_light=2131230801;
    public static final int abc_text_select_handle_right_mtrl_dark=2131230802;
    public static final int abc_text_select_handle_right_mtrl_light=2131230803;
    public static final int abc_textfield_activated_mtrl_alpha=2131230804;
    public static final int abc_textfield_default_mtrl_alpha=2131230805;
    public static final int abc_textfield_search_activated_mtrl_alpha=2131230806;
    public static final int abc_textfield_search_default_mtrl_alpha=2131230807;
    public static final int abc_textfield_search_material=2131230808;
    public static final int abc_vector_test=2131230809;
    /**
     * The sequence jumps from abc_vector_test=2131230809 to 2131230813. No field uses 2131230810
     * to 2131230812, so values stay unique but are not contiguous across the class.
     */
    public static final int app_action_bar_negative=2131230813;
    public static final int app_action_bar_negative_normal=2131230814;
    public static final int app_action_bar_negative_pressed=2131230815;
    public static final int app_action_bar_neutral=2131230816;
    public static final int app_action_bar_neutral_normal=2131230817;
    public static final int app_action_bar_neutral_pressed=2131230818;
    public static final int app_action_bar_positive=2131230819;
    public static final int app_action_bar_positive_normal=2131230820;
    public static final int app_action_bar_positive_pressed=2131230821;
    public static final int app_dialog_action_bar_background=2131230822;
    public static final int app_dialog_background=2131230823;
    public static final int app_dialog_cancel=2131230824;
    public static final int app_dialog_cancel_normal=2131230825;
    public static final int app_dialog_cancel_pressed=2131230826;
    public static final int app_dialog_ok=2131230827;
    public static final int app_dialog_ok_normal=2131230828;
    public static final int app_dialog_ok_pressed=2131230829;
    public static final int app_title_bar=2131230830;
    public static final int app_title_bar_back=2131230831;
    public static final int app_title_bar_back_normal=2131230832;
    public static final int app_title_bar_back_pressed=2131230833;
    /**
     * Another gap: app_title_bar_back_pressed=2131230833 is followed by 2131230853, so the
     * nineteen values 2131230834 to 2131230852 appear on no field.
     */
    public static final int avd_hide_password=2131230853;
    public static final int avd_show_password=2131230854;
    public static final int base_bg_gray_5=2131230857;
    public static final int base_bg_green_5=2131230858;
    /**
     * From base_bg_green_5=2131230858 to 2131230897 the values skip 38 numbers, the widest gap in
     * this part of the list.
     */
    public static final int delet_zhaopian_1x=2131230897;
    public static final int design_bottom_navigation_item_background=2131230899;
    public static final int design_fab_background=2131230900;
    public static final int design_ic_visibility=2131230901;
    public static final int design_ic_visibility_off=2131230902;
    public static final int design_password_eye=2131230903;
    public static final int design_snackbar_background=2131230904;
    public static final int disk=2131230907;
    /**
     * These names sort by characters, not by the digits they contain, and values follow that sort.
     * A larger number in a name does not mean a larger value: f11=2131230918 sits above
     * f109=2131230917 but below f110=2131230919.
     */
    public static final int f101=2131230912;
    public static final int f104=2131230913;
    public static final int f105=2131230914;
    public static final int f106=2131230915;
    public static final int f108=2131230916;
    public static final int f109=2131230917;
    public static final int f11=2131230918;
    public static final int f110=2131230919;
    public static final int f111=2131230920;
    public static final int f112=2131230921;
    public static final int f113=2131230922;
    public static final int f114=2131230923;
    public static final int f115=2131230924;
    public static final int f116=2131230925;
    public static final int f117=2131230926;
    public static final int f118=2131230927;
    public static final int f119=2131230928;
    public static final int f12=2131230929;
    public static final int f120=2131230930;
    public static final int f121=2131230931;
    public static final int f122=2131230932;
    public static final int f123=2131230933;
    public static final int f124=2131230934;
    public static final int f125=2131230935;
    public static final int f126=2131230936;
    public static final int f127=2131230937;
    public static final int f128=2131230938;
    public static final int f129=2131230939;
    public static final int f13=2131230940;
    public static final int f130=2131230941;
    public static final int f131=2131230942;
    public static final int f132=2131230943;
    public static final int f133=2131230944;
    /**
     * f134=2131230945 and f136=2131230946 are adjacent values though no f135 field exists. A
     * field's value tracks its place in the sorted list, not the digits in its name.
     */
    public static final int f134=2131230945;
    public static final int f136=2131230946;
    public static final int f137=2131230947;
    public static final int f138=2131230948;
    public static final int f139=2131230949;
    public static final int f14=2131230950;
    public static final int f140=2131230951;
    public static final int f141=2131230952;
    public static final int f142=2131230953;
    public static final int f143=2131230954;
    public static final int f144=2131230955;
    public static final int f145=2131230956;
    public static final int f146=2131230957;
    public static final int f147=2131230958;
    public static final int f148=2131230959;
    public static final int f149=2131230960;
    public static final int f15=2131230961;
    public static final int f150=2131230962;
    public static final int f151=2131230963;
    public static final int f152=2131230964;
    public static final int f153=2131230965;
    public static final int f154=2131230966;
    public static final int f155=2131230967;
    public static final int f156=2131230968;
    public static final int f157=2131230969;
    public static final int f158=2131230970;
    public static final int f159=2131230971;
    public static final int f16=2131230972;
    public static final int f160=2131230973;
    public static final int f161=2131230974;
    public static final int f162=2131230975;
    public static final int f163=2131230976;
    public static final int f164=2131230977;
    public static final int f165=2131230978;
    public static final int f166=2131230979;
    public static final int f167=2131230980;
    public static final int f168=2131230981;
    public static final int f169=2131230982;
    public static final int f170=2131230983;
    /**
     * f170=2131230983 is followed by f18=2131230984, again because "f17" sorts before "f18"
     * character by character.
     */
    public static final int f18=2131230984;
    public static final int f19=2131230985;
    public static final int f2=2131230986;
    public static final int f20=2131230987;
    public static final int f21=2131230988;
    public static final int f22=2131230989;
    public static final int f23=2131230990;
    public static final int f24=2131230991;
    public static final int f25=2131230992;
    public static final int f26=2131230993;
    public static final int f27=2131230994;
    public static final int f28=2131230995;
    public static final int f29=2131230996;
    public static final int f3=2131230997;
    public static final int f30=2131230998;
    public static final int f31=2131230999;
    public static final int f32=2131231000;
    public static final int f33=2131231001;
    public static final int f34=2131231002;
    public static final int f35=2131231003;
    public static final int f36=2131231004;
    public static final int f37=2131231005;
    public static final int f38=2131231006;
    public static final int f39=2131231007;
    public static final int f4=2131231008;
    public static final int f41=2131231009;
    public static final int f42=2131231010;
    public static final int f43=2131231011;
    public static final int f46=2131231012;
    public static final int f5=2131231013;
    public static final int f53=2131231014;
    public static final int f61=2131231015;
    public static final int f66=2131231016;
    /**
     * f96=2131231017 ends this run. The next two values, 2131231018 and 2131231019, go to blank
     * finals assigned in the static block, so those fields continue the same ascending sequence.
     */
    public static final int f96=2131231017;

    /**
     * These two get 2131231018 and 2131231019 in the static block, directly after f96=2131231017.
     * They fit the name ordering like every literal field, and differ only in how callers read
     * them.
     */
    public static final int file_explorer_directory;
    public static final int file_explorer_point;

    public static final int ic_drag_to_delete=2131231023;
    public static final int ic_mtrl_chip_checked_black=2131231033;
    public static final int ic_mtrl_chip_checked_circle=2131231034;
    public static final int ic_mtrl_chip_close_circle=2131231035;
    /**
     * A jump from 2131231035 to 2131231071 leaves 35 unused values between this field and
     * ic_mtrl_chip_close_circle.
     */
    public static final int mbn_add_shp=2131231071;
    public static final int mtrl_snackbar_background=2131231093;
    public static final int mtrl_tabs_default_indicator=2131231094;
    public static final int navigation_empty_icon=2131231095;
    /**
     * The run breaks by two here: navigation_empty_icon=2131231095 is followed by 2131231098.
     */
    public static final int notification_action_background=2131231098;
    public static final int notification_bg=2131231099;
    public static final int notification_bg_low=2131231100;
    public static final int notification_bg_low_normal=2131231101;
    public static final int notification_bg_low_pressed=2131231102;
    public static final int notification_bg_normal=2131231103;
    public static final int notification_bg_normal_pressed=2131231104;
    public static final int notification_icon_background=2131231105;
    public static final int notification_template_icon_bg=2131231106;
    public static final int notification_template_icon_low_bg=2131231107;
    public static final int notification_tile_bg=2131231108;
    public static final int notify_panel_notification_icon_bg=2131231109;
    /**
     * 2131231139 follows notify_panel_notification_icon_bg=2131231109, leaving 29 unused values.
     */
    public static final int patrol_media_grid_view_item_delete_t=2131231139;
    /**
     * From here to phoenix_uncheck=2131231278 the values are contiguous: 133 lines apart and 133
     * apart in value.
     */
    public static final int phoenix_alert_cancel=2131231145;
    public static final int phoenix_alert_selected=2131231146;
    public static final int phoenix_arrow_down=2131231147;
    public static final int phoenix_arrow_left=2131231148;
    public static final int phoenix_arrow_up=2131231149;
    public static final int phoenix_audio=2131231150;
    public static final int phoenix_audio_placeholder=2131231151;
    public static final int phoenix_blur_white=2131231152;
    public static final int phoenix_btn_left_false=2131231153;
    public static final int phoenix_buy=2131231154;
    public static final int phoenix_camera=2131231155;
    public static final int phoenix_camera_alt_white=2131231156;
    public static final int phoenix_camera_front_white=2131231157;
    public static final int phoenix_camera_rear_white=2131231158;
    public static final int phoenix_camera_rotate=2131231159;
    public static final int phoenix_camera_tips=2131231160;
    public static final int phoenix_center_play=2131231161;
    public static final int phoenix_check=2131231162;
    public static final int phoenix_circle_frame_background=2131231163;
    public static final int phoenix_circle_frame_background_dark=2131231164;
    public static final int phoenix_clear_white=2131231165;
    public static final int phoenix_content_cut_white=2131231166;
    public static final int phoenix_crop_white=2131231167;
    public static final int phoenix_delete_white=2131231168;
    public static final int phoenix_dialog_background=2131231169;
    public static final int phoenix_done_white=2131231170;
    public static final int phoenix_download_white=2131231171;
    public static final int phoenix_edit_brush_mosaic_btn=2131231172;
    public static final int phoenix_edit_brush_mosaic_btn_select=2131231173;
    public static final int phoenix_edit_cancel_btn=2131231174;
    public static final int phoenix_edit_cancel_btn_select=2131231175;
    public static final int phoenix_edit_confirm_btn=2131231176;
    public static final int phoenix_edit_confirm_btn_select=2131231177;
    public static final int phoenix_edit_crop_btn=2131231178;
    public static final int phoenix_edit_crop_btn_select=2131231179;
    public static final int phoenix_edit_emotion_btn=2131231180;
    public static final int phoenix_edit_emotion_btn_select=2131231181;
    public static final int phoenix_edit_mosaic_tool_btn=2131231182;
    public static final int phoenix_edit_mosaic_tool_btn_select=2131231183;
    public static final int phoenix_edit_pen_tool_btn=2131231184;
    public static final int phoenix_edit_pen_tool_btn_select=2131231185;
    public static final int phoenix_edit_revoke=2131231186;
    public static final int phoenix_edit_rotate_left=2131231187;
    public static final int phoenix_edit_text_tool_btn=2131231188;
    public static final int phoenix_edit_text_tool_btn_select=2131231189;
    public static final int phoenix_edit_traditional_mosaic_btn=2131231190;
    public static final int phoenix_edit_traditional_mosaic_btn_select=2131231191;
    /**
     * The same character ordering holds within one prefix. f0=2131231192, f1=2131231193,
     * f10=2131231194 and f100=2131231195 come before f49=2131231199, although 49 is the smaller
     * number.
     */
    public static final int phoenix_emoji_f0=2131231192;
    public static final int phoenix_emoji_f1=2131231193;
    public static final int phoenix_emoji_f10=2131231194;
    public static final int phoenix_emoji_f100=2131231195;
    public static final int phoenix_emoji_f102=2131231196;
    public static final int phoenix_emoji_f103=2131231197;
    public static final int phoenix_emoji_f107=2131231198;
    public static final int phoenix_emoji_f49=2131231199;
    public static final int phoenix_emoji_f54=2131231200;
    public static final int phoenix_emoji_f55=2131231201;
    public static final int phoenix_emoji_f56=2131231202;
    public static final int phoenix_emoji_f57=2131231203;
    public static final int phoenix_emoji_f59=2131231204;
    public static final int phoenix_emoji_f6=2131231205;
    public static final int phoenix_emoji_f60=2131231206;
    public static final int phoenix_emoji_f63=2131231207;
    public static final int phoenix_emoji_f64=2131231208;
    public static final int phoenix_emoji_f67=2131231209;
    public static final int phoenix_emoji_f69=2131231210;
    public static final int phoenix_emoji_f7=2131231211;
    public static final int phoenix_emoji_f74=2131231212;
    public static final int phoenix_emoji_f75=2131231213;
    public static final int phoenix_emoji_f76=2131231214;
    public static final int phoenix_emoji_f77=2131231215;
    public static final int phoenix_emoji_f78=2131231216;
    public static final int phoenix_emoji_f79=2131231217;
    public static final int phoenix_emoji_f8=2131231218;
    public static final int phoenix_emoji_f85=2131231219;
    public static final int phoenix_emoji_f86=2131231220;
    public static final int phoenix_emoji_f89=2131231221;
    public static final int phoenix_emoji_f9=2131231222;
    public static final int phoenix_emoji_f97=2131231223;
    public static final int phoenix_emoji_f98=2131231224;
    public static final int phoenix_emoji_f99=2131231225;
    public static final int phoenix_flash_auto_white=2131231226;
    public static final int phoenix_flash_off_white=2131231227;
    public static final int phoenix_flash_on_white=2131231228;
    public static final int phoenix_hierarchy_progress=2131231229;
    public static final int phoenix_image_aspect_ratio_white=2131231230;
    public static final int phoenix_loading=2131231231;
    public static final int phoenix_mark_white=2131231232;
    public static final int phoenix_next_inval=2131231233;
    public static final int phoenix_next_white=2131231234;
    public static final int phoenix_photo_camera=2131231235;
    public static final int phoenix_photo_camera_white=2131231236;
    public static final int phoenix_photo_image=2131231237;
    public static final int phoenix_placeholder=2131231238;
    public static final int phoenix_replay_white=2131231239;
    public static final int phoenix_rotate_black=2131231240;
    public static final int phoenix_rotate_white=2131231241;
    public static final int phoenix_seekbar=2131231242;
    public static final int phoenix_seekbar_thumb=2131231243;
    public static final int phoenix_seekbar_thumb_normal=2131231244;
    public static final int phoenix_seekbar_thumb_pressed=2131231245;
    public static final int phoenix_selector_check=2131231246;
    public static final int phoenix_selector_edit_image_brush_mosaic=2131231247;
    public static final int phoenix_selector_edit_image_crop_tool=2131231248;
    public static final int phoenix_selector_edit_image_emotion_tool=2131231249;
    public static final int phoenix_selector_edit_image_mosaic_brush=2131231250;
    public static final int phoenix_selector_edit_image_mosaic_tool=2131231251;
    public static final int phoenix_selector_edit_image_mosaic_traditional=2131231252;
    public static final int phoenix_selector_edit_image_pen_tool=2131231253;
    public static final int phoenix_selector_edit_image_text_tool=2131231254;
    public static final int phoenix_selector_edit_image_traditional_mosaic=2131231255;
    public static final int phoenix_selector_item_background=2131231256;
    public static final int phoenix_selector_left_bottom=2131231257;
    public static final int phoenix_selector_right_bottom=2131231258;
    public static final int phoenix_selector_switch_camera_mode=2131231259;
    public static final int phoenix_selectory_start_video_record=2131231260;
    public static final int phoenix_selectory_stop_button_background=2131231261;
    public static final int phoenix_settings_white=2131231262;
    public static final int phoenix_shape_alert_dialog=2131231263;
    public static final int phoenix_shape_blur_finish=2131231264;
    public static final int phoenix_shape_complete_background=2131231265;
    public static final int phoenix_shape_editor_complete=2131231266;
    public static final int phoenix_shape_gif_tag=2131231267;
    public static final int phoenix_shape_left_true=2131231268;
    public static final int phoenix_shape_music_shape=2131231269;
    public static final int phoenix_shape_orange_oval=2131231270;
    public static final int phoenix_shape_right_false=2131231271;
    public static final int phoenix_shape_right_true=2131231272;
    public static final int phoenix_shape_shadow=2131231273;
    public static final int phoenix_shape_toast_background=2131231274;
    public static final int phoenix_take_photo_button=2131231275;
    public static final int phoenix_take_picture=2131231276;
    public static final int phoenix_tile=2131231277;
    public static final int phoenix_uncheck=2131231278;
    /**
     * Blank final placed mid-list. The static block gives it 2131231279, between
     * phoenix_uncheck=2131231278 and phoenix_video_pause=2131231280, so the sequence has no break
     * at this field even without an initializer.
     */
    public static final int phoenix_video_icon;
    public static final int phoenix_video_pause=2131231280;
    public static final int phoenix_video_play=2131231281;
    public static final int phoenix_video_play_center=2131231282;
    public static final int phoenix_videocam_white=2131231283;
    /**
     * phone and sdcard are also blank finals. phone gets 2131231284, right after
     * phoenix_videocam_white=2131231283, because "phoe" sorts before "phon". sdcard gets
     * 2131231296, ahead of select_btn_gray=2131231301.
     */
    public static final int phone;
    public static final int sdcard;
    public static final int select_btn_gray=2131231301;
    public static final int select_btn_green=2131231302;
    public static final int select_item_file=2131231303;
    public static final int select_radius=2131231304;
    public static final int select_radius_left=2131231305;
    public static final int select_radius_right=2131231306;
    /**
     * 2131231312 and 2131231314 leave 2131231313 unused. The field at 2131231322, shared_menu from
     * the static block, falls after shape_radius_unchecked because "shap" sorts before "shar".
     */
    public static final int shape_bg=2131231312;
    public static final int shape_radius_checked=2131231314;
    public static final int shape_radius_left_checked=2131231315;
    public static final int shape_radius_left_unchecked=2131231316;
    public static final int shape_radius_right_checked=2131231317;
    public static final int shape_radius_right_unchecked=2131231318;
    public static final int shape_radius_unchecked=2131231319;
    public static final int sign_more=2131231325;
    public static final int split_1=2131231326;
    public static final int split_left_1=2131231327;
    public static final int split_right_1=2131231328;
    public static final int tooltip_frame_dark=2131231331;
    public static final int tooltip_frame_light=2131231332;
    public static final int version_newer=2131231341;
    /**
     * The two work_daily fields take 2131231344 and 2131231345. Of the four work_world fields
     * after them, three get their values in the static block and one here, because an underscore
     * sorts before the letter s and puts work_world_new (2131231346) ahead of work_worlds_add
     * (2131231347).
     */
    public static final int work_daily_record=2131231344;
    public static final int work_daily_report_add=2131231345;
    public static final int work_worlds_add=2131231347;
    /**
     * Last blank final, with the highest value in the class. The static block's last assignment
     * gives it 2131231349, right after work_worlds_menu=2131231348.
     */
    public static final int work_worlds_menu_more;

    // Set in the static initializer rather than as compile-time constants, so callers read them at run time.
    static {
        // Each assignment stores an independent literal, so their order does not change the
        // results. They run in ascending value order, from 2131231018 to 2131231349. The block
        // runs once, when the class is initialized. Reading one of these eleven fields triggers
        // that, while reading a literal-initialized field does not, because its number is already
        // in the caller.
        file_explorer_directory=2131231018;
        file_explorer_point=2131231019;
        ic_add_media=2131231021;
        ic_menu_work_daily_report=2131231032;
        // Fills 2131231279, the one value missing between phoenix_uncheck and phoenix_video_pause.
        phoenix_video_icon=2131231279;
        phone=2131231284;
        sdcard=2131231296;
        // Takes 2131231322, between shape_radius_unchecked=2131231319 and sign_more=2131231325, in
        // line with the name ordering.
        shared_menu=2131231322;
        // work_world_new=2131231346 and work_worlds_menu=2131231348 surround the literal
        // work_worlds_add=2131231347, so this block and the literal list share one sequence of
        // values.
        work_world_new=2131231346;
        work_worlds_menu=2131231348;
        work_worlds_menu_more=2131231349;
    }
}
