package com.seldavel.ui;

/** 自定义资源ID,不能与系统冲突 */
/*
 * 命名别忘 name 小写 format : [modules_]name mipmap : [drawable_]name,通用图片
 * id : [module_]name
 */
public final class R {
    public static final class anim {
        public static final int alpha_in = 0x7f05000a;
        public static final int alpha_out = 0x7f05000b;
        public static final int push_left_in = 0x7f05000e;
        public static final int push_left_out = 0x7f05000f;
        public static final int push_right_in = 0x7f050010;
        public static final int push_right_out = 0x7f050011;
        public static final int slide_left_in = 0x7f050013;
        public static final int slide_left_out = 0x7f050014;
        public static final int slide_right_in = 0x7f050016;
        public static final int slide_right_out = 0x7f050017;
        public static final int zoomin = 0x7f05001a;
        public static final int zoomout = 0x7f05001b;
    }
    public static final class attr {
        public static final int shadow = 0x7f0100ea;
        public static final int border_width = 0x7f0100e8;
        public static final int border = 0x7f0100e7;
        public static final int border_color = 0x7f0100e9;
        public final static int circularImageViewStyle = 0x7f01018e;
        public static final int cycleColor = 0x7f0100f3;
        //QRCodeView
        public static final int qrcv_topOffset = 0x7f01011c;
        public static final int qrcv_cornerSize = 0x7f01011d;
        public static final int qrcv_cornerLength = 0x7f01011e;
        public static final int qrcv_cornerColor = 0x7f01011f;
        public static final int qrcv_cornerDisplayType = 0x7f010120;
        public static final int qrcv_rectWidth = 0x7f010121;
        public static final int qrcv_barcodeRectHeight = 0x7f010122;
        public static final int qrcv_maskColor = 0x7f010123;
        public static final int qrcv_scanLineSize = 0x7f010124;
        public static final int qrcv_scanLineColor = 0x7f010125;
        public static final int qrcv_scanLineMargin = 0x7f010126;
        public static final int qrcv_isShowDefaultScanLineDrawable = 0x7f010127;
        public static final int qrcv_customScanLineDrawable = 0x7f010128;
        public static final int qrcv_borderSize = 0x7f010129;
        public static final int qrcv_borderColor = 0x7f01012a;
        public static final int qrcv_animTime = 0x7f01012b;
        public static final int qrcv_verticalBias = 0x7f01012c;
        public static final int qrcv_toolbarHeight = 0x7f01012d;
        public static final int qrcv_isBarcode = 0x7f01012e;
        public static final int qrcv_qrCodeTipText = 0x7f01012f;
        public static final int qrcv_barCodeTipText = 0x7f010130;
        public static final int qrcv_tipTextSize = 0x7f010131;
        public static final int qrcv_tipTextColor = 0x7f010132;
        public static final int qrcv_isTipTextBelowRect = 0x7f010133;
        public static final int qrcv_tipTextMargin = 0x7f010134;
        public static final int qrcv_isShowTipTextAsSingleLine = 0x7f010135;
        public static final int qrcv_isShowTipBackground = 0x7f010136;
        public static final int qrcv_tipBackgroundColor = 0x7f010137;
        public static final int qrcv_isScanLineReverse = 0x7f010138;
        public static final int qrcv_isShowDefaultGridScanLineDrawable = 0x7f010139;
        public static final int qrcv_customGridScanLineDrawable = 0x7f01013a;
        public static final int qrcv_isOnlyDecodeScanBoxArea = 0x7f01013b;
        public static final int qrcv_isShowLocationPoint = 0x7f01013c;
        public static final int qrcv_isAutoZoom = 0x7f01013d;
        //SwipeListView
        public static final int swipeOpenOnLongPress= 0x7f010177;
        public static final int swipeAnimationTime= 0x7f010178;
        public static final int swipeOffsetLeft= 0x7f010179;
        public static final int swipeOffsetRight= 0x7f01017a;
        public static final int swipeCloseAllItemsWhenMoveList= 0x7f01017b;
        public static final int swipeFrontView= 0x7f01017c;
        public static final int swipeBackView= 0x7f01017d;
        public static final int swipeMode= 0x7f01017e;
        public static final int swipeActionLeft= 0x7f01017f;
        public static final int swipeActionRight= 0x7f010180;
        public static final int swipeDrawableChecked= 0x7f010181;
        public static final int swipeDrawableUnchecked= 0x7f010182;
    }
    public static final class drawable {
        public static final int bg_timer_picker_item = 0x7f02007a;
        //时间选择器
        public static final int bg_timer_picker_current_item = 0x7f020079;
        public static final int calendar_bg = 0x7f0200dd;
        public static final int calendar_day_bg = 0x7f0200de;
        public static final int timepicker_divider = 0x7f020275;
        public static final int timerpicker_line = 0x7f020276;
        public static final int ic_cal_title = 0x7f020172;
        public static final int listview_arrow = 0x7f0201f8;
    }


    public static final class id {
        public static final int center = 0x7f0e004c;
        public static final int inside = 0x7f0e004d;
        public static final int none = 0x7f0e0023;
        public static final int bgaqrcode_camera_preview = 0x7f0e0006;
        public static final int left = 0x7f0e0053;
        public static final int right = 0x7f0e0054;
        public static final int both = 0x7f0e0052;
        public static final int choice = 0x7f0e0055;
        public static final int dismiss = 0x7f0e0056;
        public static final int reveal = 0x7f0e0057;
        public static final int listview_footer_content = 0x7f0e036e;
        public static final int listview_footer_hint_textview = 0x7f0e0357;
        public static final int listview_footer_progressbar = 0x7f0e036f;
        public static final int listview_header_arrow = 0x7f0e0374;
        public static final int listview_header_content = 0x7f0e0370;
        public static final int listview_header_hint_textview = 0x7f0e0372;
        public static final int listview_header_progressbar = 0x7f0e0375;
        public static final int listview_header_text = 0x7f0e0371;
        public static final int listview_header_time = 0x7f0e0373;
    }
    public static final class layout {
        public static final int pulllistview_header = 0x7f0400fc;
        public static final int pulllistview_footer = 0x7f0400fb;
    }
    public static final class mipmap {
        public static final int qrcode_default_grid_scan_line = 0x7f030000;
        public static final int qrcode_default_scan_line = 0x7f030001;
    }
    public static final class style {
        public static final int FastDialog = 0x7f0a00d6;
        
        public static final int AppBaseTheme = 0x7f0a000b;
    }
    public static final class styleable {
        public static final int Theme[] = {
            R.attr.circularImageViewStyle
        };
        public static final int Theme_circularImageViewStyle = 0;

        public static final int CircularImageView[] = {
            R.attr.border, R.attr.border_width,
            R.attr.border_color, R.attr.shadow
        };
        public static final int CircularImageView_border = 0;
        public static final int CircularImageView_border_width = 1;
        public static final int CircularImageView_border_color = 2;
        public static final int CircularImageView_shadow = 3;

        public static final int CycleView[] = {
            R.attr.cycleColor
        };
        public static final int CycleView_cycleColor = 0;

        public static final int QRCodeView[] = {
            R.attr.qrcv_topOffset, R.attr.qrcv_cornerSize, R.attr.qrcv_cornerLength, R.attr.qrcv_cornerColor,
            R.attr.qrcv_cornerDisplayType, R.attr.qrcv_rectWidth, R.attr.qrcv_barcodeRectHeight, R.attr.qrcv_maskColor,
            R.attr.qrcv_scanLineSize, R.attr.qrcv_scanLineColor, R.attr.qrcv_scanLineMargin, R.attr.qrcv_isShowDefaultScanLineDrawable,
            R.attr.qrcv_customScanLineDrawable, R.attr.qrcv_borderSize, R.attr.qrcv_borderColor, R.attr.qrcv_animTime,
            R.attr.qrcv_verticalBias, R.attr.qrcv_toolbarHeight, R.attr.qrcv_isBarcode, R.attr.qrcv_qrCodeTipText,
            R.attr.qrcv_barCodeTipText, R.attr.qrcv_tipTextSize, R.attr.qrcv_tipTextColor, R.attr.qrcv_isTipTextBelowRect,
            R.attr.qrcv_tipTextMargin, R.attr.qrcv_isShowTipTextAsSingleLine, R.attr.qrcv_isShowTipBackground, R.attr.qrcv_tipBackgroundColor,
            R.attr.qrcv_isScanLineReverse, R.attr.qrcv_isShowDefaultGridScanLineDrawable, R.attr.qrcv_customGridScanLineDrawable, R.attr.qrcv_isOnlyDecodeScanBoxArea,
            R.attr.qrcv_isShowLocationPoint, R.attr.qrcv_isAutoZoom
        };
        public static final int QRCodeView_qrcv_topOffset = 0;
        public static final int QRCodeView_qrcv_cornerSize = 1;
        public static final int QRCodeView_qrcv_cornerLength = 2;
        public static final int QRCodeView_qrcv_cornerColor = 3;
        public static final int QRCodeView_qrcv_cornerDisplayType = 4;
        public static final int QRCodeView_qrcv_rectWidth = 5;
        public static final int QRCodeView_qrcv_barcodeRectHeight = 6;
        public static final int QRCodeView_qrcv_maskColor = 7;
        public static final int QRCodeView_qrcv_scanLineSize = 8;
        public static final int QRCodeView_qrcv_scanLineColor = 9;
        public static final int QRCodeView_qrcv_scanLineMargin = 10;
        public static final int QRCodeView_qrcv_isShowDefaultScanLineDrawable = 11;
        public static final int QRCodeView_qrcv_customScanLineDrawable = 12;
        public static final int QRCodeView_qrcv_borderSize = 13;
        public static final int QRCodeView_qrcv_borderColor = 14;
        public static final int QRCodeView_qrcv_animTime = 15;
        public static final int QRCodeView_qrcv_verticalBias = 16;
        public static final int QRCodeView_qrcv_toolbarHeight = 17;
        public static final int QRCodeView_qrcv_isBarcode = 18;
        public static final int QRCodeView_qrcv_qrCodeTipText = 19;
        public static final int QRCodeView_qrcv_barCodeTipText = 20;
        public static final int QRCodeView_qrcv_tipTextSize = 21;
        public static final int QRCodeView_qrcv_tipTextColor = 22;
        public static final int QRCodeView_qrcv_isTipTextBelowRect = 23;
        public static final int QRCodeView_qrcv_tipTextMargin = 24;
        public static final int QRCodeView_qrcv_isShowTipTextAsSingleLine = 25;
        public static final int QRCodeView_qrcv_isShowTipBackground = 26;
        public static final int QRCodeView_qrcv_tipBackgroundColor = 27;
        public static final int QRCodeView_qrcv_isScanLineReverse = 28;
        public static final int QRCodeView_qrcv_isShowDefaultGridScanLineDrawable = 29;
        public static final int QRCodeView_qrcv_customGridScanLineDrawable = 30;
        public static final int QRCodeView_qrcv_isOnlyDecodeScanBoxArea = 31;
        public static final int QRCodeView_qrcv_isShowLocationPoint = 32;
        public static final int QRCodeView_qrcv_isAutoZoom = 33;

        public static final int SwipeListView[] = {
                R.attr.swipeOpenOnLongPress, R.attr.swipeAnimationTime, R.attr.swipeOffsetLeft, R.attr.swipeOffsetRight,
                R.attr.swipeCloseAllItemsWhenMoveList, R.attr.swipeFrontView, R.attr.swipeBackView, R.attr.swipeMode,
                R.attr.swipeActionLeft, R.attr.swipeActionRight, R.attr.swipeDrawableChecked, R.attr.swipeDrawableUnchecked
            };
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeDrawableChecked = 10;
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
    }
    public static final class string {
        /** 刷新界面相关 */
        public static final int listview_footer_hint_normal=0x7f080087;
        public static final int listview_footer_hint_ready=0x7f080088;
        public static final int listview_footer_no_more=0x7f080089;
        public static final int listview_header_hint_loading=0x7f08008a;
        public static final int listview_header_hint_normal=0x7f08008b;
        public static final int listview_header_hint_ready=0x7f08008c;
        public static final int listview_header_last_time=0x7f08008d;
    }
}
