// Stand-in: the vendor framework's internal resource ids (com.htc.internal.R), pinned in stubs/framework-res/htc.
package com.htc.internal;

public final class R {
    public static final class id {
        public static final int parentPanel = 0x020200a0;
        public static final int alertTitle = 0x020200a1;
        public static final int view_divider_middle = 0x020200a2;
        public static final int htc_progressDialog_horizontal_top_linearLayout = 0x020200a3;
        public static final int htc_progressDialog_horizontal_progressBar = 0x020200a4;
        public static final int htc_progressDialog_horizontal_progress_percent = 0x020200a5;
    }

    public static final class dimen {
        public static final int htc_progressDialog_padding_paddingTop = 0x020500a0;
        public static final int htc_progressDialog_horizontal_progressBar_paddingTop = 0x020500a1;
        public static final int htc_alertDialog_divider_horizontal_middle_paddingBottom = 0x020500a2;
    }

    public static final class layout {
        public static final int htc_simple_dialog_progress = 0x02090000;
        public static final int htc_simple_dialog_progress2 = 0x02090001;
    }

    public static final class styleable {
        public static final int[] HtcEditText = { 0x02010100, 0x02010101, 0x02010102, 0x02010103,
                0x02010104, 0x02010105, 0x02010106, 0x02010107 };
        public static final int[] HtcSpecificInputField = { 0x02010108 };
        public static final int[] PopupBubbleWindow = { 0x02010109, 0x0201010a, 0x0201010b,
                0x0201010c, 0x0201010d, 0x0201010e };
        public static final int[] HtcToggleButton = { 0x0201010f, 0x02010110, 0x02010111,
                0x02010112, 0x02010113, 0x02010114 };
    }
}
