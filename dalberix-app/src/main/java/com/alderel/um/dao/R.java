package com.alderel.um.dao;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int blue = 2130968579;
        public static final int cert_color = 2130968576;
        public static final int possible_result_points = 2130968585;
        public static final int result_image_border = 2130968586;
        public static final int result_minor_text = 2130968587;
        public static final int result_points = 2130968588;
        public static final int result_text = 2130968589;
        public static final int result_view = 2130968590;
        public static final int search_tabcolor_selector = 2130968591;
        public static final int space_list_selector = 2130968592;
        public static final int transparent = 2130968577;
        public static final int unitrust_listtab_off = 2130968581;
        public static final int unitrustlist_bottombar_textcolor_selector = 2130968593;
        public static final int viewfinder_frame = 2130968582;
        public static final int viewfinder_laser = 2130968583;
        public static final int viewfinder_mask = 2130968584;
        public static final int white = 2130968578;
        public static final int yellow = 2130968580;

        public color() {
        }
    }

    public static final class drawable {
        public static final int actionbar_background = 2130837504;
        public static final int alert = 2130837505;
        public static final int back = 2130837506;
        public static final int bg_others = 2130837507;
        public static final int bkcolor = 2130837525;
        public static final int cancel = 2130837508;
        public static final int certificate = 2130837509;
        public static final int content_bg = 2130837510;
        public static final int gradient_bg = 2130837511;
        public static final int gradient_bg_hover = 2130837512;
        public static final int ic_launcher = 2130837513;
        public static final int image_bg = 2130837514;
        public static final int installed = 2130837515;
        public static final int lijitiyan = 2130837516;
        public static final int list_selector = 2130837517;
        public static final int login = 2130837518;
        public static final int sign = 2130837519;
        public static final int unitrustlist_bottombar_itembg_selector = 2130837520;
        public static final int verisign = 2130837521;
        public static final int view = 2130837522;
        public static final int welcome = 2130837523;
        public static final int welcome2 = 2130837524;

        public drawable() {
        }
    }

    public static final class id {
        public static final int AppLabel = 2131165242;
        public static final int AppView = 2131165243;
        public static final int CertSnLabel = 2131165246;
        public static final int CertSnView = 2131165247;
        public static final int RelativeLayout_with_center = 2131165220;
        public static final int URLLabel = 2131165244;
        public static final int URLView = 2131165245;
        public static final int btn_back = 2131165253;
        public static final int btn_exit = 2131165255;
        public static final int btn_login = 2131165223;
        public static final int btn_loign_back = 2131165261;
        public static final int btn_loign_ok = 2131165260;
        public static final int btn_ok = 2131165252;
        public static final int btn_sign = 2131165221;
        public static final int btn_verisign = 2131165222;
        public static final int button1 = 2131165225;
        public static final int button3 = 2131165239;
        public static final int buttonPanel = 2131165236;
        public static final int commonname = 2131165188;
        public static final int contentPanel = 2131165232;
        public static final int customPanel = 2131165235;
        public static final int icon = 2131165229;
        public static final int leftSpacer = 2131165237;
        public static final int list = 2131165224;
        public static final int list_image = 2131165186;
        public static final int organization = 2131165187;
        public static final int parentPanel = 2131165226;
        public static final int pwddlg_message = 2131165233;
        public static final int pwddlg_negativeButton = 2131165240;
        public static final int pwddlg_positiveButton = 2131165238;
        public static final int pwddlg_pwdtext = 2131165234;
        public static final int pwddlg_title = 2131165230;
        public static final int relativeLayout1 = 2131165190;
        public static final int relativeLayout10 = 2131165214;
        public static final int relativeLayout11 = 2131165217;
        public static final int relativeLayout2 = 2131165193;
        public static final int relativeLayout3 = 2131165202;
        public static final int relativeLayout4 = 2131165196;
        public static final int relativeLayout5 = 2131165199;
        public static final int relativeLayout6 = 2131165205;
        public static final int relativeLayout7 = 2131165208;
        public static final int relativeLayout9 = 2131165211;
        public static final int rightSpacer = 2131165241;
        public static final int sign_text = 2131165254;
        public static final int textAppLabel = 2131165256;
        public static final int textAppView = 2131165257;
        public static final int textOrgLabel = 2131165248;
        public static final int textOrgView = 2131165249;
        public static final int textSignLabel = 2131165250;
        public static final int textSignView = 2131165251;
        public static final int textURLLabel = 2131165258;
        public static final int textURLView = 2131165259;
        public static final int textView1 = 2131165191;
        public static final int textView10 = 2131165215;
        public static final int textView11 = 2131165218;
        public static final int textView2 = 2131165194;
        public static final int textView3 = 2131165203;
        public static final int textView4 = 2131165197;
        public static final int textView5 = 2131165200;
        public static final int textView6 = 2131165206;
        public static final int textView7 = 2131165209;
        public static final int textView9 = 2131165212;
        public static final int text_about = 2131165184;
        public static final int thumbnail = 2131165185;
        public static final int thumbnail2 = 2131165189;
        public static final int titleDivider = 2131165231;
        public static final int title_template = 2131165228;
        public static final int topPanel = 2131165227;
        public static final int tvaftertime = 2131165201;
        public static final int tvbeforetime = 2131165198;
        public static final int tvcertchainpath = 2131165213;
        public static final int tvcertsn = 2131165195;
        public static final int tvcerttype = 2131165216;
        public static final int tvcertunicode = 2131165219;
        public static final int tvissue = 2131165204;
        public static final int tvsignalg = 2131165210;
        public static final int tvsubject = 2131165207;
        public static final int tvversion = 2131165192;

        public id() {
        }
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int certselect_item = 2130903041;
        public static final int certviewdlg = 2130903042;
        public static final int footer_layout = 2130903043;
        public static final int hello_world = 2130903044;
        public static final int list = 2130903045;
        public static final int login = 2130903046;
        public static final int passworddlg = 2130903047;
        public static final int result = 2130903048;
        public static final int title = 2130903049;
        public static final int welcome = 2130903050;

        public layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int button_apply = 2131034115;
        public static final int button_close = 2131034155;
        public static final int button_confirm = 2131034154;
        public static final int menu_add = 2131034123;
        public static final int menu_back = 2131034124;
        public static final int menu_clear = 2131034128;
        public static final int menu_clearall = 2131034127;
        public static final int menu_delete = 2131034126;
        public static final int menu_update = 2131034125;
        public static final int module_applistview = 2131034151;
        public static final int module_applycert = 2131034117;
        public static final int module_appmanagement = 2131034118;
        public static final int module_certmanagement = 2131034119;
        public static final int module_certview = 2131034145;
        public static final int module_close = 2131034143;
        public static final int module_config = 2131034120;
        public static final int module_msgmanagement = 2131034122;
        public static final int module_notificationdetail = 2131034152;
        public static final int module_notificationshow = 2131034153;
        public static final int module_renewcert = 2131034146;
        public static final int module_scan = 2131034121;
        public static final int settings_msg = 2131034131;
        public static final int settings_msg_off = 2131034130;
        public static final int settings_msg_on = 2131034129;
        public static final int settings_server_host = 2131034138;
        public static final int settings_server_port = 2131034139;
        public static final int settings_sound = 2131034134;
        public static final int settings_sound_off = 2131034133;
        public static final int settings_sound_on = 2131034132;
        public static final int settings_tfcard = 2131034140;
        public static final int settings_tfcard_off = 2131034142;
        public static final int settings_tfcard_on = 2131034141;
        public static final int settings_vibrate = 2131034137;
        public static final int settings_vibrate_off = 2131034136;
        public static final int settings_vibrate_on = 2131034135;
        public static final int text_copyright = 2131034116;
        public static final int text_envpwd = 2131034114;
        public static final int text_envsn = 2131034113;
        public static final int text_login = 2131034156;
        public static final int text_old_certsn = 2131034147;
        public static final int text_old_pin = 2131034148;
        public static final int text_pin = 2131034144;
        public static final int text_renew_envpwd = 2131034150;
        public static final int text_renew_envsn = 2131034149;

        public string() {
        }
    }

    public static final class style {
        public static final int ActionBarCompat = 2131099648;
        public static final int DashboardButton = 2131099649;
        public static final int FooterBar = 2131099650;
        public static final int UniTrustTheme = 2131099652;
        public static final int WindowTitleBackground = 2131099651;
        public static final int unitrust_tab = 2131099653;

        public style() {
        }
    }

    public R() {
    }
}
