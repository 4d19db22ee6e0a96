package com.teldelix.google.baa.resources;

public final class R {
    public static final class color {



        public static final int colorAccent=0x7f0c0017;
        public static final int colorPrimary=0x7f0c0018;
        public static final int colorPrimaryDark=0x7f0c0019;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f09004f;
        public static final int activity_vertical_margin=0x7f090050;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020053;

    }
    public static final class layout {
        public static final int activity_main=0x7f04001e;
    }

    public static final class string {




        public static final int api_ip=0x7f08005d;
        public static final int app_name=0x7f08005e;
        public static final int appsflyer_key=0x7f08005f;
        public static final int facebook_app_id=0x7f080068;
        public static final int fb_login_protocol_scheme=0x7f080069;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a0095;

    }

}
