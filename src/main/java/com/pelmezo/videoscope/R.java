package com.pelmezo.videoscope;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int add_camera_bt_pressed=0x7f040008;
        public static final int bg_color=0x7f040002;
        public static final int black=0x7f040000;
        public static final int list_divider_color=0x7f040007;
        public static final int listview_item_pressed=0x7f040009;
        public static final int listview_item_text_color=0x7f04000a;
        public static final int tab_textcolor_nor=0x7f040003;
        public static final int tab_textcolor_pressed=0x7f040004;
        public static final int title_bar_color=0x7f040005;
        public static final int title_bar_icon_pressed=0x7f040006;
        public static final int white=0x7f040001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int gridview_Spacing=0x7f050002;
        public static final int gridview_margin=0x7f050003;
        public static final int status_bar_height=0x7f050005;
        public static final int title_bar_height=0x7f050004;
    }
    public static final class drawable {
        public static final int about_our=0x7f020000;
        public static final int add_camera_bt_selector=0x7f020001;
        public static final int add_icon=0x7f020002;
        public static final int arrow_right=0x7f020003;
        public static final int auto_record_off=0x7f020004;
        public static final int auto_record_on=0x7f020005;
        public static final int auto_record_selector=0x7f020006;
        public static final int back_icon=0x7f020007;
        public static final int button_nor=0x7f020008;
        public static final int button_pressed=0x7f020009;
        public static final int button_selector=0x7f02000a;
        public static final int checkbox_bg_selector=0x7f02000b;
        public static final int checkbox_checked=0x7f02000c;
        public static final int checkbox_nor=0x7f02000d;
        public static final int full_screen_icon=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int ic_menu_camera=0x7f020010;
        public static final int ic_menu_emoticons=0x7f020011;
        public static final int ic_menu_emoticons_selected=0x7f020012;
        public static final int ic_menu_emoticons_selector=0x7f020013;
        public static final int listview_item_selector=0x7f020014;
        public static final int logo=0x7f020015;
        public static final int pic_loading=0x7f020016;
        public static final int rotation_left_icon=0x7f020017;
        public static final int rotation_right_icon=0x7f020018;
        public static final int scale_big_icon=0x7f020019;
        public static final int scale_sm_icon=0x7f02001a;
        public static final int tab_camera_nor=0x7f02001b;
        public static final int tab_camera_pressed=0x7f02001c;
        public static final int tab_camera_selector=0x7f02001d;
        public static final int tab_files_nor=0x7f02001e;
        public static final int tab_files_pressed=0x7f02001f;
        public static final int tab_files_selector=0x7f020020;
        public static final int tab_main_textcolor=0x7f020021;
        public static final int tab_setting_nor=0x7f020022;
        public static final int tab_setting_pressed=0x7f020023;
        public static final int tab_setting_selector=0x7f020024;
        public static final int title_bar_icon_bg_selector=0x7f020025;
        public static final int video_icon=0x7f020026;
        public static final int voice_icon_nor=0x7f020027;
        public static final int voice_icon_select=0x7f020028;
        public static final int voice_icon_selector=0x7f020029;
    }
    public static final class id {
        public static final int MyAlertDialogDivider=0x7f09000b;
        public static final int MyAlertDialogTitle=0x7f09000a;
        public static final int aboutus=0x7f090032;
        public static final int action_settings=0x7f090046;
        public static final int actionbar_title=0x7f09003e;
        public static final int bt_cancel=0x7f090012;
        public static final int bt_confirm=0x7f090011;
        public static final int btn_camera=0x7f090007;
        public static final int btn_files=0x7f090008;
        public static final int btn_setting=0x7f090009;
        public static final int button1=0x7f090036;
        public static final int button2=0x7f090037;
        public static final int camera_list=0x7f090025;
        public static final int checkbox=0x7f09002a;
        public static final int copyright=0x7f090003;
        public static final int copyright_reserved=0x7f090002;
        public static final int decrease=0x7f090031;
        public static final int dialog_camera_connection=0x7f090022;
        public static final int dialog_camera_name=0x7f090021;
        public static final int dialog_wifi_pwd=0x7f090024;
        public static final int dialog_wifi_ssid=0x7f090023;
        public static final int edit_button=0x7f090041;
        public static final int et_camera_connection=0x7f09000d;
        public static final int et_camera_name=0x7f09000c;
        public static final int et_suggest=0x7f09003b;
        public static final int et_wifi_pwd=0x7f09000f;
        public static final int et_wifi_ssid=0x7f09000e;
        public static final int feedback=0x7f090035;
        public static final int file_gridview=0x7f090027;
        public static final int full_screen=0x7f09001b;
        public static final int image_size=0x7f09003a;
        public static final int image_view=0x7f090028;
        public static final int img_detail=0x7f090038;
        public static final int increase=0x7f090030;
        public static final int iv_emoticons=0x7f090020;
        public static final int jpegView=0x7f090013;
        public static final int line_bottom=0x7f090010;
        public static final int loading=0x7f090039;
        public static final int logo=0x7f090000;
        public static final int ly_add=0x7f09003f;
        public static final int ly_back=0x7f090018;
        public static final int ly_camera=0x7f09001e;
        public static final int ly_emoticons=0x7f09001f;
        public static final int ly_operation=0x7f090017;
        public static final int ly_voice=0x7f090040;
        public static final int mainLayout=0x7f090005;
        public static final int main_pager=0x7f090006;
        public static final int menu_delete=0x7f090045;
        public static final int menu_detail=0x7f090043;
        public static final int menu_modify=0x7f090044;
        public static final int pager=0x7f090004;
        public static final int progressBar=0x7f090014;
        public static final int progressBar1=0x7f09002c;
        public static final int record_time=0x7f09002f;
        public static final int record_time_title=0x7f09002e;
        public static final int rl_title=0x7f09003d;
        public static final int rotation_left=0x7f090019;
        public static final int rotation_right=0x7f09001d;
        public static final int scale_big=0x7f09001a;
        public static final int scale_sm=0x7f09001c;
        public static final int setLanguage=0x7f090034;
        public static final int submit=0x7f09003c;
        public static final int sxname=0x7f090026;
        public static final int textView1=0x7f09002d;
        public static final int time=0x7f090015;
        public static final int time_rec=0x7f090016;
        public static final int tv_length=0x7f09002b;
        public static final int veision_title=0x7f090001;
        public static final int version=0x7f090033;
        public static final int videoView=0x7f090042;
        public static final int video_icon=0x7f090029;
    }
    public static final class layout {
        public static final int about_layout=0x7f030000;
        public static final int ac_image_pager=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_main_start=0x7f030003;
        public static final int add_camera_dialog=0x7f030004;
        public static final int camera_activity_layout=0x7f030005;
        public static final int camera_detail_dialog=0x7f030006;
        public static final int camera_layout=0x7f030007;
        public static final int camera_list_item=0x7f030008;
        public static final int files_activity_layout=0x7f030009;
        public static final int gridview_item=0x7f03000a;
        public static final int loading_dlg=0x7f03000b;
        public static final int setting_layout=0x7f03000c;
        public static final int share_dlg=0x7f03000d;
        public static final int show_bit_image_item=0x7f03000e;
        public static final int suggest=0x7f03000f;
        public static final int test=0x7f030010;
        public static final int title_bar=0x7f030011;
        public static final int video_player=0x7f030012;
    }
    public static final class menu {
        public static final int camera=0x7f080000;
        public static final int main=0x7f080001;
    }
    public static final class string {
        public static final int about_us=0x7f06001f;
        public static final int action_settings=0x7f060001;
        public static final int add_camera=0x7f06000a;
        public static final int app_name=0x7f060000;
        public static final int auto_record_audio=0x7f06001c;
        public static final int camera=0x7f060003;
        public static final int camera_connection=0x7f06000d;
        public static final int camera_connection1=0x7f060011;
        public static final int camera_connection_empty=0x7f060015;
        public static final int camera_detail=0x7f06000b;
        public static final int camera_name=0x7f06000c;
        public static final int camera_name1=0x7f060010;
        public static final int camera_name_empty=0x7f060014;
        public static final int camera_name_valid=0x7f060016;
        public static final int cancel=0x7f060008;
        public static final int choseLanguage=0x7f06002b;
        public static final int confirm=0x7f060007;
        public static final int connection_filed=0x7f060028;
        public static final int content_not_empty=0x7f06002e;
        public static final int delete=0x7f060019;
        public static final int detail=0x7f060018;
        public static final int edit=0x7f060009;
        public static final int feedback=0x7f060029;
        public static final int file_not_exist=0x7f060022;
        public static final int files=0x7f060004;
        public static final int hello_world=0x7f060002;
        public static final int input_content=0x7f06002d;
        public static final int language=0x7f06002a;
        public static final int modify=0x7f06001a;
        public static final int network_not_connected=0x7f060027;
        public static final int ok=0x7f06001b;
        public static final int record_time=0x7f06001d;
        public static final int record_time_unit=0x7f06001e;
        public static final int save_failed=0x7f060025;
        public static final int save_success=0x7f060023;
        public static final int sdcard_not_exist=0x7f060017;
        public static final int setting=0x7f060005;
        public static final int submit=0x7f06002c;
        public static final int submit_failed=0x7f060026;
        public static final int submit_success=0x7f060024;
        public static final int version=0x7f060020;
        public static final int video_play=0x7f060021;
        public static final int whether_logout=0x7f060006;
        public static final int wifi_pwd=0x7f06000f;
        public static final int wifi_pwd1=0x7f060013;
        public static final int wifi_ssid=0x7f06000e;
        public static final int wifi_ssid1=0x7f060012;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
