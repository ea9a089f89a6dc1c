package com.seldenix.face;

public final class R {
    public static final class anim {
        public static final int slide_in_left=0x7f040000;
        public static final int slide_out_left=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int crop_circle=0x7f050000;
        public static final int dialog_choice_bg=0x7f050001;
        public static final int dialog_choice_text=0x7f050002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int dialog_horizontal_margin=0x7f060002;
        public static final int dialog_vertical_margin=0x7f060003;
        public static final int dialog_text_size=0x7f060004;
        public static final int add_padding=0x7f060005;
        public static final int add_button_w=0x7f060006;
        public static final int add_button_h=0x7f060007;
        public static final int pick_dialog_button_pad=0x7f060008;
    }
    public static final class drawable {
        public static final int add_image=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int btn_code_lock_default=0x7f020002;
        public static final int button_pick=0x7f020003;
        public static final int button_pick_pressed=0x7f020004;
        public static final int button_start=0x7f020005;
        public static final int button_take=0x7f020006;
        public static final int button_take_pressed=0x7f020007;
        public static final int camera_crop_height=0x7f020008;
        public static final int camera_crop_width=0x7f020009;
        public static final int ic_menu_refresh=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int indicator_autocrop=0x7f02000c;
        public static final int info=0x7f02000d;
        public static final int left=0x7f02000e;
        public static final int logo=0x7f02000f;
        public static final int menu_bg=0x7f020010;
        public static final int menu_bg_img_h=0x7f020011;
        public static final int menu_bg_img_h_r=0x7f020012;
        public static final int menu_bg_img_v=0x7f020013;
        public static final int menu_bg_img_v_r=0x7f020014;
        public static final int menu_bg_repeat_h=0x7f020015;
        public static final int menu_bg_repeat_h_r=0x7f020016;
        public static final int menu_bg_repeat_v=0x7f020017;
        public static final int menu_bg_repeat_v_r=0x7f020018;
        public static final int menu_brightness=0x7f020019;
        public static final int menu_bt_bg=0x7f02001a;
        public static final int menu_contrast=0x7f02001b;
        public static final int menu_dialog=0x7f02001c;
        public static final int menu_done=0x7f02001d;
        public static final int menu_hue=0x7f02001e;
        public static final int menu_mask=0x7f02001f;
        public static final int menu_mirror=0x7f020020;
        public static final int menu_pics1=0x7f020021;
        public static final int menu_pics2=0x7f020022;
        public static final int menu_rotate=0x7f020023;
        public static final int menu_rotation=0x7f020024;
        public static final int menu_saturation=0x7f020025;
        public static final int menu_save=0x7f020026;
        public static final int pick_dilog_select=0x7f020027;
        public static final int right=0x7f020028;
        public static final int rotate_ccw=0x7f020029;
        public static final int rotate_cw=0x7f02002a;
        public static final int scrubber_track_holo_dark=0x7f02002b;
        public static final int seekbar_background=0x7f02002c;
        public static final int seekbar_progress=0x7f02002d;
        public static final int seekbar_progress_bg=0x7f02002e;
        public static final int select=0x7f02002f;
        public static final int selector_menu=0x7f020030;
        public static final int selector_pick=0x7f020031;
        public static final int selector_take=0x7f020032;
        public static final int stripe_bg=0x7f020033;
        public static final int timepicker_down_btn=0x7f020034;
        public static final int timepicker_down_disabled=0x7f020035;
        public static final int timepicker_down_disabled_focused=0x7f020036;
        public static final int timepicker_down_normal=0x7f020037;
        public static final int timepicker_down_pressed=0x7f020038;
        public static final int timepicker_down_selected=0x7f020039;
        public static final int timepicker_input=0x7f02003a;
        public static final int timepicker_input_disabled=0x7f02003b;
        public static final int timepicker_input_normal=0x7f02003c;
        public static final int timepicker_input_pressed=0x7f02003d;
        public static final int timepicker_input_selected=0x7f02003e;
        public static final int timepicker_up_btn=0x7f02003f;
        public static final int timepicker_up_disabled=0x7f020040;
        public static final int timepicker_up_disabled_focused=0x7f020041;
        public static final int timepicker_up_normal=0x7f020042;
        public static final int timepicker_up_pressed=0x7f020043;
        public static final int timepicker_up_selected=0x7f020044;
        public static final int watermark=0x7f020045;
    }
    public static final class id {
        public static final int action_settings=0x7f0a002d;
        public static final int adContainer=0x7f0a0006;
        public static final int angle_slider=0x7f0a0003;
        public static final int bottom_menu=0x7f0a0004;
        public static final int brightness=0x7f0a0008;
        public static final int btnSearch=0x7f0a001f;
        public static final int button_info=0x7f0a0026;
        public static final int button_pick=0x7f0a0024;
        public static final int button_take=0x7f0a0025;
        public static final int cancel=0x7f0a0017;
        public static final int ccw=0x7f0a002f;
        public static final int contrast=0x7f0a0009;
        public static final int cw=0x7f0a002e;
        public static final int decrement=0x7f0a0029;
        public static final int fragment_container=0x7f0a002b;
        public static final int hue=0x7f0a000a;
        public static final int image=0x7f0a0021;
        public static final int image1=0x7f0a0013;
        public static final int image2=0x7f0a0014;
        public static final int imageFlipper=0x7f0a0000;
        public static final int imageView01=0x7f0a001d;
        public static final int image_view1=0x7f0a0001;
        public static final int image_view2=0x7f0a0002;
        public static final int increment=0x7f0a0027;
        public static final int left=0x7f0a0022;
        public static final int lviewImages=0x7f0a0020;
        public static final int mask_number=0x7f0a0015;
        public static final int masks=0x7f0a000c;
        public static final int mirror=0x7f0a000d;
        public static final int new_image1=0x7f0a0011;
        public static final int new_image2=0x7f0a0012;
        public static final int pref_num_picker=0x7f0a002a;
        public static final int relativeLayout1=0x7f0a001c;
        public static final int right=0x7f0a0023;
        public static final int rotate=0x7f0a000e;
        public static final int rotateLeft=0x7f0a000f;
        public static final int saturation=0x7f0a000b;
        public static final int save=0x7f0a0010;
        public static final int select_local=0x7f0a0019;
        public static final int select_online_search=0x7f0a001a;
        public static final int select_take=0x7f0a001b;
        public static final int set=0x7f0a0016;
        public static final int share=0x7f0a002c;
        public static final int timepicker_input=0x7f0a0028;
        public static final int top_menu=0x7f0a0005;
        public static final int txtViewSearch=0x7f0a001e;
        public static final int viewPager=0x7f0a0018;
        public static final int webview=0x7f0a0007;
    }
    public static final class layout {
        public static final int activity_fsbase=0x7f030000;
        public static final int cropimage=0x7f030001;
        public static final int cropimage2=0x7f030002;
        public static final int dialog_masks=0x7f030003;
        public static final int fragment_images=0x7f030004;
        public static final int fragment_imagesourcepick=0x7f030005;
        public static final int google_listview_entry=0x7f030006;
        public static final int google_main=0x7f030007;
        public static final int imageview=0x7f030008;
        public static final int main=0x7f030009;
        public static final int number_picker=0x7f03000a;
        public static final int number_picker_pref=0x7f03000b;
        public static final int saveimage=0x7f03000c;
    }
    public static final class menu {
        public static final int fsbase=0x7f090000;
        public static final int menu_crop=0x7f090001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int info_pos=0x7f070001;
        public static final int info_text=0x7f070002;
        public static final int title_activity_fsbase=0x7f070003;
        public static final int action_settings=0x7f070004;
        public static final int hello_world=0x7f070005;
        public static final int pick_local=0x7f070006;
        public static final int online_search=0x7f070007;
        public static final int take_pic=0x7f070008;
        public static final int social_albums=0x7f070009;
    }
    public static final class style {
        public static final int menuWrapper=0x7f080000;
        public static final int Dialog=0x7f080001;
        public static final int SettingsDialog=0x7f080002;
        public static final int DialogSlideAnimation=0x7f080003;
        public static final int DialogSlideAnim=0x7f080004;
        public static final int mainTheme=0x7f080005;
        public static final int homeTheme=0x7f080006;
        public static final int imageTheme=0x7f080007;
        public static final int AppBaseTheme=0x7f080008;
    }
}
