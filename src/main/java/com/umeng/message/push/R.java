package com.umeng.message.push;

public final class R {
    private R() {}

    public static final class id {

        private id() {}

        public static final int upush_notification_banner = 2131296975;
        public static final int upush_notification_app_name = 2131296974;
        public static final int upush_notification_content = 2131296976;
        public static final int upush_notification_content_layout = 2131296977;
        public static final int upush_notification_date = 2131296978;
        public static final int upush_notification_large_iv = 2131296979;
        public static final int upush_notification_shade_iv = 2131296980;
        public static final int upush_notification_small_icon = 2131296981;
        public static final int upush_notification_title = 2131296982;
        public static final int upush_notification_top_layout = 2131296983;

    }

    public static final class color {

        private color() {}

        public static final int upush_notification_title_color = 2131099805;
        public static final int upush_notification_content_color = 2131099804;

    }

    public static final class string {

        private string() {}

        public static final int app_name = 2131623979;

    }

    public static final class layout {

        private layout() {}

        public static final int upush_notification_banner_layout = 2131493078;
        public static final int upush_notification_shade_layout = 2131493079;

    }
}
