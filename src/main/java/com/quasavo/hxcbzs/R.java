package com.quasavo.hxcbzs;

public final class R {
    public static final class anim {
        public static final int navigation_pop_in=0x7f040000;
        public static final int navigation_pop_out=0x7f040001;
        public static final int navigation_push_in=0x7f040002;
        public static final int navigation_push_out=0x7f040003;
        public static final int pop_up_down=0x7f040004;
        public static final int present_dismiss_in=0x7f040005;
        public static final int present_dismiss_out=0x7f040006;
        public static final int present_show_in=0x7f040007;
        public static final int present_show_out=0x7f040008;
        public static final int push_down_up=0x7f040009;
        public static final int wait_anim=0x7f04000a;
    }
    public static final class array {
        public static final int finance_item_drawables=0x7f060001;
        public static final int finance_item_texts=0x7f060000;
        public static final int gas_info=0x7f060005;
        public static final int live_item_drawables=0x7f060003;
        public static final int live_item_texts=0x7f060002;
        public static final int nav_images=0x7f060004;
    }
    public static final class attr {
        public static final int keyboard_layout=0x7f010000;
        public static final int keyboard_xml=0x7f010001;
        public static final int safe_kb_layout=0x7f010003;
        public static final int safe_kb_unordered=0x7f010004;
        public static final int unordered=0x7f010002;
    }
    public static final class color {
        public static final int captcha_enable_false_color=0x7f070001;
        public static final int captcha_enable_true_color=0x7f070002;
        public static final int hxcbzx_bg_color=0x7f070000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int ad_01=0x7f020000;
        public static final int ad_02=0x7f020001;
        public static final int ad_03=0x7f020002;
        public static final int alert_view_h=0x7f020003;
        public static final int alert_view_v=0x7f020004;
        public static final int barbutton_login=0x7f020005;
        public static final int barbutton_logout=0x7f020006;
        public static final int barbutton_settings=0x7f020007;
        public static final int captcha_button=0x7f020008;
        public static final int captcha_enable_false=0x7f020056;
        public static final int captcha_enable_true=0x7f020057;
        public static final int captcha_left_bg=0x7f020009;
        public static final int cell_bottom_radius=0x7f02000a;
        public static final int cell_button=0x7f02000b;
        public static final int cell_middle_radius=0x7f02000c;
        public static final int cell_signle_radius=0x7f02000d;
        public static final int cell_top_radius=0x7f02000e;
        public static final int disclosureimage=0x7f02000f;
        public static final int dropdown_collapse=0x7f020010;
        public static final int edittext_bg=0x7f020011;
        public static final int edittext_del_bg=0x7f020012;
        public static final int gas_buy_line_image=0x7f020013;
        public static final int gas_card_line_bg=0x7f020014;
        public static final int gas_card_read_btn_bg=0x7f020015;
        public static final int gas_card_wait_bg=0x7f020016;
        public static final int gas_recharge=0x7f020017;
        public static final int icn_delete=0x7f020019;
        public static final int item_01=0x7f02001a;
        public static final int item_02=0x7f02001b;
        public static final int item_03=0x7f02001c;
        public static final int item_04=0x7f02001d;
        public static final int item_05=0x7f02001e;
        public static final int key_bg=0x7f02001f;
        public static final int key_normal=0x7f020058;
        public static final int key_normal_radius=0x7f020020;
        public static final int key_press=0x7f020059;
        public static final int key_press_radius=0x7f020021;
        public static final int keyboard_delete=0x7f020022;
        public static final int keyboard_lower=0x7f020023;
        public static final int keyboard_normal=0x7f020024;
        public static final int keyboard_number=0x7f020025;
        public static final int keyboard_number_press=0x7f020026;
        public static final int keyboard_press=0x7f020027;
        public static final int keyboard_space=0x7f020028;
        public static final int keyboard_upper=0x7f020029;
        public static final int loading=0x7f02002a;
        public static final int loading_1=0x7f02002b;
        public static final int loading_10=0x7f02002c;
        public static final int loading_11=0x7f02002d;
        public static final int loading_12=0x7f02002e;
        public static final int loading_2=0x7f02002f;
        public static final int loading_3=0x7f020030;
        public static final int loading_4=0x7f020031;
        public static final int loading_5=0x7f020032;
        public static final int loading_6=0x7f020033;
        public static final int loading_7=0x7f020034;
        public static final int loading_8=0x7f020035;
        public static final int loading_9=0x7f020036;
        public static final int logon_back=0x7f020037;
        public static final int logon_bg=0x7f020038;
        public static final int logon_button_bg=0x7f020039;
        public static final int logon_edittext_bg=0x7f02003a;
        public static final int logon_phone_left=0x7f02003b;
        public static final int logon_pswd_left=0x7f02003c;
        public static final int logon_title=0x7f02003d;
        public static final int mu_lin_sen=0x7f02003e;
        public static final int navigation_back_bg=0x7f02003f;
        public static final int navigation_bg=0x7f020040;
        public static final int navigation_home_bg=0x7f020041;
        public static final int one_px_image=0x7f020042;
        public static final int pboc_query=0x7f020043;
        public static final int pboc_transfer=0x7f020044;
        public static final int phone_left_bg=0x7f020045;
        public static final int picker_cell_checkmark=0x7f020046;
        public static final int picker_cell_selector=0x7f020047;
        public static final int pin_key_bg=0x7f020048;
        public static final int pswd_left_bg=0x7f020049;
        public static final int pull_to_refresh_arrow=0x7f02004a;
        public static final int radio_select_bg=0x7f02004b;
        public static final int register_button_bg=0x7f02004c;
        public static final int settings_toggleoff=0x7f02004d;
        public static final int settings_toggleon=0x7f02004e;
        public static final int tab_radio_bg=0x7f02004f;
        public static final int tab_radio_color=0x7f020050;
        public static final int technician_college=0x7f020051;
        public static final int television_shopping=0x7f020052;
        public static final int wait_loading=0x7f020053;
        public static final int waiting=0x7f020054;
        public static final int zhong_shan=0x7f020055;
    }
    public static final class id {
        public static final int alert_cancel=0x7f0c000f;
        public static final int alert_message=0x7f0c000e;
        public static final int alert_ok=0x7f0c0011;
        public static final int alert_title=0x7f0c000d;
        public static final int alert_view_v=0x7f0c0010;
        public static final int arrow=0x7f0c0028;
        public static final int businessViewPager=0x7f0c0008;
        public static final int captcha_edittext=0x7f0c001d;
        public static final int datePicker=0x7f0c0016;
        public static final int del_imageView=0x7f0c002d;
        public static final int dialog_view=0x7f0c0030;
        public static final int edittext=0x7f0c002a;
        public static final int forget_button=0x7f0c000a;
        public static final int gridview=0x7f0c0018;
        public static final int header_layout=0x7f0c0025;
        public static final int imageView=0x7f0c002b;
        public static final int item_imageview=0x7f0c0019;
        public static final int item_textview=0x7f0c001a;
        public static final int keyboard_text=0x7f0c0023;
        public static final int keyboard_view=0x7f0c0012;
        public static final int landEditText=0x7f0c0024;
        public static final int lastupdate_time=0x7f0c0027;
        public static final int left_button=0x7f0c0020;
        public static final int listView=0x7f0c002e;
        public static final int load_img=0x7f0c0031;
        public static final int load_text=0x7f0c0032;
        public static final int logon_back_imagebutton=0x7f0c0009;
        public static final int logon_button=0x7f0c000b;
        public static final int mobileLabel=0x7f0c0000;
        public static final int nav_relativeLayout=0x7f0c0005;
        public static final int nav_viewPager=0x7f0c0006;
        public static final int navigation_relativeLayout=0x7f0c001f;
        public static final int new_password=0x7f0c0002;
        public static final int old_password=0x7f0c0001;
        public static final int password_again_edittext=0x7f0c000c;
        public static final int password_edittext=0x7f0c001c;
        public static final int phone_edittext=0x7f0c001b;
        public static final int progress=0x7f0c0029;
        public static final int radioGroup=0x7f0c0007;
        public static final int register_button=0x7f0c0004;
        public static final int request_captcha_button=0x7f0c001e;
        public static final int right_button=0x7f0c0022;
        public static final int select_cancel=0x7f0c0013;
        public static final int select_ok=0x7f0c0015;
        public static final int select_title=0x7f0c0014;
        public static final int submit_button=0x7f0c0003;
        public static final int tableview=0x7f0c002f;
        public static final int textView=0x7f0c002c;
        public static final int timePicker=0x7f0c0017;
        public static final int tip=0x7f0c0026;
        public static final int title_textview=0x7f0c0021;
    }
    public static final class layout {
        public static final int activity_change_pswd=0x7f030000;
        public static final int activity_forget_pswd=0x7f030001;
        public static final int activity_home=0x7f030002;
        public static final int activity_logon=0x7f030003;
        public static final int activity_main=0x7f030004;
        public static final int activity_register=0x7f030005;
        public static final int activity_tableview=0x7f030006;
        public static final int again_password=0x7f030007;
        public static final int alert_view=0x7f030008;
        public static final int custom_keyboard=0x7f030009;
        public static final int date_time_select=0x7f03000a;
        public static final int gridview_home=0x7f03000b;
        public static final int gridview_item=0x7f03000c;
        public static final int logon_mobile_phone=0x7f03000d;
        public static final int logon_password=0x7f03000e;
        public static final int mobile_phone=0x7f03000f;
        public static final int mobile_phone_captcha=0x7f030010;
        public static final int navigation=0x7f030011;
        public static final int one_px_imageview=0x7f030012;
        public static final int password=0x7f030013;
        public static final int picker_cell=0x7f030014;
        public static final int pin_keyboard=0x7f030015;
        public static final int radio_btn=0x7f030016;
        public static final int refresh_header=0x7f030017;
        public static final int safe_keyboard=0x7f030018;
        public static final int select_edittext=0x7f030019;
        public static final int select_edittext_item=0x7f03001a;
        public static final int select_edittext_list=0x7f03001b;
        public static final int splash_screen=0x7f03001c;
        public static final int tableview=0x7f03001d;
        public static final int wait_anim=0x7f03001e;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int SplashScreenDelay=0x7f090004;
        public static final int action_settings=0x7f090002;
        public static final int app_name=0x7f090000;
        public static final int app_update_url=0x7f090003;
        public static final int btn_back=0x7f090007;
        public static final int btn_next=0x7f090006;
        public static final int hello_world=0x7f090001;
        public static final int splash_detail=0x7f090005;
        public static final int zst_read_info_card_date=0x7f09000f;
        public static final int zst_read_info_card_num=0x7f09000e;
        public static final int zst_read_info_title=0x7f09000d;
        public static final int zst_wait_card_check_icr=0x7f09000b;
        public static final int zst_wait_card_note_msg=0x7f09000a;
        public static final int zst_wait_card_note_title=0x7f090009;
        public static final int zst_wait_card_show_msg=0x7f09000c;
        public static final int zst_wait_card_title=0x7f090008;
    }
    public static final class style {
        public static final int loading_dialog=0x7f0a0002;
        public static final int popwin_anim_style=0x7f0a0000;
        public static final int tab_radion_btn_type=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] PassWordEditText={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int PassWordEditText_keyboard_layout=0;
        public static final int PassWordEditText_keyboard_xml=1;
        public static final int PassWordEditText_unordered=2;
        public static final int[] SafeEditText={
            0x7f010003, 0x7f010004
        };
        public static final int SafeEditText_safe_kb_layout=0;
        public static final int SafeEditText_safe_kb_unordered=1;
    }
    public static final class xml {
        public static final int all_words=0x7f050000;
        public static final int number_sign=0x7f050001;
        public static final int number_sign_shift=0x7f050002;
        public static final int numbers=0x7f050003;
        public static final int safe_numbers=0x7f050004;
    }
}
