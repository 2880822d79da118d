package com.melnotia.my_common_plugin;

public final class R {

    public static final class drawable {
        public static int animation_circle_progress = 2131165263;
        public static int bg_shape_circle = 2131165265;
        public static int notification_icon = 2131165372;

        private drawable() {
        }
    }

    public static final class id {
        public static int iv_image = 2131230939;
        public static int layout_burned = 2131230947;
        public static int layout_countdown = 2131230948;
        public static int layout_no_burned = 2131230949;
        public static int tv_burn_after_tips = 2131231095;
        public static int tv_burn_tips = 2131231096;
        public static int tv_countdown = 2131231097;
        public static int tv_press_tips = 2131231099;
        public static int view_progress = 2131231110;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_privateimage = 2131427360;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_burn_no = 2131558400;
        public static int ic_burn_yes = 2131558401;
        public static int ic_launcher = 2131558402;
        public static int img_watermark = 2131558403;
        public static int m_progress_loading = 2131558406;
        public static int meyo_id_bg = 2131558407;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int dice_impact = 2131623938;
        public static int dice_start = 2131623939;
        public static int ringtone_call = 2131623944;
        public static int ringtone_hangup = 2131623945;

        private raw() {
        }
    }

    public static final class string {
        public static int step_channel_name = 2131689602;
        public static int title_notification_bar = 2131689604;

        private string() {
        }
    }

    public static final class style {
        public static int BaseActivity = 2131755171;

        private style() {
        }
    }

    private R() {
    }
}
