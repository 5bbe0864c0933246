package name.calnetec.icecontrol;

public final class R {
    public static final class animator {
        public static final int fade_in=0x7f050000;
        public static final int fade_out=0x7f050001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int background=0x7f070001;
        public static final int primary=0x7f070000;
    }
    public static final class dimen {
        public static final int no_padding=0x7f080001;
        public static final int sense_actionbar_height=0x7f080000;
    }
    public static final class drawable {
        public static final int bg_middle=0x7f020000;
        public static final int dolby_digital=0x7f020001;
        public static final int ic_for_settings=0x7f020002;
        public static final int ic_menu_about=0x7f020003;
        public static final int ic_menu_settings=0x7f020004;
        public static final int icecontrol=0x7f020005;
        public static final int icon_btn_settings_dark=0x7f020006;
        public static final int notification_walkman_logo=0x7f020007;
        public static final int semc_album=0x7f020008;
        public static final int semc_music=0x7f020009;
        public static final int semc_video=0x7f02000a;
        public static final int sony_se=0x7f02000b;
        public static final int srs=0x7f02000c;
        public static final int srs_logo=0x7f02000d;
        public static final int srs_logo_dark=0x7f02000e;
        public static final int xreality=0x7f02000f;
    }
    public static final class id {
        public static final int fragment_container=0x7f09000c;
        public static final int list_item=0x7f090009;
        public static final int list_item_img=0x7f090008;
        public static final int list_item_right=0x7f09000a;
        public static final int list_item_separator=0x7f09000b;
        public static final int presets=0x7f09000d;
        public static final int radio0=0x7f090000;
        public static final int radio1=0x7f090001;
        public static final int radio2=0x7f090002;
        public static final int radio3=0x7f090003;
        public static final int radio4=0x7f090004;
        public static final int radio5=0x7f090005;
        public static final int radioBeats=0x7f090006;
        public static final int radioOff=0x7f090007;
    }
    public static final class layout {
        public static final int complex_list_item=0x7f040000;
        public static final int select_dialog_with_images=0x7f040001;
        public static final int settings=0x7f040002;
        public static final int simple_list_item=0x7f040003;
        public static final int srs=0x7f040004;
    }
    public static final class mipmap {
        public static final int music_app_icon=0x7f030000;
    }
    public static final class string {
        public static final int all_off=0x7f0a0031;
        public static final int beats_on=0x7f0a0030;
        public static final int clear_log=0x7f0a0003;
        public static final int dolby=0x7f0a0007;
        public static final int dummy=0x7f0a0005;
        public static final int effects_loaded=0x7f0a0033;
        public static final int ice_control=0x7f0a0000;
        public static final int image_enh=0x7f0a0036;
        public static final int image_enh_desc=0x7f0a0037;
        public static final int info=0x7f0a0002;
        public static final int info_ok=0x7f0a0022;
        public static final int info_text=0x7f0a0021;
        public static final int info_title=0x7f0a0020;
        public static final int key_clearxloud_summ=0x7f0a001d;
        public static final int key_clearxloud_title=0x7f0a001c;
        public static final int key_gaps_summ=0x7f0a0019;
        public static final int key_gaps_title=0x7f0a0018;
        public static final int key_srs_trumedia_summ=0x7f0a0016;
        public static final int key_srs_trumedia_title=0x7f0a0015;
        public static final int key_walkman_summ=0x7f0a001b;
        public static final int key_walkman_title=0x7f0a001a;
        public static final int loading_app_data=0x7f0a0004;
        public static final int log_sonyse=0x7f0a0024;
        public static final int log_sonyse_empty=0x7f0a0025;
        public static final int music_app_action_bar_title_txt=0x7f0a0034;
        public static final int music_app_name_txt=0x7f0a0035;
        public static final int preset_beats=0x7f0a0013;
        public static final int preset_clear=0x7f0a000f;
        public static final int preset_disable=0x7f0a0014;
        public static final int preset_focus=0x7f0a0012;
        public static final int preset_movie=0x7f0a000e;
        public static final int preset_music=0x7f0a000d;
        public static final int preset_power=0x7f0a0010;
        public static final int preset_wide=0x7f0a0011;
        public static final int presets_alt=0x7f0a000c;
        public static final int presets_original=0x7f0a000b;
        public static final int profile_dolby=0x7f0a002b;
        public static final int profile_dolby1_desc=0x7f0a0028;
        public static final int profile_dolby2=0x7f0a002d;
        public static final int profile_dolby2_desc=0x7f0a0029;
        public static final int profile_dolby_desc=0x7f0a0027;
        public static final int profile_sonyse_desc=0x7f0a0026;
        public static final int settings=0x7f0a0001;
        public static final int settings_dolby=0x7f0a002c;
        public static final int settings_dolby2=0x7f0a002e;
        public static final int settings_sonyse=0x7f0a002a;
        public static final int sony=0x7f0a0006;
        public static final int sonyse=0x7f0a0023;
        public static final int srs=0x7f0a0008;
        public static final int srs_fail=0x7f0a0032;
        public static final int srs_on=0x7f0a002f;
        public static final int srs_trumedia=0x7f0a0009;
        public static final int toast_reboot=0x7f0a001e;
        public static final int toast_reboot_rec=0x7f0a001f;
        public static final int toast_srs=0x7f0a0017;
        public static final int trumedia_presets=0x7f0a000a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
        public static final int Invisible=0x7f0b0002;
        public static final int InvisibleTheme=0x7f0b0003;
    }
    public static final class xml {
        public static final int pref_general=0x7f060000;
    }
}
