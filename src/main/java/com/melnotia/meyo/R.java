package com.melnotia.meyo;

public final class R {
    private R() {}

    public static final class attr {
        public static int image_border_color = 2130903333;
        public static int image_border_width = 2130903334;

        private attr() {}
    }

    public static final class color {
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int c_37315C = 2131034159;
        public static int c_3F396A = 2131034160;
        public static int c_4F4F63 = 2131034161;
        public static int c_888696 = 2131034162;
        public static int c_9191B2 = 2131034163;
        public static int c_DBDBFF = 2131034164;
        public static int colorAccent = 2131034171;
        public static int colorBackGround = 2131034172;
        public static int colorFont = 2131034173;
        public static int colorPrimary = 2131034174;
        public static int colorPrimaryDark = 2131034175;
        public static int colorWelcomeEnd = 2131034176;
        public static int colorWelcomeStart = 2131034177;
        public static int gray = 2131034214;
        public static int red = 2131034241;
        public static int scroll_thumb = 2131034244;
        public static int textview_color_btn = 2131034255;
        public static int white = 2131034283;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int layout_radio_button_font_size = 2131099774;
        public static int layout_resolution_font_size = 2131099775;
        public static int layout_resolution_padding = 2131099776;
        public static int tag_button_length = 2131099799;
        public static int tag_effect_button_length = 2131099800;

        private dimen() {}
    }

    public static final class drawable {
        public static int app_icon = 2131165264;
        public static int free_group_chat = 2131165317;
        public static int home_widget_default_avatar = 2131165320;
        public static int home_widget_icon_more = 2131165321;
        public static int home_widget_meyo_icon = 2131165322;
        public static int home_widget_msg_big_bg = 2131165323;
        public static int home_widget_msg_big_bg_dark = 2131165324;
        public static int home_widget_msg_small_bg = 2131165325;
        public static int home_widget_msg_small_bg_dark = 2131165326;
        public static int ic_call_hangup = 2131165334;
        public static int ic_capture = 2131165335;
        public static int ic_float_home = 2131165336;
        public static int ic_launcher = 2131165337;
        public static int ic_launcher_background = 2131165338;
        public static int ic_mic_false = 2131165339;
        public static int ic_mic_true = 2131165340;
        public static int ic_select_ar = 2131165343;
        public static int ic_select_beauty = 2131165344;
        public static int ic_select_filter = 2131165345;
        public static int ic_select_others = 2131165346;
        public static int ic_volume_false = 2131165351;
        public static int ic_volume_true = 2131165352;
        public static int launch_background = 2131165354;
        public static int notification_icon = 2131165372;
        public static int see_bar_item = 2131165380;
        public static int shadow = 2131165381;
        public static int shape_float_unread_bg = 2131165382;
        public static int widget_background = 2131165405;
        public static int widget_red_point_background = 2131165406;
        public static int widget_red_point_big_background = 2131165407;
        public static int widget_small_msg_background = 2131165408;

        private drawable() {}
    }

    public static final class id {
        public static int ad_advertiser = 2131230789;
        public static int ad_app_icon = 2131230790;
        public static int ad_body = 2131230791;
        public static int ad_call_to_action = 2131230792;
        public static int ad_headline = 2131230793;
        public static int ad_media = 2131230794;
        public static int ad_price = 2131230795;
        public static int ad_stars = 2131230796;
        public static int ad_store = 2131230797;
        public static int adjustTab = 2131230800;
        public static int arLayout = 2131230809;
        public static int ar_btn = 2131230810;
        public static int ar_txv = 2131230811;
        public static int avatar_layout = 2131230815;
        public static int beautyLayout = 2131230817;
        public static int beauty_btn = 2131230818;
        public static int beauty_txv = 2131230819;
        public static int bk_camera_btn = 2131230821;
        public static int bk_picture_btn = 2131230822;
        public static int capture_btn = 2131230836;
        public static int effectTab = 2131230880;
        public static int filterLayout = 2131230889;
        public static int filter_btn = 2131230890;
        public static int filter_txv = 2131230891;
        public static int fl_container = 2131230897;
        public static int float_id = 2131230898;
        public static int gl_surfaceview = 2131230904;
        public static int id_camera_sv = 2131230918;
        public static int imageviewLayout = 2131230926;
        public static int iv_main = 2131230940;
        public static int iv_micro_ctro = 2131230941;
        public static int iv_microphones = 2131230942;
        public static int iv_hangup = 2131231139;
        public static int iv_home = 2131231140;
        public static int iv_voice = 2131230943;
        public static int ll_buf_layout = 2131230958;
        public static int makeupLayout = 2131230961;
        public static int makeup_btn = 2131230962;
        public static int makeup_txv = 2131230963;
        public static int monk_relative_root = 2131230972;
        public static int progress = 2131230996;
        public static int scroll0 = 2131231014;
        public static int smWebView = 2131231036;
        public static int text_seebar_param = 2131231076;
        public static int tv_guest = 2131231098;
        public static int widget_avatar = 2131231118;
        public static int widget_avatar_iv1 = 2131231119;
        public static int widget_avatar_iv2 = 2131231120;
        public static int widget_avatar_iv3 = 2131231121;
        public static int widget_avatar_iv4 = 2131231122;
        public static int widget_bg_iv = 2131231123;
        public static int widget_container = 2131231124;
        public static int widget_container1 = 2131231125;
        public static int widget_content_tv = 2131231126;
        public static int widget_msg_read_tv = 2131231127;
        public static int widget_msg_read_tv1 = 2131231128;
        public static int widget_msg_read_tv2 = 2131231129;
        public static int widget_msg_read_tv3 = 2131231130;
        public static int widget_msg_read_tv4 = 2131231131;
        public static int widget_name_tv = 2131231132;
        public static int widget_name_tv1 = 2131231133;
        public static int widget_name_tv2 = 2131231134;
        public static int widget_name_tv3 = 2131231135;
        public static int widget_name_tv4 = 2131231136;
        public static int widget_title = 2131231137;
        public static int widget_title_layout = 2131231138;

        private id() {}
    }

    public static final class layout {
        public static int activity_camera = 2131427356;
        public static int activity_camera_new = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_photo_editor = 2131427359;
        public static int effect_layout = 2131427370;
        public static int float_littlemonk_layout = 2131427372;
        public static int float_littlesingle_layout = 2131427373;
        public static int home_widget_msg_dark_layout = 2131427374;
        public static int home_widget_msg_layout = 2131427375;
        public static int home_widget_small_msg_dark_layout = 2131427376;
        public static int home_widget_small_msg_layout = 2131427377;
        public static int my_native_ad = 2131427387;
        public static int my_verify_code_layout = 2131427388;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558402;
        public static int login_bg = 2131558404;
        public static int login_logo = 2131558405;
        public static int notification_icon = 2131558408;

        private mipmap() {}
    }

    public static final class raw {
        public static int keep = 2131623942;
        public static int push = 2131623943;
        public static int slow_spring_board = 2131623946;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131689509;
        public static int default_web_client_id = 2131689553;
        public static int facebook_app_id = 2131689565;
        public static int facebook_client_token = 2131689566;
        public static int fb_login_protocol_scheme = 2131689570;
        public static int firebase_database_url = 2131689572;
        public static int gcm_defaultSenderId = 2131689581;
        public static int google_api_key = 2131689582;
        public static int google_app_id = 2131689583;
        public static int google_crash_reporting_api_key = 2131689584;
        public static int google_storage_bucket = 2131689585;
        public static int home_widget_msg_title = 2131689586;
        public static int project_id = 2131689599;

        private string() {}
    }

    public static final class style {
        public static int LaunchTheme = 2131755176;
        public static int NormalTheme = 2131755191;
        public static int Ucrop_CropTheme = 2131755343;

        private style() {}
    }

    public static final class styleable {
        public static int[] CircularImage = {2130903333, 2130903334};
        public static int CircularImage_image_border_color;
        public static int CircularImage_image_border_width = 1;

        private styleable() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886083;
        public static int backup_rules2 = 2131886084;
        public static int file_paths = 2131886086;
        public static int home_widget_msg = 2131886088;
        public static int home_widget_small_msg = 2131886089;
        public static int network_security_config = 2131886091;

        private xml() {}
    }
}
