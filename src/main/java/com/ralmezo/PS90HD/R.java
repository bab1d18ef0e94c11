package com.ralmezo.PS90HD;

/** Automatically generated file. DO NOT MODIFY
 * 
 */
public final class R {
    public static final class attr {
	}
    public static final class string {
        public static final int hexedit_name=0x7f060013;
        public static final int check_internet=0x7f060007;
        public static final int no_permission_down=0x7f06001b;
        public static final int app_name=0x7f06002d;
        public static final int returntoupper=0x7f060023;
        public static final int upload_file_success=0x7f060029;
        public static final int next=0x7f06001a;
        public static final int userdir=0x7f06002b;
        public static final int jump=0x7f060014;
        public static final int jump_prompt=0x7f060015;
        public static final int cancel=0x7f060006;
        public static final int confirm=0x7f060008;
        public static final int delete=0x7f060009;
        public static final int format_err=0x7f060012;
        public static final int exceed_size=0x7f06000d;
        public static final int filemanager=0x7f060010;
        public static final int upload_oss_success=0x7f06002a;
        public static final int down_file_success=0x7f06000c;
        public static final int loading=0x7f060016;
        public static final int filestate=0x7f060011;
        public static final int disk_full=0x7f06000b;
        public static final int automatic_upload_success=0x7f060000;
        public static final int file_content_null=0x7f06000e;
        public static final int nomessage=0x7f06001d;
        public static final int save=0x7f060024;
        public static final int receivepushmsg=0x7f060021;
        public static final int receivetextmsg=0x7f060022;
        public static final int selectall=0x7f060028;
        public static final int usetime=0x7f06002c;
        public static final int provider_name=0x7f06002e;
        public static final int not_save=0x7f06001f;
        public static final int not_found=0x7f06001e;
        public static final int no_premission_action=0x7f06001c;
        public static final int memory=0x7f060017;
        public static final int sdcard=0x7f060025;
        public static final int btn_cancel=0x7f060002;
        public static final int previous=0x7f060020;
        public static final int automatic_uploading=0x7f060001;
        public static final int message=0x7f060018;
        public static final int file_not_exist=0x7f06000f;
        public static final int messagedetail=0x7f060019;
        public static final int btn_edit=0x7f060005;
        public static final int btn_copy=0x7f060003;
        public static final int dialog_title=0x7f06000a;
        public static final int btn_delete=0x7f060004;
        public static final int search=0x7f060026;
        public static final int search_prompt=0x7f060027;
    }
    public static final class style {
        public static final int file_management_anim_style=0x7f090003;
public static final int MyDialog=0x7f090002;
        public static final int Dialog = 0x7f090001;
        public static final int hex_edit_text_size=0x7f090004;
        public static final int CollectionListViewCheckBox=0x7f090000;
        public static final int hex_list_footer_btn_style = 0x7f090005;
        
    }
    public static final class anim {
        public static final int popshow_anim=0x7f040001;
        public static final int progress_dialog=0x7f040002;
        public static final int pophidden_anim=0x7f040000;
    }
    public static final class layout {
        public static final int layout_alert_dialog=0x7f03000b;
        public static final int fragment_copyfile_choose=0x7f030008;
        public static final int hex_edit_item=0x7f030009;
        public static final int item_dir_list=0x7f03000a;
        public static final int layout_progress=0x7f03000c;
        public static final int activity_ecumanagement=0x7f030000;
        public static final int content_hex_edit=0x7f030004;
        public static final int notice_listview_item=0x7f03000f;
        public static final int view_progress_dialog=0x7f030010;
        public static final int file_management=0x7f030007;
        public static final int custom_dialog=0x7f030005;
        public static final int activity_filemanager=0x7f030001;
        public static final int notice=0x7f03000d;
        public static final int file_list_item=0x7f030006;
        public static final int notice_detail_activity=0x7f03000e;
        public static final int activity_hex_edit=0x7f030002;
        public static final int alert_dialog=0x7f030003;
    }
    public static final class drawable {
        public static final int service_list_selector=0x7f020016;
        public static final int collection_checkbox_selector=0x7f02000a;
        public static final int collection_checkbox_pressed=0x7f020009;
        public static final int icon=0x7f02000e;
        public static final int user_logout_select_bg=0x7f02001d;
        public static final int waitting=0x7f020020;
        public static final int dirs=0x7f02000c;
        public static final int btn_keyboard_key=0x7f020005;
        public static final int normal_key_bg=0x7f020010;
        public static final int notification=0x7f020012;
        public static final int notification_disable=0x7f020013;
        public static final int progressbar=0x7f020014;
        public static final int snapshot=0x7f020018;
        public static final int bg_notice_unread=0x7f020004;
        public static final int normal_key_hl_bg=0x7f020011;
        public static final int button_checked_hui_bg=0x7f020006;
        public static final int video=0x7f02001e;
        public static final int template_image_selector=0x7f02001b;
        public static final int shape_dialog_bg=0x7f020017;
        public static final int bg_file=0x7f020001;
        public static final int memory=0x7f02000f;
        public static final int bg_folder=0x7f020002;
        public static final int bg_notice_read=0x7f020003;
        public static final int collection_checkbox_normal=0x7f020008;
        public static final int collection_button_selector=0x7f020007;
        public static final int free_dialog_bg=0x7f02000d;
        public static final int back=0x7f020000;
        public static final int sdcard=0x7f020015;
        public static final int split_line=0x7f02001a;
        public static final int title_back_icon2=0x7f02001c;
        public static final int webdetail_button_selector=0x7f020021;
        public static final int video_disable=0x7f02001f;
        public static final int snapshot_disable=0x7f020019;
        public static final int collection_edit_icon=0x7f02000b;
    }
    public static final class id {
        public static final int notice_back_imagebutton=0x7f0a0029;
        public static final int message=0x7f0a0023;
        public static final int frame=0x7f0a0009;
        public static final int btn_confirm=0x7f0a0018;
        public static final int top=0x7f0a001a;
        public static final int btn_edit=0x7f0a0007;
        public static final int webview=0x7f0a0005;
        public static final int tv_path=0x7f0a0006;
        public static final int notice_detail_back=0x7f0a0034;
        public static final int notice_listview_item_content_textview=0x7f0a003c;
        public static final int btn_copyfile=0x7f0a001f;
        public static final int ivProgress=0x7f0a003e;
        public static final int ll_listView_footer=0x7f0a000f;
        public static final int ll_file=0x7f0a001e;
        public static final int view=0x7f0a0025;
        public static final int rl_content=0x7f0a0003;
        public static final int btn_cancel=0x7f0a0019;
        public static final int title=0x7f0a0022;
        public static final int tv_title=0x7f0a0002;
        public static final int notice_title=0x7f0a0036;
        public static final int btn_save=0x7f0a0014;
        public static final int et_content=0x7f0a0017;
        public static final int listView=0x7f0a0015;
        public static final int ll_child_title=0x7f0a000a;
        public static final int notice_listview_item_checkbox=0x7f0a003d;
        public static final int yes=0x7f0a0026;
        public static final int keyboard_view=0x7f0a000b;
        public static final int tv_file_detail_item_name=0x7f0a001c;
        public static final int notice_edit_imagebutton=0x7f0a002b;
        public static final int frame_left=0x7f0a0008;
        public static final int pb_load=0x7f0a0027;
        public static final int notice_listview_item_image=0x7f0a0039;
        public static final int rl_title=0x7f0a0000;
        public static final int notice_listview=0x7f0a002e;
        public static final int notice_title_textview=0x7f0a002a;
        public static final int notice_push_operate_layout=0x7f0a002f;
        public static final int notice_listview_item_time_textview=0x7f0a003b;
        public static final int no=0x7f0a0024;
        public static final int notice_cancle_button=0x7f0a002c;
        public static final int tv_message=0x7f0a0016;
        public static final int btn_copysd=0x7f0a0021;
        public static final int tvProgress=0x7f0a003f;
        public static final int notice_push_emptyhint_layout=0x7f0a0032;
        public static final int notice_time=0x7f0a0037;
        public static final int notice_push_content_layout=0x7f0a002d;
        public static final int notice_emptyprompt=0x7f0a0033;
        public static final int tv_load_dialog=0x7f0a0028;
        public static final int notice_push_delete_button=0x7f0a0031;
        public static final int btn_delete=0x7f0a000e;
        public static final int btn_previous=0x7f0a0011;
        public static final int lv_file=0x7f0a001d;
        public static final int btn_next=0x7f0a0012;
        public static final int notice_detail_title=0x7f0a0035;
        public static final int notice_listview_item_title_textview=0x7f0a003a;
        public static final int btn_goto=0x7f0a0013;
        public static final int btn_back=0x7f0a0001;
        public static final int ll_sdcard=0x7f0a0020;
        public static final int notice_push_selectall_button=0x7f0a0030;
        public static final int iv_fold_icon=0x7f0a001b;
        public static final int lv_dir=0x7f0a0004;
        public static final int pop_layout=0x7f0a000c;
        public static final int btn_copy=0x7f0a000d;
        public static final int btn_search=0x7f0a0010;
        public static final int notice_content=0x7f0a0038;
    }
    public static final class xml {
        public static final int device_filter=0x7f050000;
        public static final int qwerty=0x7f050001;
    }
    public static final class dimen {
        public static final int hex_edit_row_height=0x7f080000;
        public static final int key_height=0x7f080001;
    }
    public static final class color {
        public static final int darkgrey=0x7f070000;
        public static final int gray=0x7f070001;
        public static final int lightblack=0x7f070002;
        public static final int service_list_selected_bg=0x7f070003;
        public static final int template_image_selected_bg=0x7f070004;
        public static final int txt_black=0x7f070005;
        public static final int webdetail_button_selected_bg=0x7f070006;
    }
}
