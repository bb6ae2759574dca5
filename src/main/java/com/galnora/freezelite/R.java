package com.galnora.freezelite;

/** Application-wide resource IDs.
 * 
 */
public final class R {
    public static final class anim {
        public static final int fadein=0x7f040000;
    }
    public static final class array {
        public static final int button_freeze_on_flip_levels=0x7f060000;
        public static final int button_freeze_on_proximity_levels=0x7f060001;
        public static final int button_freeze_on_touch_levels=0x7f060002;
        public static final int button_timeout_enable_levels=0x7f060003;
    }
    public static final class attr {
        public static final int LevelTextArray=0x7f010000;
    }
    public static final class color {
        public static final int banner_background=0x7f0a0000;
        public static final int banner_background_stripe=0x7f0a0001;
        public static final int freeze_button_off=0x7f0a0002;
        public static final int freeze_button_on=0x7f0a0003;
        public static final int gesture=0x7f0a0004;
        public static final int gesture_uncertain=0x7f0a0005;
        public static final int menu_background=0x7f0a0006;
        public static final int menu_button_off=0x7f0a0007;
        public static final int menu_button_on=0x7f0a0008;
        public static final int menu_text_color=0x7f0a0009;
        public static final int menu_text_disabled_color=0x7f0a000a;
        public static final int settings_background=0x7f0a000b;
        public static final int settings_gesture_background=0x7f0a000c;
        public static final int gradient=0x7f0a000d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int arrow1down=0x7f020000;
        public static final int arrow1up=0x7f020001;
        public static final int arrow2downleft=0x7f020002;
        public static final int arrow2downright=0x7f020003;
        public static final int arrow2upright=0x7f020004;
        public static final int button_four_state=0x7f020005;
        public static final int button_seven_state=0x7f020006;
        public static final int button_two_state=0x7f020007;
        public static final int freeze=0x7f020008;
        public static final int freeze2=0x7f020009;
        public static final int freeze_sb=0x7f02000a;
        public static final int freeze_sb2=0x7f02000b;
        public static final int freezebarempty=0x7f02000c;
        public static final int freezebarfull=0x7f02000d;
        public static final int freezeonfingerprint=0x7f02000e;
        public static final int freezeonflip=0x7f02000f;
        public static final int freezeongesture=0x7f020010;
        public static final int freezeonproximity=0x7f020011;
        public static final int freezeontouch=0x7f020012;
        public static final int generalenablenow=0x7f020013;
        public static final int generalenableonreboot=0x7f020014;
        public static final int generalfreezebuttons=0x7f020015;
        public static final int generalfreezerotation=0x7f020016;
        public static final int generalfreezevolume=0x7f020017;
        public static final int generalkeepscreenon=0x7f020018;
        public static final int menu=0x7f020019;
        public static final int ratingbar_freeze_full_empty=0x7f02001a;
        public static final int ratingbar_freeze_full_filled=0x7f02001b;
        public static final int ratingbar_freeze_timeout=0x7f02001c;
        public static final int rectangle_wizard=0x7f02001d;
        public static final int timeoutenable=0x7f02001e;
        public static final int timeoutswipeenable=0x7f02001f;
    }
    public static final class id {
        public static final int ButtonEnableNow=0x7f0b000f;
        public static final int ButtonEnableNowLayout=0x7f0b000e;
        public static final int ButtonEnableNowTitle=0x7f0b0010;
        public static final int ButtonEnableOnReboot=0x7f0b0012;
        public static final int ButtonEnableOnRebootLayout=0x7f0b0011;
        public static final int ButtonEnableOnRebootTitle=0x7f0b0013;
        public static final int ButtonFreezeAccessibilityNext=0x7f0b0065;
        public static final int ButtonFreezeButtons=0x7f0b0026;
        public static final int ButtonFreezeButtonsLayout=0x7f0b0025;
        public static final int ButtonFreezeButtonsTitle=0x7f0b0027;
        public static final int ButtonFreezeOnFlip=0x7f0b0015;
        public static final int ButtonFreezeOnFlipLayout=0x7f0b0014;
        public static final int ButtonFreezeOnFlipLevel=0x7f0b0017;
        public static final int ButtonFreezeOnFlipTitle=0x7f0b0016;
        public static final int ButtonFreezeOnGesture=0x7f0b003b;
        public static final int ButtonFreezeOnGestureLayout=0x7f0b003a;
        public static final int ButtonFreezeOnGestureTitle=0x7f0b003c;
        public static final int ButtonFreezeOnProximity=0x7f0b0020;
        public static final int ButtonFreezeOnProximityLayout=0x7f0b001f;
        public static final int ButtonFreezeOnProximityLevel=0x7f0b0022;
        public static final int ButtonFreezeOnProximityTitle=0x7f0b0021;
        public static final int ButtonFreezeOnTouch=0x7f0b002f;
        public static final int ButtonFreezeOnTouchLayout=0x7f0b002e;
        public static final int ButtonFreezeOnTouchLevel=0x7f0b0031;
        public static final int ButtonFreezeOnTouchTitle=0x7f0b0030;
        public static final int ButtonFreezeRotation=0x7f0b001a;
        public static final int ButtonFreezeRotationLayout=0x7f0b0019;
        public static final int ButtonFreezeRotationTitle=0x7f0b001b;
        public static final int ButtonFreezeVolume=0x7f0b001d;
        public static final int ButtonFreezeVolumeLayout=0x7f0b001c;
        public static final int ButtonFreezeVolumeTitle=0x7f0b001e;
        public static final int ButtonGroupFreeze=0x7f0b000c;
        public static final int ButtonGroupGeneral=0x7f0b000b;
        public static final int ButtonGroupTimeout=0x7f0b0028;
        public static final int ButtonGroupUnfreeze=0x7f0b002d;
        public static final int ButtonKeepScreenOn=0x7f0b002a;
        public static final int ButtonKeepScreenOnLayout=0x7f0b0029;
        public static final int ButtonKeepScreenOnTitle=0x7f0b002b;
        public static final int ButtonMenuAbout=0x7f0b0069;
        public static final int ButtonMenuDemo=0x7f0b0067;
        public static final int ButtonMenuUpgrade=0x7f0b0068;
        public static final int ButtonTimeoutEnable=0x7f0b0034;
        public static final int ButtonTimeoutEnableLayout=0x7f0b0033;
        public static final int ButtonTimeoutEnableLevel=0x7f0b0036;
        public static final int ButtonTimeoutEnableTitle=0x7f0b0035;
        public static final int ButtonTimeoutSwipeEnable=0x7f0b0038;
        public static final int ButtonTimeoutSwipeEnableLayout=0x7f0b0037;
        public static final int ButtonTimeoutSwipeEnableTitle=0x7f0b0039;
        public static final int FreezeOverlayGestureEscapeTitle=0x7f0b0002;
        public static final int FreezeOverlayRootView=0x7f0b0000;
        public static final int FreezeOverlayTimeoutBar=0x7f0b0001;
        public static final int FreezeSettingsAboutButtonFeedback=0x7f0b0043;
        public static final int FreezeSettingsAboutButtonOk=0x7f0b0044;
        public static final int FreezeSettingsAboutIcon=0x7f0b003e;
        public static final int FreezeSettingsAboutTitle=0x7f0b003f;
        public static final int FreezeSettingsAboutVersion=0x7f0b0040;
        public static final int FreezeSettingsAboutVersionTitle=0x7f0b0041;
        public static final int FreezeSettingsAboutVersionValue=0x7f0b0042;
        public static final int FreezeSettingsDemoBase=0x7f0b0045;
        public static final int FreezeSettingsDemoPage1=0x7f0b0046;
        public static final int FreezeSettingsDemoPage1ButtonNext=0x7f0b004a;
        public static final int FreezeSettingsDemoPage1Icon=0x7f0b0047;
        public static final int FreezeSettingsDemoPage1Intro=0x7f0b0049;
        public static final int FreezeSettingsDemoPage1Welcome=0x7f0b0048;
        public static final int FreezeSettingsDemoPage2=0x7f0b004b;
        public static final int FreezeSettingsDemoPage2Arrow=0x7f0b004e;
        public static final int FreezeSettingsDemoPage2ButtonNext=0x7f0b004d;
        public static final int FreezeSettingsDemoPage2Text=0x7f0b004c;
        public static final int FreezeSettingsDemoPage3=0x7f0b004f;
        public static final int FreezeSettingsDemoPage3Arrow=0x7f0b0052;
        public static final int FreezeSettingsDemoPage3ButtonNext=0x7f0b0051;
        public static final int FreezeSettingsDemoPage3Text=0x7f0b0050;
        public static final int FreezeSettingsDemoPage4=0x7f0b0053;
        public static final int FreezeSettingsDemoPage4Arrow=0x7f0b0056;
        public static final int FreezeSettingsDemoPage4ButtonNext=0x7f0b0055;
        public static final int FreezeSettingsDemoPage4Text=0x7f0b0054;
        public static final int FreezeSettingsDemoPage5=0x7f0b0057;
        public static final int FreezeSettingsDemoPage5Arrow=0x7f0b005a;
        public static final int FreezeSettingsDemoPage5ButtonNext=0x7f0b0059;
        public static final int FreezeSettingsDemoPage5Text=0x7f0b0058;
        public static final int FreezeSettingsDemoPage6=0x7f0b005b;
        public static final int FreezeSettingsDemoPage6Arrow=0x7f0b005e;
        public static final int FreezeSettingsDemoPage6ButtonFinish=0x7f0b005d;
        public static final int FreezeSettingsDemoPage6Text=0x7f0b005c;
        public static final int FreezeSettingsGesture=0x7f0b005f;
        public static final int FreezeSettingsGestureTitle=0x7f0b0060;
        public static final int FreezeSettingsGridLayout=0x7f0b0009;
        public static final int FreezeSettingsGridRow1=0x7f0b000a;
        public static final int FreezeSettingsGridRow2=0x7f0b000d;
        public static final int FreezeSettingsGridRow3=0x7f0b0018;
        public static final int FreezeSettingsGridRow4=0x7f0b0023;
        public static final int FreezeSettingsGridRow4Column1=0x7f0b0024;
        public static final int FreezeSettingsGridRow4Column3=0x7f0b002c;
        public static final int FreezeSettingsGridRow5=0x7f0b0032;
        public static final int FreezeSettingsHeader=0x7f0b0004;
        public static final int FreezeSettingsHeaderDivider=0x7f0b0005;
        public static final int FreezeSettingsHeaderTitle=0x7f0b0006;
        public static final int FreezeSettingsMenu=0x7f0b0007;
        public static final int FreezeSettingsPageBase=0x7f0b0061;
        public static final int FreezeSettingsPageBaseCanvas=0x7f0b0062;
        public static final int FreezeSettingsPageBaseContent=0x7f0b0063;
        public static final int FreezeSettingsPageFreezeAccessibility=0x7f0b0064;
        public static final int FreezeSettingsPageMenu=0x7f0b0066;
        public static final int FreezeSettingsRootView=0x7f0b0003;
        public static final int FreezeSettingsScrollView=0x7f0b0008;
        public static final int FreezeSettingsTurnOnArrow=0x7f0b0071;
        public static final int FreezeSettingsTurnOnBottomLine=0x7f0b006e;
        public static final int FreezeSettingsTurnOnButtonGotIt=0x7f0b0073;
        public static final int FreezeSettingsTurnOnGuide=0x7f0b006a;
        public static final int FreezeSettingsTurnOnIntro=0x7f0b0072;
        public static final int FreezeSettingsTurnOnRectangle=0x7f0b006d;
        public static final int FreezeSettingsTurnOnSettingSetting=0x7f0b006b;
        public static final int FreezeSettingsTurnOnSettingState=0x7f0b0070;
        public static final int FreezeSettingsTurnOnSettingTitle=0x7f0b006f;
        public static final int FreezeSettingsTurnOnTopLine=0x7f0b006c;
        public static final int freezeSettingsAboutRootView=0x7f0b003d;
    }
    public static final class layout {
        public static final int freeze_overlay=0x7f030000;
        public static final int freeze_settings=0x7f030001;
        public static final int freeze_settings_about=0x7f030002;
        public static final int freeze_settings_demo_base=0x7f030003;
        public static final int freeze_settings_demo_page_1=0x7f030004;
        public static final int freeze_settings_demo_page_2=0x7f030005;
        public static final int freeze_settings_demo_page_3=0x7f030006;
        public static final int freeze_settings_demo_page_4=0x7f030007;
        public static final int freeze_settings_demo_page_5=0x7f030008;
        public static final int freeze_settings_demo_page_6=0x7f030009;
        public static final int freeze_settings_gesture=0x7f03000a;
        public static final int freeze_settings_page_base_bottom=0x7f03000b;
        public static final int freeze_settings_page_freeze_accessibility=0x7f03000c;
        public static final int freeze_settings_page_menu=0x7f03000d;
        public static final int freeze_settings_turn_on=0x7f03000e;
    }
    public static final class string {
        public static final int accessibility_menu_title=0x7f070000;
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070002;
        public static final int button_about=0x7f070003;
        public static final int button_demo=0x7f070004;
        public static final int button_feedback=0x7f070005;
        public static final int button_finish=0x7f070006;
        public static final int button_freeze_on_flip=0x7f070007;
        public static final int button_freeze_on_gesture=0x7f070008;
        public static final int button_freeze_on_touch=0x7f070009;
        public static final int button_general_enable_now_title=0x7f07000a;
        public static final int button_general_enable_on_reboot_title=0x7f07000b;
        public static final int button_general_freeze_buttons=0x7f07000c;
        public static final int button_general_freeze_rotation=0x7f07000d;
        public static final int button_general_freeze_volume=0x7f07000e;
        public static final int button_general_keep_screen_on=0x7f07000f;
        public static final int button_gotit=0x7f070010;
        public static final int button_next=0x7f070011;
        public static final int button_no=0x7f070012;
        public static final int button_ok=0x7f070013;
        public static final int button_timeout_enable=0x7f070014;
        public static final int button_timeout_swipe_enable=0x7f070015;
        public static final int button_upgrade=0x7f070016;
        public static final int button_yes=0x7f070017;
        public static final int buttton_freeze_on_proximity=0x7f070018;
        public static final int title_accessibility_on=0x7f070019;
        public static final int title_accessibility_state=0x7f07001a;
        public static final int title_demo_page_1_1=0x7f07001b;
        public static final int title_demo_page_1_2=0x7f07001c;
        public static final int title_demo_page_2=0x7f07001d;
        public static final int title_demo_page_3=0x7f07001e;
        public static final int title_demo_page_4=0x7f07001f;
        public static final int title_demo_page_5=0x7f070020;
        public static final int title_demo_page_6=0x7f070021;
        public static final int title_draw_gesture=0x7f070022;
        public static final int title_feedback_chooser=0x7f070023;
        public static final int title_feedback_email_body=0x7f070024;
        public static final int title_feedback_email_title=0x7f070025;
        public static final int title_freeze=0x7f070026;
        public static final int title_general=0x7f070027;
        public static final int title_getsure_escape_title=0x7f070028;
        public static final int title_notification=0x7f070029;
        public static final int title_timeout=0x7f07002a;
        public static final int title_unfreeze=0x7f07002b;
        public static final int title_version=0x7f07002c;
        public static final int title_wizard_accessibility_on=0x7f07002d;
        public static final int title_wizard_block_home=0x7f07002e;
        public static final int title_wizard_clear_defaults=0x7f07002f;
        public static final int title_wizard_default_launcher=0x7f070030;
        public static final int title_wizard_freeze_launcher=0x7f070031;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        /** Application theme.
         */
        public static final int AppTheme=0x7f080001;
        public static final int FreezeAboutTheme=0x7f080002;
        public static final int FreezeDemoTheme=0x7f080003;
        public static final int FreezeOverlayTheme=0x7f080004;
        public static final int FreezePageTheme=0x7f080005;
        public static final int FreezeSettingsGestureTheme=0x7f080006;
        public static final int FreezeSettingsMenuTheme=0x7f080007;
        public static final int FreezeSettingsTheme=0x7f080008;
        public static final int FreezeTimeoutBarTheme=0x7f080009;
    }
    public static final class xml {
        public static final int freezeaccessibilityservice=0x7f050000;
    }
    public static final class styleable {
        /**  Attributes for FreezeSettingsButton 
         */
        public static final int[] FreezeSettingsButton={
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.galnora.freezelite.R.attr#LevelTextArray}
          attribute's value can be found in the {@link #FreezeSettingsButton} array.


          <p>Must be a string array reference value.
          @attr name com.galnora.freezelite.R.attr:LevelTextArray
        */
        public static final int FreezeSettingsButton_LevelTextArray=0;
    }
}
