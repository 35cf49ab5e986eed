/*
 * Holds the shared constants of the camera UI and the few mutable statics that other classes read.
 * The class has no methods, so no call order applies. Data moves between classes only through
 * static reads and writes of the non-final fields (the main UI scale and the two typefaces) and
 * through whatever is stored inside the three final size objects. The integer constants fall into
 * three groups: view-ID blocks built from base values, event codes, and layout sizes, margins and
 * durations. Notify codes sit just above CAMAPP_UI_NOTIFY_BASE, and message codes sit between
 * CAMAPP_MSG_BASE and CAMAPP_UI_MSG_MAX. Several dimensions are derived from other constants, so
 * editing one base value moves the values derived from it.
 */
package com.arcsoft.mobilecamera.ui;

import android.graphics.Typeface;

import com.arcsoft.mobilecamera.define.MSize;

public class UIGlobalDef {
    /**
     * These are final references, created once at class load with the no-argument constructor.
     * They can never be replaced, so every reader shares these three instances, and any later size
     * has to be written into them rather than assigned.
     */
    public static final MSize APP_SCREEN_SIZE = new MSize();
    public static final MSize APP_SURFACE_SIZE = new MSize();
    public static final MSize APP_REAL_SURFACE_SIZE = new MSize();
    /**
     * This field is not final and starts at 1.0f, so any class may overwrite it at any time. It is
     * neither volatile nor guarded, so a write on one thread is not guaranteed to be seen by a
     * read on another.
     */
    public static float APP_MAIN_UI_SCALE = 1.0f;
    
    /**
     * Both typefaces stay null until some code assigns them, so any reader that runs earlier, or
     * in a path where they were never set, must cope with null.
     */
    public static Typeface CAMERA_TITLE_TEXT_TYPEFACE = null;
    public static Typeface CAMERA_NORMAL_TEXT_TYPEFACE = null;
    /**
     * The help-toast sizes and paddings here are plain literals with no links between them, so
     * each one can be tuned without shifting any other constant.
     */
    public static final int HELP_TEXT_SINGLE_CONTNET_HEIGHT = 50;
    public static final int HELP_TEXT_SINGLE_TOAST_VIEW_WIDTH = 600;
    public static final int TOAST_TEXT_PADDING = 20;
    
    public static final int HELP_TEXT_COMPLEX_CONTNET_VIEW_HEIGHT = 120;
    public static final int HELP_TEXT_COMPLEX_TITLE_VIEW_HEIGHT = 56;
    public static final int HELP_TEXT_COMPLEX_VIEW_WIDTH = 360;
    public static final int HELP_TEXT_COMPLEX_VIEW_TOP_MARGIN = 6;
    public static final int HELP_TEXT_COMPLEX_VIEW_LEFT_MARGIN = 220;
    public static final int HELP_TEXT_BOTTOM_BAR_SINGLE_MARGIN = 80;
    public static final int HELP_TEXT_BOTTOM_BAR_COMPLEX_MARGIN = 20;

    /**
     * IDs in this block run from base+1 (ID_BTN_FLASH_AUTO, 144703489) to base+25
     * (ID_SETTING_MAIN_TITLE, 144703513). Most are written as literals, so changing this base does
     * not move them. Only the capture icon, the helper content view and the related-setting
     * backgrounds are computed from other constants.
     */
    public static final int CAMAPP_COMMON_VIEW_ID_BASE = 144703488;
    public static final int ID_BTN_FLASH_AUTO = 144703489;
    public static final int ID_BTN_FLASH_ON = 144703490;
    public static final int ID_BTN_FLASH_TORCH = 144703491;
    public static final int ID_BTN_FLASH_OFF = 144703492;
    public static final int ID_BTN_LINE_1 = 144703493;
    public static final int ID_BTN_LINE_2 = 144703494;
    public static final int ID_BTN_CAMERA_VIDEO = 144703495;
    public static final int ID_BTN_FRONT_BACK = 144703496;
    public static final int ID_BTN_FLASH = 144703497;
    public static final int ID_BTN_SETTING = 144703498;
    public static final int ID_BTN_MODE = 144703499;
    public static final int ID_BTN_CAPTURE = 144703500;
    public static final int ID_BTN_CAPTURE_ICON = ID_BTN_CAPTURE + 1; // 144703501
    public static final int ID_BTN_GALLERY = 144703502;
    public static final int ID_BTN_REVIEW_PLAY = 144703503;
    public static final int ID_ZOOM_BAR = 144703504;
    public static final int ID_HELPER_VIEW = 144703505;
    // Shares its value with ID_BTN_FLASH_ON
    public static final int ID_HELPER_TITLE_VIEW = 144703490;
    /**
     * This ID is computed from ID_HELPER_VIEW, so moving ID_HELPER_VIEW moves it too and could
     * make it collide with ID_BENCHMARK_VIEW (144703508).
     */
    public static final int ID_HELPER_CONTENT_VIEW = ID_HELPER_VIEW + 2; // 144703507
    public static final int ID_BENCHMARK_VIEW = 144703508;
    
    public static final int ID_RELATED_SETTING_LEFT_BACKGROUND = 144703509;
    /**
     * Adding 1 and 2 gives 144703510 and 144703511, which end just below the literal
     * ID_BTN_WATERMARK (144703512). Shifting the left-background base forward would make these two
     * collide with the literals that follow.
     */
    public static final int ID_RELATED_SETTING_MID_BACKGROUND = ID_RELATED_SETTING_LEFT_BACKGROUND + 1;
    public static final int ID_RELATED_SETTING_RIGHT_BACKGROUND = ID_RELATED_SETTING_LEFT_BACKGROUND + 2;
    public static final int ID_BTN_WATERMARK = 144703512;
    public static final int ID_SETTING_MAIN_TITLE = 144703513;
    
    /**
     * The view IDs below use offsets +1 to +5 and +9 from this base. The left bar takes +4 and the
     * right bar +3, so a new view needs an offset not already used by a sibling.
     */
    public static final int CAMAPP_VIEW_ID_BASE = 134217728;

    public static final int CAMAPP_PREVIEW_SURFACE_ID = CAMAPP_VIEW_ID_BASE + 1; // 134217729
    public static final int CAMAPP_GUIDE_LINE_ID = CAMAPP_VIEW_ID_BASE + 2; // 134217730
    public static final int CAMAPP_LEFT_BAR_ID = CAMAPP_VIEW_ID_BASE + 4; // 134217732
    public static final int CAMAPP_RIGHT_BAR_ID = CAMAPP_VIEW_ID_BASE + 3; // 134217731
    public static final int CAMAPP_TIMER_BACKGROUND_ID = CAMAPP_VIEW_ID_BASE + 5; // 134217733
    public static final int CAMAPP_HELP_GUIDE_PAGE_ID = CAMAPP_VIEW_ID_BASE + 9; // 134217737

    /**
     * 130024448 equals CAMAPP_TITLE_BAR_BASE_VIEW_ID (130023424) plus 1024, which places this
     * block inside the title-bar ID layout.
     */
    public static final int ID_LINE_BASE = 130024448;

    public static final int CAMAPP_RELATED_SETTING_KEY_ITEM_BASE = 133173248;
    
    /**
     * The title-bar bases are spaced 256 apart from this value. The title bar itself is at +0 (IDs
     * +1 to +7), ID_RIGHT_BUTTON_BASE at +256, ID_RIGHT_LINE_BASE at +512, ID_BUTTON_BASE at +768,
     * ID_LINE_BASE at +1024 and ID_PIC_CLEAR_LINE_BASE at +1280. An index added to any base must
     * stay under 256 to avoid entering the next block.
     */
    public static final int CAMAPP_TITLE_BAR_BASE_VIEW_ID = 130023424;
    
    public static final int ID_BTN_BACK = CAMAPP_TITLE_BAR_BASE_VIEW_ID + 1; // 130023425
    public static final int ID_TEXT_TITLE = CAMAPP_TITLE_BAR_BASE_VIEW_ID + 2; // 130023426
    public static final int ID_MORE_BAR = CAMAPP_TITLE_BAR_BASE_VIEW_ID + 3; // 130023427
    public static final int ID_BTN_SAVE = CAMAPP_TITLE_BAR_BASE_VIEW_ID + 4; // 130023428
    public static final int ID_BTN_EDIT = CAMAPP_TITLE_BAR_BASE_VIEW_ID + 5; // 130023429
    public static final int ID_BTN_MANUAL = CAMAPP_TITLE_BAR_BASE_VIEW_ID + 6; // 130023430
    public static final int ID_BTN_SWITCH = CAMAPP_TITLE_BAR_BASE_VIEW_ID + 7; // 130023431

    /**
     * 0x200 is 512, giving 130023936, which sits between ID_RIGHT_BUTTON_BASE (+256) and
     * ID_BUTTON_BASE (+768). This is the only base in the group written relative to the title-bar
     * base rather than as a literal.
     */
    public static final int ID_RIGHT_LINE_BASE = CAMAPP_TITLE_BAR_BASE_VIEW_ID + 0x200;
    
    /**
     * 130024192 is the title-bar base plus 768, and 130023680 is the base plus 256. Both are
     * literals, so they do not follow a change to CAMAPP_TITLE_BAR_BASE_VIEW_ID.
     */
    public static final int ID_BUTTON_BASE = 130024192;
    public static final int ID_RIGHT_BUTTON_BASE = 130023680;

    /**
     * 130024704 is the title-bar base plus 1280, the highest block in this group.
     */
    public static final int ID_PIC_CLEAR_LINE_BASE = 130024704;

    /**
     * 0x7d00000 is 131072000 in decimal, and the three mode-page item IDs take offsets +1, +2 and
     * +3.
     */
    public static final int CAMAPP_MODE_PAGE_BASE_VIEW_ID = 0x7d00000;
    public static final int MODE_PAGE_ITEM_ID_ICON = CAMAPP_MODE_PAGE_BASE_VIEW_ID + 1; // 131072001
    public static final int MODE_PAGE_ITEM_ID_TEXT = CAMAPP_MODE_PAGE_BASE_VIEW_ID + 2; // 131072002
    public static final int MODE_PAGE_ITEM_ID_PRICE = CAMAPP_MODE_PAGE_BASE_VIEW_ID + 3; // 131072003
    
    /**
     * This code equals CAMAPP_MSG_BASE plus 18, so it belongs with the message codes even though
     * it is declared among the notify codes. CAMPP_MSG_COLLAGE_MORE is derived from it.
     */
    public static final int CAMPP_MSG_APP_INIT = 117702674;
    public static final int CAMAPP_NOTIFY_WELCOME_DRAG_START = 117571634;
    public static final int CAMAPP_NOTIFY_WELCOME_DRAG_RESET = 117571635;
    public static final int CAMAPP_NOTIFY_WELCOME_DRAG_OUT = 117571636;
    public static final int CAMAPP_NOTIFY_PMK_FILM_PLAY_FINISH = 117571636;
    public static final int CAMAPP_NOTIFY_CLOSE_RELATED_DIALOG = 117571729;
    public static final int CAMAPP_NOTIFY_OBJECY_TOUCH_POINT = 117571650;
    public static final int CAMAPP_NOTIFY_PREVIEW_CHANGED = 117571654;
    public static final int CAMAPP_NOTIFY_SHOW_SHORT_HELP_TOAST = 117571665;
    public static final int CAMAPP_NOTIFY_LOCATION_GETDATA = 117571657;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_APROVE_CLICK = 117571621;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_PICBEST_MODE = 117571737;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_MAGICLIGHT_EFFECT = 117571842;
    public static final int CAMAPP_NOTIFY_AUTO_PICBEST_START = 117571840;
    public static final int CAMAPP_NOTIFY_AUTO_PICBEST_FINSIH = 117571841;
    public static final int CAMAPP_NOTIFY_PURCHASE_RESULT = 117571682;
    public static final int CAMAPP_NOTIFY_GUIDELINE_HIDE = 117571669;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_SMILE = 117571733;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_TOUCHSHOT = 117571735;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_TIMER = 117571734;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_CALENDAR = 117571738;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_BEAUTY = 117571741;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_FRAME_RATE = 117571740;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_RECORD_INTERVAL = 117571739;
    
    /**
     * The related-setting codes cluster upward from this value (117571728). The close-dialog code
     * is +1, burst +2, effect +3, HDR +4, smile +5, timer +6, touchshot +7, PicBest mode +9, and
     * so on up to PMK selfie at 117571744.
     */
    public static final int CAMAPP_NOTIFY_OPEN_RELATED_DIALOG = 117571728;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_BURST = 117571730;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_EFFECT = 117571731;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_HDR = 117571732;
    public static final int CAMAPP_NOTIFY_ABOUT_FEEDBACK_CLICK = 117571663;
    public static final int CAMAPP_NOTIFY_SWITCH_CAMERA_VIDEO = 117571656;
    public static final int CAMAPP_MSG_SHOW_WAITING_VIEW = 117702662;
    public static final int CAMAPP_NOTIFY_LAUNCH_GPS = 117571653;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_PMKSELFIE = 117571744;
    public static final int CAMAPP_NOTIFY_RELATIVE_SETTING_NIGHTHAWK = 117571743;
    
    
    public static final int CAMAPP_NOTIFY_SET_MOVIE_FILE = 117571648;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_FILTER_CLICK = 117571624;
    /**
     * Relative to CAMAPP_UI_NOTIFY_BASE (117571584), the capture-button codes are long-pressed +1,
     * focus +2, down +3, up +4 and released +5. The switch, view and no-media toolbar codes follow
     * at +6, +7 and +8.
     */
    public static final int CAMAPP_NOTIFY_TOOLBAR_BUTTON_CAPTURE_UP = 117571588;
    public static final int CAMAPP_NOTIFY_TOOLBAR_BUTTON_CAPTURE_DOWN = 117571587;
    public static final int CAMAPP_NOTIFY_TOOLBAR_BUTTON_CAPTURE_LONG_PRESSED = 117571585;
    public static final int CAMAPP_NOTIFY_TOOLBAR_BUTTON_CAPTURE_FOCUS = 117571586;
    public static final int CAMAPP_NOTIFY_TOOLBAR_BUTTON_CAPTURE_RELEASED = 117571589;
    public static final int CAMAPP_NOTIFY_STORY_LIST_ADD_NEW_CLICK = 117571651;
    public static final int CAMAPP_NOTIFY_SETTING_RESET = 117571699;
    public static final int CAMAPP_NOTIFY_SETTING_ABOUT = 117571700;
    public static final int CAMAPP_NOTIFY_SELECT_PAGE_CLOSE = 117571659;
    public static final int CAMAPP_NOTIFY_SELECT_PAGE_OPEN = 117571660;
    public static final int CAMAPP_NOTIFY_TIMER_SELFSHOT = 117571649;
    
    public static final int CAMAPP_NOTIFY_SWITCH_SHOT_MODE = 117571661;

    /**
     * The review-toolbar click codes occupy base+32 (share) through base+42 (more). Confirm sits
     * apart at base+53.
     */
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_BACK_CLICK = 117571618;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_DELETE_CLICK = 117571619;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_CONFIRM_CLICK = 117571637;
    /**
     * The about-page IDs are ABOUT_PAGE_ID_BASE (133169152) plus 1 to 8. In order these are top
     * layout +1, product icon +2, product name +3, top line +4, scroll view +5, bottom line +6,
     * bottom logo +7 and bottom layout +8. They are written as literals, so the base does not move
     * them.
     */
    public static final int CAMAPP_ABOUT_PAGE_TOP_LAYOUT = 133169153;
    public static final int CAMAPP_ABOUT_PAGE_BOTTOM_LAYOUT = 133169160;
    public static final int CAMAPP_ABOUT_PAGE_BOTTOM_LINE = 133169158;
    public static final int CAMAPP_ABOUT_PAGE_SCROLL_VIEW = 133169157;
    public static final int CAMAPP_ABOUT_PAGE_BOTTOM_LOGO = 133169159;
    public static final int CAMAPP_ABOUT_PAGE_PRODUCT_ICON = 133169154;
    public static final int CAMAPP_ABOUT_PAGE_PRODUCT_NAME = 133169155;
    public static final int CAMAPP_ABOUT_PAGE_TOP_LINE = 133169156;
    public static final int CAMAPP_ABOUT_PAGE_ID_BASE = 133169152;
    
    
    /**
     * 117702656 is 0x7040000, which is 0x20000 above CAMAPP_UI_NOTIFY_BASE. Every CAMAPP_MSG_ code
     * is this base plus a small offset, for example CANCEL_FOCUS +1 and SELECT_MAGICLIGHT_EFFECT
     * +36.
     */
    public static final int CAMAPP_MSG_BASE = 117702656;
    public static final int CAMAPP_MSG_SELFSHOT_TIMER = 117702659;
    public static final int CAMAPP_MSG_VIDEO_TEXT_UPDATE_TIMER = 117702660;
    public static final int CAMAPP_MSG_FOCUSING_CAPTURE = 117702661;
    public static final int CAMAPP_MSG_ON_LONG_PRESS = 117702663;
    
    public static final int CAMAPP_MSG_CANCEL_FOCUS = 117702657;
    public static final int CAMAPP_MSG_SET_BUSY_STATE = 117702658;
    public static final int CAMAPP_MSG_STOP_GALLERYBTN_THREAD = 117702667;
    public static final int CAMAPP_MSG_SNAPSHOT_FINISH = 117702666;
    /**
     * These three codes are computed from CAMAPP_MSG_SNAPSHOT_FINISH (117702666) as +3, +4 and +5,
     * giving 117702669, 117702670 and 117702671. Moving the snapshot code drags all three along
     * with it.
     */
    public static final int CAMAPP_MSG_SWITCH_CAMERA_VIDEO = CAMAPP_MSG_SNAPSHOT_FINISH + 3; // 117702669
    public static final int CAMAPP_MSG_SWITCH_SENSOR = CAMAPP_MSG_SNAPSHOT_FINISH + 4; // 117702670
    public static final int CAMAPP_MSG_SWITCH_ANIM_END = CAMAPP_MSG_SNAPSHOT_FINISH + 5; // 117702671
    public static final int CAMAPP_MSG_SCANNER_BACK = 117702665;
    /**
     * 0x704FFFF is CAMAPP_MSG_BASE plus 65535 (117768191), so message codes have room for offsets
     * up to 65535 before reaching this maximum.
     */
    public static final int CAMAPP_UI_MSG_MAX = 0x704FFFF;
    
    /**
     * 0x7020000 is 117571584. Each CAMAPP_NOTIFY_ code is this base plus an offset, for example
     * TOOLBAR_BUTTON_CAPTURE_LONG_PRESSED is +1 and RELATIVE_SETTING_MAGICLIGHT_EFFECT is +258.
     */
    public static final int CAMAPP_UI_NOTIFY_BASE = 0x7020000;
    public static final int CAMAPP_NOTIFY_ON_PROGRESS_DIALOG_OPEN = 117571666;
    public static final int CAMAPP_NOTIFY_ON_PROGRESS_DIALOG_CLOSE = 117571667;
    public static final int CAMAPP_NOTIFY_SWITCH_SENSOR = 117571655;
    public static final int CAMAPP_NOTIFY_SET_PREVIEW_SURFACE_SIZE = 117571652;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_SHARE_CLICK = 117571616;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_INFO_CLICK = 117571617;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_MORE_CLICK = 117571626;
    public static final int CAMAPP_NOTIFY_TOOLBAR_BUTTON_SWITCH_CLICK = 117571590;
    public static final int CAMAPP_NOTIFY_SELFPORTRAIT_TIME = 117571680;
    public static final int CAMAPP_NOTIFY_ABOUT_PAGE_DISMISS = 117571664;
    public static final int CAMAPP_NOTIFY_OPEN_MOVIE_LIST = 117571658;
    public static final int CAMAPP_NOTIFY_TOOLBAR_BUTTON_VIEW_CLICK = 117571591;
    public static final int CAMAPP_NOTIFY_TOOLBAR_BUTTON_VIEW_NO_MEDIA = 117571592;
    public static final int CAMAPP_NOTIFY_MODE_PAGE_BUTTON_CLICK = 117571632;
    public static final int CAMAPP_NOTIFY_TOUCH_TASKBAR = 117571681;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_RETAKE_CLICK = 117571622;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_MAGIC_CLICK = 117571623;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_CROP_CLICK = 117571625;
    public static final int CAMAPP_NOTIFY_SETTING_EXPOSURE = 117571696;
    public static final int CAMAPP_NOTIFY_SETTING_SHARPNESS = 117571697;
    public static final int CAMAPP_NOTIFY_SETTING_CONTRAST = 117571698;
    
    public static final int CAMAPP_MSG_SCANNER_CORP_IMAGE = 117702664;
    
    
    
    public static final int CAMAPP_MSG_START_CAPTURE_DELAY = 117702676;
    public static final int CAMAPP_NOTIFY_REVIEWTOOLBAR_PLAY_CLICK = 117571620;
    
    public static final int CAMAPP_NOTIFY_MODE_PAGE_WELCOME_SKIP = 117571633;
    public static final int CAMAPP_MSG_MODE_PAGE_ANIMATION_FINISH = 117702675;
    public static final int CAMAPP_MSG_RESET_EXIT_TIME = 117702679;
    public static final int CAMAPP_MSG_EFFECT_SAVE_DONE = 117702680;
    public static final int CAMAPP_MSG_UPDATE_PMK_ITEM_IMAGE = 117702678;
    
    public static final int CAMAPP_MSG_WATERMARK_TEMPLATE_BAR_SCROLLER_DST = 117702681;

    /**
     * This code is computed as CAMPP_MSG_APP_INIT minus 1, so changing the init code moves this
     * one as well. Both must stay clear of CAMAPP_MSG_MODE_PAGE_ANIMATION_FINISH (117702675).
     */
    public static final int CAMPP_MSG_COLLAGE_MORE = CAMPP_MSG_APP_INIT - 1; // 117702673
    /**
     * This value is CAMAPP_MSG_BASE plus 32. It is a separate code from CAMAPP_MSG_ON_LONG_PRESS
     * (117702663), so a handler that matches one does not receive the other.
     */
    public static final int CAMAPP_MSG_LONG_PRESS = 117702688;

    public static final int CAMAPP_MSG_BESTSHOT_REVIEW_ITEM_CHECKBOX_CLICK = 117702689;
    public static final int CAMAPP_MSG_BESTSHOT_REVIEW_ITEM_CLICK = 117702690;
    public static final int CAMAPP_MSG_BENCHMARK_INFO = 117702691;
    public static final int CAMAPP_MSG_SELECT_MAGICLIGHT_EFFECT = 117702692;

    /**
     * The durations are plain integers with no unit attached here. The offset durations (400) are
     * larger than the alpha and first-click durations they pair with.
     */
    public static final int MODE_PAGE_SCROLL_ANIMATION_DURATION = 400;
    public static final int MODE_PAGE_TRANS_ANIMATION_DURATION = 300;
    public static final int MODE_PAGE_ALPHA_ANIMATION_DURATION = 300;
    public static final int MODE_PAGE_ALPHA_ANIMATION_OFFSET_DURATION = 400;
    public static final int PAGE_BUTTON_CLICK_FIRST_DURATION = 250;
    public static final int PAGE_BUTTON_CLICK_FIRST_OFFSET_DURATION = 400;
    public static final int PAGE_BUTTON_CLICK_SECOND_DURATION = 250;
    public static final int PAGE_BUTTON_SELECT_ANIMATION_DURATION = 150;

    public static final int MODE_PAGE_SCENC_VIEW_MARGIN = 25;

    
    public static final int MODE_PAGE_BUTON_PRICE_MARGIN_LEFT = 8;
    /**
     * The top margin of the price badge is negative, so whatever applies it has to accept negative
     * margins. The same holds for the negative scene-view, exposure, face-level, progress-bar and
     * benchmark margins below.
     */
    public static final int MODE_PAGE_BUTON_PRICE_MARGIN_TOP = -8;
    
    public static final int ABOUT_PAGE_POTRAIT_FEED_BACK_RIGHT_MARGIN = 25;
    public static final MSize ABOUT_PAGE_FEEDBACK_BTN_SIZE = new MSize(200, 60);
    public static final int ABOUT_PAGE_POTRAIT_ICON_LEFT_MARGIN = 25;
    public static final int ABOUT_PAGE_PRODUCT_ICON_LEFT_MARGIN = 50;

    public static final int ABOUT_PAGE_POTRAIT_SCROLL_TEXT_PADDING_HOR = 25;
    public static final int ABOUT_PAGE_TOP_FEED_BACK_RIGHT_MARGIN = 50;
    public static final int ABOUT_PAGE_WIDTH = 755;

    public static final int SCENE_VIEW_LANDSCAPE_MARGIN = 30;
    public static final int SCENE_VIEW_PORTRAIT_MARGIN = -25;
    public static final int SCENE_VIEW_LANDSCAPE_MARGIN_BAR = 45;
    public static final int SCENE_VIEW_PORTRAIT_MARGIN_BAR = 45;
    public static final int SCENE_VIEW_TEXT_WIDTH = 150;
    public static final int FACELEVEL_BAR_MARGIN = -116;
    public static final int EXPOSURE_VIEW_LANDSCAPE_MARGIN = 166;
    public static final int EXPOSURE_VIEW_PORTRAIT_MARGIN = -70;

    public static final int RELEATED_SETTING_MARGIN_BAR = 30;
    public static final int RELEATED_DIALOG_FIRST_ITEM_MARGIN_LEFT = 10;

    public static final int PROGRESS_BAR_MARGIN_LAND_H = 20;
    public static final int PROGRESS_BAR_MARGIN_LAND_V = -80;
    public static final int PROGRESS_BAR_MARGIN_PORT_H = 170;
    public static final int PROGRESS_BAR_MARGIN_PORT_V = -170;
    public static final int PROGRESS_BAR_WIDTH = 482;

    /**
     * The progress-bar dialog size (550, 160) is a separate constant from PROGRESS_DIALOG_SIZE
     * (480, 150) further down, so the two dialogs are sized independently.
     */
    public static final MSize PROGRESS_BAR_DIALOG_SIZE = new MSize(550, 160);

    public static final int BENCHMARK_LANDSCAPE_RIGHT_MARGIN = 170;
    public static final int BENCHMARK_LANDSCAPE_BOTTOM_MARGIN = 20;
    public static final int BENCHMARK_PORTRAIT_LEFT_MARGIN = -20;
    public static final int BENCHMARK_PORTRAIT_BOTTOM_MARGIN = 170;
    
    /**
     * This delay is 3000, fifteen times PMK_GALLERY_FOCUS_ITEM_DURATION.
     */
    public static final int TEMPLATE_BAR_HID_ANIM_DELAY = 3000;
    
    public static final MSize SCENE_VIEW_IMAGE_SIZE = new MSize(63, 48);
    public static final MSize PROGRESS_DIALOG_SIZE = new MSize(480, 150);
    
    public static final MSize PAGE_COUNT_BUTTON_SIZE = new MSize(46, 46);
    public static final MSize ABOUT_PAGE_ARC_LOGO_SIZE = new MSize(77, 23);
    public static final int ABOUT_PAGE_ARC_LOGO_MARGIN_LEFT = 20;
    /**
     * The sum evaluates to 151, which is the 87 used without a gallery plus 64.
     */
    public static final int TITLE_BAR_BACK_BUTTON_WIDTH = 87 + 64;
    public static final int TITLE_BAR_BACK_BUTTON_WIDTH_WITHOUT_GALLERY = 87;
    public static final int TITLE_BAR_RIGHT_BUTTON_WIDTH = 120;
    public static final int TITLE_BAR_RIGHT_SWITCH_BUTTON_WIDTH = 105;
    /**
     * With the base switch width of 105, the image button becomes 114 and the thumb 55. Changing
     * TITLE_BAR_RIGHT_SWITCH_BUTTON_WIDTH resizes both.
     */
    public static final int TITLE_BAR_RIGHT_SWITCH_IMAGE_BUTTON_WIDTH = TITLE_BAR_RIGHT_SWITCH_BUTTON_WIDTH + 9;
    public static final int TITLE_BAR_RIGHT_SWITCH_THUMB_BUTTON_WIDTH = TITLE_BAR_RIGHT_SWITCH_BUTTON_WIDTH - 50;

    public static final int TITLE_BAR_HEIGHT = 103;
    public static final int TITLE_BAR_TEXT_MARGIN_LEFT = 20;
    /**
     * This is the cap on right-side title-bar buttons. Together with TITLE_BAR_RIGHT_BUTTON_WIDTH
     * (120) and the line width (2), it bounds the space the right buttons can take.
     */
    public static final int TITLE_BAR_MAX_RIGHT_BUTTON_NUM = 4;
    public static final int TITLE_BAR_RIGHT_LINE_WIDTH = 2;

    public static final int ABOUT_PAGE_TOP_LAYOUT_HEIGHT = 150;
    public static final int ABOUT_PAGE_TOP_TEXT_LAYOUT_LEFT_MARGIN = 30;
    public static final int ABOUT_PAGE_PRODUCT_TOP_LAYOUT_TOP_MARGIN = 50;
    public static final int ABOUT_PAGE_PRODUCT_VERSION_TOP_MARGIN = 5;
    
    
    public static final int ABOUT_PAGE_SCROLL_HEIGHT = 400;
    public static final int ABOUT_PAGE_POTRAIT_SCROLL_HEIGHT = 501;
    public static final int ABOUT_PAGE_SCROLL_TEXT_PADDING_VER = 20;
    public static final int ABOUT_PAGE_SCROLL_TEXT_PADDING_HOR = 45;
    /**
     * This is a float multiplier rather than a size, so it scales line spacing instead of adding a
     * fixed gap.
     */
    public static final float ABOUT_PAGE_SCROLL_TEXT_LINE_SPACEING = 1.3f;
    public static final int ABOUT_PAGE_SCROLL_VIEW_RIGHT_MARGIN = 10;
    public static final int ABOUT_PAGE_BOTTOM_LAYOUT_HEIGHT = 100;
    public static final int ABOUT_PAGE_COPYRIGHT_LEFT_MARGIN = 30;

    public static final int LEFT_BAR_BUTTON_NUM = 4;
    public static final int RIGHT_BAR_WIDTH = 160;
    public static final int LEFT_BAR_WIDTH = 150;

    public static final int BURST_COUNT_VIEW_MARGIN = 13;
    public static final int BURST_COUNT_VIEW_ITEM_HOR_MARGIN = 13;
    public static final int PAGE_COUNT_LAYOUT_LEFT_MARGIN = 10;
    public static final int MORE_BAR_MARGIN_TOP = 115;
    public static final int MORE_BAR_MARGIN_RIGHT = 10;
    public static final int MORE_BAR_BUTTON_MARGIN_TOP = 23;
    
    public static final int FLASH_BAR_FIRST_BUTTON_MARGIN_TOP = 10;
    /**
     * This margin tracks RIGHT_BAR_WIDTH (160), and the camera margin is 38 less, at 122. Widening
     * the right bar shifts both flash-bar positions.
     */
    public static final int FLASH_BAR_VIDEO_MARGIN_BOTTOM = RIGHT_BAR_WIDTH;
    public static final int FLASH_BAR_CAMERA_MARGIN_BOTTOM = FLASH_BAR_VIDEO_MARGIN_BOTTOM - 38;
    public static final int FLASH_BAR_PORT_CAMERA_MARGIN_TOP = 15;
    /**
     * This evaluates to 15 plus 55, which is 70, so the video margin follows any change to the
     * camera margin.
     */
    public static final int FLASH_BAR_PORT_VIDEO_MARGIN_TOP = FLASH_BAR_PORT_CAMERA_MARGIN_TOP + 55;
    public static final int FLASH_BAR_PORT_MARGIN_LEFT = 210;

    public static final int DIALOG_DELETE_ICON_MARGIN_LEFT = 23;
    public static final int DIALOG_CONTENT_MARGIN_TOP = 100;
    public static final int DIALOG_CONTENT_MARGIN_LEFT = 23;
    public static final int DIALOG_TITLE_HEIGHT = 92;
    public static final int DIALOG_BTN_MARGIN_BOTTOM = 23;
    public static final int DIALOG_BTN_MARGIN_LEFT = 23;

    public static final int COMMON_ALPHA_DURATION = 200;
    /**
     * This aliases the alpha duration, so both common animations always run for the same 200.
     */
    public static final int COMMON_TRANS_DURATION = COMMON_ALPHA_DURATION;
    
    public static final MSize MORE_BAR_SIZE = new MSize(131, 363);
    public static final MSize MORE_BAR_LINE_SIZE = new MSize(131, 2);
    public static final MSize MORE_BAR_BUTTON_SIZE = new MSize(131, 109);

    public static final MSize LEFT_BAR_BUTTON_SIZE = new MSize(146, 146);
    public static final MSize RIGHT_BAR_MODE_BUTTON_SIZE = new MSize(146, 146);
    public static final MSize RIGHT_BAR_CAPTURE_BUTTON_SIZE = new MSize(146, 146);

    public static final MSize RIGHT_BAR_CAPTURE_ICON_SIZE = new MSize(60, 60);
    public static final MSize RIGHT_BAR_GALLERY_BUTTON_SIZE = new MSize(146, 146);
    public static final MSize RIGHT_BAR_GALLERY_IMAGE_SIZE = new MSize(70, 70);
    public static final MSize RELEATED_SETTING_BUTTON_SIZE = new MSize(120, 120);
    /**
     * The camera and video flash bars differ by 111 in their second value (353 against 242). That
     * equals one FLASH_BAR_BUTTON_SIZE second value (109) plus one FLASH_BAR_LINE_SIZE second
     * value (2).
     */
    public static final MSize FLASH_BAR_CAMERA_SIZE = new MSize(155, 353);
    public static final MSize FLASH_BAR_VIDEO_SIZE = new MSize(155, 242);
    public static final MSize FLASH_BAR_BUTTON_SIZE = new MSize(109, 109);
    public static final MSize FLASH_BAR_LINE_SIZE = new MSize(155, 2);
    public static final MSize INFO_DIALOG_SIZE = new MSize(650, 500);
    public static final MSize DIALOG_SIZE = new MSize(620, 350);
    public static final MSize DIALOG_DELETE_ICON_SIZE = new MSize(46, 47);
    public static final MSize DIALOG_BTN_SIZE = new MSize(282, 65);
    public static final MSize DIALOG_BTN_RESET_SIZE = new MSize(250, 65);

    public static final MSize HELP_TEXT_COMPLEX_TOAST_VIEW_SIZE = new MSize(596, 184);
    public static final MSize MODE_PAGE_BUTON_SIZE = new MSize(210, 210);
    public static final MSize MODE_PAGE_BUTON_IMG_SIZE = new MSize(198, 134);
    public static final MSize MODE_PAGE_BUTON_PRICE_SIZE = new MSize(37, 42);
    public static final MSize MODE_PAGE_SKIP_SIZE = new MSize(66, 134);
    public static final MSize MODE_PAGE_ANIM_SIZE = new MSize(198, 176);
    
    public static final int SETTING_PAGE_GRIDVIEW_LEFT_PADDING_LAND = 5;
    public static final int SETTING_PAGE_GRIDVIEW_RIGHT_PADDING_LAND = 1;
    public static final int SETTING_PAGE_GRIDVIEW_HEIGHT_LAND = 634;
    public static final int SETTING_PAGE_GRIDVIEW_HEIGHT_PORT = 895;
    public static final int SETTING_PAGE_GRIDVIEW_LEFT_PADDING_PORT = 2;
    public static final int SETTING_PAGE_GRIDVIEW_RIGHT_PADDING_PORT = 7;
    
    public static final int SETTING_PAGE_ITEMVIEW_TXT_TOP_MARGIN = 160;

    /**
     * Written as 92 minus 3, this gives 89, which is three less than DIALOG_TITLE_HEIGHT (92).
     */
    public static final int SETTING_PAGE_TITLE_HEIGHT = 92 -3;
    public static final int SETTING_PAGE_TITLE_BACK_WIDTH_LAND = 92;
    public static final int SETTING_PAGE_TITLE_TEXT_WIDTH_LAND = 884;

    /**
     * This value tracks SETTING_PAGE_ITEMVIEW_TXT_TOP_MARGIN, staying 22 below it.
     */
    public static final int SETTING_PAGE_ITEMVIEW_TXT_TOP_MARGIN2 = SETTING_PAGE_ITEMVIEW_TXT_TOP_MARGIN - 22; /*138*/
    public static final int SETTING_PAGE_LINE_WIDTH = 2;

    public static final MSize SETTING_PAGE_ITEMVIEW_SIZE_LAND = new MSize(241, 210);
    /**
     * Both portrait title widths follow RIGHT_BAR_WIDTH. With 160 they give 97 for the back button
     * and 624 for the text.
     */
    public static final int SETTING_PAGE_TITLE_BACK_WIDTH_PORT = RIGHT_BAR_WIDTH - 63;
    public static final int SETTING_PAGE_TITLE_TEXT_WIDTH_PORT = RIGHT_BAR_WIDTH + 464;

    public static final MSize SETTING_PAGE_ITEMVIEW_SIZE_PORT = new MSize(236, 210);
    public static final MSize SETTING_PAGE_LAYER_SIZE_LAND = new MSize(730, 718);
    public static final MSize SETTING_PAGE_LAYER_SIZE_PORT = new MSize(721, 730);

    public static final MSize EXPOSURE_VIEW_SIZE = new MSize(118, 591);
    public static final MSize ZOOM_BAR_SIZE = new MSize(60, 600);
    public static final MSize FACELEVEL_BAR_SIZE = new MSize(80, 591);

    /**
     * These evaluate to 103 plus 61, which is 164, and 160 plus 40, which is 200. Changing the
     * title-bar height or the right-bar width shifts the zoom bar.
     */
    public static final int ZOOM_BAR_TOP_MARGIN = TITLE_BAR_HEIGHT + 61;
    public static final int ZOOM_BAR_BOTTOM_MARGIN = RIGHT_BAR_WIDTH + 40;
    public static final int ZOOM_BAR_MARGIN = 300;
    
    public static final MSize PREVIEW_RECORDING_TIME_SIZE = new MSize(200, 55);
    public static final int PREVIEW_RECORDING_TIME_MARGIN_TOP = 30;
    /**
     * This evaluates to 150 plus 10, which is 160, so the recording-time label moves whenever
     * LEFT_BAR_WIDTH changes.
     */
    public static final int PREVIEW_RECORDING_TIME_MARGIN_LEFT = LEFT_BAR_WIDTH + 10;

    public static final MSize REVIEW_PLAY_BUTTON_SIZE = new MSize(130, 130);
    public static final MSize REVIEW_VIDEO_LOADING_THUMB_SIZE = new MSize(256, 246);

    public static final MSize BURST_COUNT_VIEW_SIZE = new MSize(31, 31);
    
    public static final MSize PMK_ARROW_SIZE = new MSize(60, 60);
    public static final int PMK_ARROW_MARGIN = 60;

    public static final int PMK_GALLERY_VIEW_MARGIN_VERTICAL = 40;
    public static final int PMK_GALLERY_VIEW_MARGIN_HORIZONTAL = 10;
    public static final int PMK_GALLERY_VIEW_BG_MARGIN_VERTICAL = 10;
    public static final int PMK_GALLERY_VIEW_BG_MARGIN_HORIZONTAL = 10;
    public static final int PMK_GALLERY_FOCUS_ITEM_DURATION = 200;
    public static final int PMK_GALLERY_NEW_ITEM_DURATION = 200;

    public static final MSize PMK_GUIDE_ROTATE_VIEW_SIZE = new MSize(200, 200);
    public static final MSize PMK_GUIDE_ARROW_VIEW_SIZE_LAND = new MSize(111, 80);
    public static final int PMK_GUIDE_ARROW_VIEW_MARGIN_VER = 30;
    public static final int PMK_GUIDE_ARROW_VIEW_MARGIN_HOR = 30;
    
    public static final MSize WATERMARK_TEMPLATE_ITEM_SIZE = new MSize(106, 106);
    /**
     * The bar width (145) exceeds the template item's first value (106) by 39. The item margin and
     * arrow width have to fit within that difference if they are laid out side by side.
     */
    public static final int WATERMARK_TEMPLATE_BAR_WIDTH = 145;
    public static final int WATERMARK_TEMPLATE_BG_ARROW_WIDTH = 8;
    public static final int WATERMARK_TEMPLATE_ITEM_MARGIN = 10;
    
}
