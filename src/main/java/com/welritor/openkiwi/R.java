package com.welritor.openkiwi;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int widget_btn_hello = 2131099740;
        public static int widget_btn_open = 2131099741;
        public static int widget_btn_summary = 2131099742;
        public static int widget_title = 2131099743;
    }

    public static final class layout {
        private layout() {}

        public static int widget_kiwi = 2131230729;
        public static int widget_kiwi_loading = 2131230730;
    }

    public static final class xml {
        private xml() {}

        public static int accessibility_service_config = 2131558400;
        public static int backup_rules = 2131558401;
        public static int data_extraction_rules = 2131558402;
        public static int file_paths = 2131558403;
        public static int kiwi_widget_info = 2131558404;
    }

    public static final class string {
        private string() {}

        public static int accessibility_service_description = 2131361792;
        public static int accessibility_service_label = 2131361793;
        public static int app_name = 2131361795;
        public static int notification_listener_description = 2131361870;
    }

    public static final class color {
        private color() {}

        public static int white = 0x7f03000e;
        public static int black = 0x7f030002;

        public static int purple_200 = 0x7f030007;
        public static int purple_500 = 0x7f030008;
        public static int purple_700 = 0x7f030009;
        public static int teal_200 = 0x7f03000a;
        public static int teal_700 = 0x7f03000b;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f050007;
        public static int ic_launcher_foreground = 0x7f050008;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
    }

    public static final class style {
        private style() {}

        public static int Theme_OpenKiwi = 0x7f0b0009;
    }
}
