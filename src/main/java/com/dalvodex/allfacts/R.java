package com.dalvodex.allfacts;

public final class R {
    public static final class anim {
        public static final int slide_down_in=0x7f040000;
        public static final int slide_down_out=0x7f040001;
        public static final int slide_left_in=0x7f040002;
        public static final int slide_left_out=0x7f040003;
        public static final int slide_right_in=0x7f040004;
        public static final int slide_right_out=0x7f040005;
    }
    public static final class array {
        public static final int category_items=0x7f0b0000;
    }
    public static final class attr {
        public static final int title=0x7f010000;
    }
    public static final class color {
        public static final int actionbar_separator=0x7f070000;
        public static final int actionbar_title=0x7f070001;
        public static final int actionbar_background_start=0x7f070002;
        public static final int actionbar_background_end=0x7f070003;
        public static final int actionbar_background_item_pressed_start=0x7f070004;
        public static final int actionbar_background_item_pressed_end=0x7f070005;
        public static final int title_background=0x7f070006;
        public static final int title_text=0x7f070007;
        public static final int title_text_alt=0x7f070008;
        public static final int foreground1=0x7f070009;
        public static final int foreground2=0x7f07000a;
        public static final int background1=0x7f07000b;
        public static final int background2=0x7f07000c;
        public static final int background3=0x7f07000d;
        public static final int title_separator=0x7f07000e;
        public static final int session_foreground_past=0x7f07000f;
        public static final int pinned_header_background=0x7f070010;
        public static final int adbar_background_start=0x7f070011;
        public static final int adbar_background_end=0x7f070012;
        public static final int searchbar_background=0x7f070013;
        public static final int dashboard_background=0x7f070014;
        public static final int main_background=0x7f070015;
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f080000;
        public static final int actionbar_item_height=0x7f080001;
        public static final int actionbar_item_width=0x7f080002;
    }
    public static final class drawable {
        public static final int actionbar_back_indicator=0x7f020000;
        public static final int actionbar_background=0x7f020001;
        public static final int actionbar_btn=0x7f020002;
        public static final int actionbar_btn_normal=0x7f020003;
        public static final int actionbar_btn_pressed=0x7f020004;
        public static final int adbar_background=0x7f020005;
        public static final int bg_actionbar=0x7f020006;
        public static final int bg_actionbar_item=0x7f020007;
        public static final int bg_actionbar_item_pressed=0x7f020008;
        public static final int bg_list=0x7f020009;
        public static final int bg_main=0x7f02000a;
        public static final int bg_titlebar=0x7f02000b;
        public static final int dashboard_button_categories=0x7f02000c;
        public static final int dashboard_button_categories_selected=0x7f02000d;
        public static final int dashboard_button_categories_selector=0x7f02000e;
        public static final int dashboard_button_continue=0x7f02000f;
        public static final int dashboard_button_continue_selected=0x7f020010;
        public static final int dashboard_button_continue_selector=0x7f020011;
        public static final int dashboard_button_favorites=0x7f020012;
        public static final int dashboard_button_favorites_selected=0x7f020013;
        public static final int dashboard_button_favorites_selector=0x7f020014;
        public static final int dashboard_button_gest_selector=0x7f020015;
        public static final int dashboard_button_gesture=0x7f020016;
        public static final int dashboard_button_gesture_selected=0x7f020017;
        public static final int dashboard_button_random=0x7f020018;
        public static final int dashboard_button_random_selected=0x7f020019;
        public static final int dashboard_button_random_selector=0x7f02001a;
        public static final int dashboard_button_rate=0x7f02001b;
        public static final int dashboard_button_rate_selected=0x7f02001c;
        public static final int dashboard_button_rate_selector=0x7f02001d;
        public static final int ic_menu_categories=0x7f02001e;
        public static final int ic_menu_facts=0x7f02001f;
        public static final int ic_menu_favorites=0x7f020020;
        public static final int ic_menu_gestures=0x7f020021;
        public static final int ic_menu_goto=0x7f020022;
        public static final int ic_menu_help=0x7f020023;
        public static final int ic_menu_report=0x7f020024;
        public static final int ic_menu_settings=0x7f020025;
        public static final int ic_menu_share=0x7f020026;
        public static final int ic_press_send=0x7f020027;
        public static final int ic_swipe_navigate=0x7f020028;
        public static final int ic_swipe_random=0x7f020029;
        public static final int ic_title_export_default=0x7f02002a;
        public static final int ic_title_favorite_false=0x7f02002b;
        public static final int ic_title_favorite_true=0x7f02002c;
        public static final int ic_title_favorites_false=0x7f02002d;
        public static final int ic_title_favorites_true=0x7f02002e;
        public static final int ic_title_home_default=0x7f02002f;
        public static final int ic_title_search_default=0x7f020030;
        public static final int ic_title_share_default=0x7f020031;
        public static final int ic_title_speak=0x7f020032;
        public static final int icon=0x7f020033;
    }
    public static final class id {
        public static final int actionbar_home_logo=0x7f0d0002;
        public static final int actionbar_home_bg=0x7f0d0003;
        public static final int actionbar_home_btn=0x7f0d0004;
        public static final int actionbar_home=0x7f0d0001;
        public static final int actionbar_home_is_back=0x7f0d0005;
        public static final int actionbar_actions=0x7f0d0006;
        public static final int actionbar_text_input=0x7f0d0007;
        public static final int actionbar_progress=0x7f0d0008;
        public static final int actionbar_title=0x7f0d0009;
        public static final int actionbar_item=0x7f0d000a;
        public static final int category_item_title_TextView=0x7f0d000b;
        public static final int actionbar=0x7f0d000c;
        public static final int listView_categories=0x7f0d000d;
        public static final int adsBottom=0x7f0d000e;
        public static final int screen=0x7f0d0000;
        public static final int action_one_button=0x7f0d000f;
        public static final int action_two_button=0x7f0d0010;
        public static final int action_three_button=0x7f0d0013;
        public static final int action_four_button=0x7f0d0011;
        public static final int action_five_button=0x7f0d0012;
        public static final int action_six_button=0x7f0d0014;
        public static final int viewFlip_count=0x7f0d0015;
        public static final int viewFlip_content=0x7f0d0016;
        public static final int next_fact=0x7f0d0017;
        public static final int prev_fact=0x7f0d0018;
        public static final int feedback_EditText=0x7f0d0019;
        public static final int ScrollView01=0x7f0d001a;
        public static final int swipe_navigate_ImageView=0x7f0d001b;
        public static final int swipe_navigate_TextView=0x7f0d001c;
        public static final int swipe_random_ImageView=0x7f0d001d;
        public static final int swipe_random_TextView=0x7f0d001e;
        public static final int press_send_ImageView=0x7f0d001f;
        public static final int press_send_TextView=0x7f0d0020;
        public static final int categories_Spinner=0x7f0d0021;
        public static final int fact_number_EditText=0x7f0d0022;
        public static final int menu_favs_item=0x7f0d0023;
        public static final int menu_cats_item=0x7f0d0024;
        public static final int menu_share_item=0x7f0d0025;
        public static final int menu_goto_item=0x7f0d0026;
        public static final int menu_gestures_item=0x7f0d0027;
        public static final int menu_prefs_item=0x7f0d0028;
        public static final int menu_report_item=0x7f0d0029;
        public static final int menu_help_item=0x7f0d002a;
        public static final int menu_preferences_item=0x7f0d002b;
    }
    public static final class layout {
        public static final int actionbar=0x7f030000;
        public static final int actionbar_item=0x7f030001;
        public static final int category_list_item=0x7f030002;
        public static final int category_list_layout=0x7f030003;
        public static final int dashboard_layout=0x7f030004;
        public static final int fact_flipper_layout=0x7f030005;
        public static final int feedback_dialog=0x7f030006;
        public static final int gestures_dialog=0x7f030007;
        public static final int goto_dialog=0x7f030008;
        public static final int main=0x7f030009;
    }
    public static final class menu {
        public static final int complex_menu=0x7f0c0000;
        public static final int simple_menu=0x7f0c0001;
    }
    public static final class raw {
        public static final int all=0x7f060000;
        public static final int celebrities=0x7f060001;
        public static final int famous_quotes=0x7f060002;
        public static final int human_body=0x7f060003;
        public static final int interesting=0x7f060004;
        public static final int nature=0x7f060005;
        public static final int science=0x7f060006;
        public static final int sex=0x7f060007;
        public static final int short_jokes=0x7f060008;
        public static final int statistics=0x7f060009;
        public static final int strange_laws=0x7f06000a;
        public static final int world_records=0x7f06000b;
    }
    public static final class string {
        public static final int hello=0x7f090000;
        public static final int app_name=0x7f090001;
        public static final int actionbar_activity_not_found=0x7f090002;
        public static final int set_preferences=0x7f090003;
        public static final int dashboard_action_one=0x7f090004;
        public static final int dashboard_action_two=0x7f090005;
        public static final int dashboard_action_three=0x7f090006;
        public static final int dashboard_action_four=0x7f090007;
        public static final int dashboard_action_five=0x7f090008;
        public static final int dashboard_action_six=0x7f090009;
        public static final int simple_menu_item_one=0x7f09000a;
        public static final int simple_menu_item_two=0x7f09000b;
        public static final int simple_menu_item_three=0x7f09000c;
        public static final int simple_menu_item_four=0x7f09000d;
        public static final int complex_menu_item_one=0x7f09000e;
        public static final int complex_menu_item_one_alt=0x7f09000f;
        public static final int complex_menu_item_two=0x7f090010;
        public static final int complex_menu_item_three=0x7f090011;
        public static final int complex_menu_item_four=0x7f090012;
        public static final int complex_menu_item_five=0x7f090013;
        public static final int complex_menu_item_six=0x7f090014;
        public static final int swipe_navigate=0x7f090015;
        public static final int swipe_random=0x7f090016;
        public static final int press_send=0x7f090017;
        public static final int shake_random=0x7f090018;
        public static final int title_spinner_categories=0x7f090019;
        public static final int title_spinner_facts=0x7f09001a;
        public static final int feedback_text=0x7f09001b;
        public static final int rating_text=0x7f09001c;
        public static final int help_text=0x7f09001d;
    }
    public static final class style {
        public static final int ActionBar=0x7f0a0000;
        public static final int ActionBarItem=0x7f0a0001;
        public static final int ActionBarHomeItem=0x7f0a0002;
        public static final int ActionBarHomeLogo=0x7f0a0003;
        public static final int ActionBarProgressBar=0x7f0a0004;
        public static final int Theme=0x7f0a0005;
        public static final int Theme_IOSched=0x7f0a0006;
        public static final int HomeButton=0x7f0a0007;
        public static final int HomeButtonXLarge=0x7f0a0008;
        public static final int custom_font_numbers=0x7f0a0009;
        public static final int custom_font_numbers_large=0x7f0a000a;
        public static final int custom_font_facts=0x7f0a000b;
    }
    public static final class styleable {
        public static final int ActionBar_title=0;
        public static final int[] ActionBar = { 0x7f010000 };
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
}
