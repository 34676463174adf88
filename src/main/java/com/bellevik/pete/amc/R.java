package com.bellevik.pete.amc;

public final class R {

    private R() {}

    public static final class array {
        private array() {}

        public static int str_CreateAcc_introducer_list = 0x7f030000;
    }

    public static final class attr {

        public static int circleColor = 0x7f0400b4;
        private attr() {}
    }

    public static final class color {
        private color() {}

        public static int BG = 0x7f060000;
        public static int BG2 = 0x7f060001;
        public static int BG3 = 0x7f060002;
        public static int black = 0x7f060024;
        public static int colorAccent = 0x7f060036;
        public static int colorPrimary = 0x7f060037;
        public static int colorPrimaryAlpha = 0x7f060038;
        public static int colorPrimaryDark = 0x7f060039;
        public static int gameBlue = 0x7f060079;
        public static int orange = 0x7f060258;
        public static int timer_circle = 0x7f060271;
        public static int white = 0x7f060274;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f07004f;
        public static int activity_vertical_margin = 0x7f070050;
        public static int fab_margin = 0x7f0700a3;
        public static int header_gap = 0x7f0700a7;
        public static int nav_header_height = 0x7f07023b;
        public static int nav_header_vertical_spacing = 0x7f07023c;
        public static int row_gap = 0x7f07024c;
    }

    public static final class drawable {
        private drawable() {}

        public static int adbanner_202411 = 0x7f08005d;
        public static int adbanner_4u01 = 0x7f08005e;
        public static int adbanner_4u02 = 0x7f08005f;
        public static int adbanner_4u03 = 0x7f080060;
        public static int adbanner_close = 0x7f080061;
        public static int adbanner_ed01 = 0x7f080062;
        public static int adbanner_ed02 = 0x7f080063;
        public static int adbanner_ed03 = 0x7f080064;
        public static int adbanner_plus01 = 0x7f080065;
        public static int adbanner_plus02 = 0x7f080066;
        public static int adbanner_plus03 = 0x7f080067;
        public static int adbanner_titleicon = 0x7f080068;
        public static int appbar_bg = 0x7f080069;
        public static int button_style = 0x7f080074;
        public static int et_email = 0x7f080091;
        public static int fb = 0x7f080092;
        public static int game_bg = 0x7f080093;
        public static int game_help = 0x7f080094;
        public static int ic_btn_pause = 0x7f080095;
        public static int ic_btn_play = 0x7f080096;
        public static int ic_email_black_24dp = 0x7f080098;
        public static int ic_launcher_background = 0x7f08009a;
        public static int ic_launcher_foreground = 0x7f08009b;
        public static int ic_live_help_white_24dp = 0x7f08009c;
        public static int ic_menu_book = 0x7f0800a0;
        public static int ic_menu_favorite = 0x7f0800a1;
        public static int ic_menu_game = 0x7f0800a2;
        public static int ic_menu_settings_and_support = 0x7f0800a3;
        public static int ic_menu_star = 0x7f0800a4;
        public static int ic_next_2 = 0x7f0800a9;
        public static int ic_play_nobutton = 0x7f0800aa;
        public static int ic_prev_2 = 0x7f0800ab;
        public static int ic_seekbar_thumb = 0x7f0800ac;
        public static int ic_tv_email = 0x7f0800ad;
        public static int ic_tv_passwords = 0x7f0800ae;
        public static int ic_volume_black_24dp = 0x7f0800af;
        public static int ic_volume_blue = 0x7f0800b0;
        public static int ics_tv_birthday = 0x7f0800b1;
        public static int ics_tv_email = 0x7f0800b2;
        public static int ics_tv_passwords = 0x7f0800b3;
        public static int ics_tv_phone = 0x7f0800b4;
        public static int ics_tv_reason = 0x7f0800b5;
        public static int ics_tv_user = 0x7f0800b6;
        public static int portrait1 = 0x7f0800e9;
        public static int portrait10 = 0x7f0800ea;
        public static int portrait2 = 0x7f0800eb;
        public static int portrait3 = 0x7f0800ec;
        public static int portrait4 = 0x7f0800ed;
        public static int portrait5 = 0x7f0800ee;
        public static int portrait6 = 0x7f0800ef;
        public static int portrait7 = 0x7f0800f0;
        public static int portrait8 = 0x7f0800f1;
        public static int portrait9 = 0x7f0800f2;
        public static int round_setting_bg = 0x7f0800f3;
        public static int rounded_bg = 0x7f0800f4;
        public static int rounded_bg_10 = 0x7f0800f5;
        public static int rounded_bg_10_1 = 0x7f0800f6;
        public static int seekbar_progress = 0x7f0800f7;
        public static int side_nav_bar = 0x7f0800f8;
    }

    public static final class id {
        private id() {}

        public static int activity_buy_adcleaner_line1 = 0x7f090046;
        public static int activity_buy_adcleaner_line2 = 0x7f090047;
        public static int activity_buy_adcleaner_line3 = 0x7f090048;
        public static int btn1 = 0x7f09006d;
        public static int btn2 = 0x7f09006e;
        public static int btn_ad_book_content = 0x7f09006f;
        public static int btn_adclearn_buy = 0x7f090070;
        public static int btn_amcvip_buy = 0x7f090071;
        public static int btn_xxxxx = 0x7f090072;
        public static int button4RealLogIn = 0x7f090074;
        public static int button4got = 0x7f090075;
        public static int buttonAdBannerAplus = 0x7f090076;
        public static int buttonAdbannerSubmit = 0x7f090077;
        public static int buttonBookContentAna = 0x7f090078;
        public static int buttonBookContentChi = 0x7f090079;
        public static int buttonBookContentEng = 0x7f09007a;
        public static int buttonBookContentFont = 0x7f09007b;
        public static int buttonBookContentOne = 0x7f09007c;
        public static int buttonBookContentRepeat = 0x7f09007d;
        public static int buttonBookContentSpeed = 0x7f09007e;
        public static int buttonBookContentSwitch = 0x7f09007f;
        public static int buttonCreateAcc = 0x7f090080;
        public static int buttonDeleteAcc = 0x7f090081;
        public static int buttonFavoriteSend = 0x7f090082;
        public static int buttonGoDownload = 0x7f090083;
        public static int buttonGoPlay = 0x7f090084;
        public static int buttonGotIt = 0x7f090085;
        public static int buttonLater = 0x7f090086;
        public static int buttonLogIn = 0x7f090087;
        public static int buttonManageSend = 0x7f090088;
        public static int buttonMidifyPasswordCencel = 0x7f090089;
        public static int buttonModifyPassword = 0x7f09008a;
        public static int buttonModifyPasswordSend = 0x7f09008b;
        public static int buttonProfile = 0x7f09008d;
        public static int buttonRankPlay = 0x7f09008e;
        public static int buttonRankQuit = 0x7f09008f;
        public static int buttonRemoveMember = 0x7f090090;
        public static int buttonRemoveMemberCencel = 0x7f090091;
        public static int buttonRemoveMemberSend = 0x7f090092;
        public static int buttonResend = 0x7f090093;
        public static int buttonResend2 = 0x7f090094;
        public static int buttonVerifyEmail = 0x7f090095;
        public static int buttonVerifyLater = 0x7f090096;
        public static int buttonXXX = 0x7f090097;
        public static int card_view = 0x7f09009c;
        public static int checkBoxManage = 0x7f0900a6;
        public static int checkBoxPrivacy1 = 0x7f0900a7;
        public static int cl_ad_book_content = 0x7f0900b1;
        public static int content_main = 0x7f0900c9;
        public static int content_tab = 0x7f0900ca;
        public static int description = 0x7f0900db;
        public static int download = 0x7f0900ea;
        public static int drawer_layout = 0x7f0900f3;
        public static int editPhone = 0x7f0900fb;
        public static int editProfile = 0x7f0900fc;
        public static int editText4got = 0x7f0900fd;
        public static int editTextAdBannerEmail = 0x7f0900fe;
        public static int editTextAdBannerName = 0x7f0900ff;
        public static int editTextAdBannerPhone = 0x7f090100;
        public static int editTextCreateBirth = 0x7f090101;
        public static int editTextCreateEmail = 0x7f090102;
        public static int editTextCreatePhone = 0x7f090103;
        public static int editTextCreatePw = 0x7f090104;
        public static int editTextCreateRePwinfo = 0x7f090105;
        public static int editTextCreateUser = 0x7f090106;
        public static int editTextEditEmail = 0x7f090107;
        public static int editTextEditPhone = 0x7f090108;
        public static int editTextEditUser = 0x7f090109;
        public static int editTextEmail = 0x7f09010a;
        public static int editTextFavoriteBody = 0x7f09010b;
        public static int editTextFavoriteSubject = 0x7f09010c;
        public static int editTextModifyPassword_newpassword = 0x7f09010d;
        public static int editTextModifyPassword_newpassword2 = 0x7f09010e;
        public static int editTextModifyPassword_original = 0x7f09010f;
        public static int editTextPW = 0x7f090110;
        public static int editTextRemoveMember_acc = 0x7f090111;
        public static int editTextRemoveMember_phone = 0x7f090112;
        public static int editTextRemoveMember_reason = 0x7f090113;
        public static int editTextVerification = 0x7f090114;
        public static int fragmentBuyItem = 0x7f09012f;
        public static int fragmentSettings = 0x7f090130;
        public static int fragmentSettingsRL = 0x7f090131;
        public static int fragmentSupport = 0x7f090132;
        public static int gridViewHeader = 0x7f09013b;
        public static int hasbuyRow = 0x7f090140;
        public static int help = 0x7f090142;
        public static int icon = 0x7f090148;
        public static int imageAdBanner4u = 0x7f09014e;
        public static int imageAdBannerAPlus = 0x7f09014f;
        public static int imageAdBannerEd = 0x7f090150;
        public static int imageButtonBook4U = 0x7f090151;
        public static int imageButtonBook4U_2 = 0x7f090152;
        public static int imageButtonBookAPlus = 0x7f090153;
        public static int imageButtonBookAPlus_2 = 0x7f090154;
        public static int imageButtonBookContent = 0x7f090155;
        public static int imageButtonBookDigest = 0x7f090156;
        public static int imageButtonBookDigest_2 = 0x7f090157;
        public static int imageView = 0x7f090158;
        public static int imageView2 = 0x7f090159;
        public static int imageView3 = 0x7f09015a;
        public static int imageViewBook4U = 0x7f09015b;
        public static int imageViewBook4UNext = 0x7f09015c;
        public static int imageViewBook4UNext_2 = 0x7f09015d;
        public static int imageViewBook4UPrevious = 0x7f09015e;
        public static int imageViewBook4UPrevious_2 = 0x7f09015f;
        public static int imageViewBookAPlus = 0x7f090160;
        public static int imageViewBookAPlusNext = 0x7f090161;
        public static int imageViewBookAPlusNext_2 = 0x7f090162;
        public static int imageViewBookAPlusPrevious = 0x7f090163;
        public static int imageViewBookAPlusPrevious_2 = 0x7f090164;
        public static int imageViewBookDigest = 0x7f090165;
        public static int imageViewBookDigestNext = 0x7f090166;
        public static int imageViewBookDigestNext_2 = 0x7f090167;
        public static int imageViewBookDigestPrevious = 0x7f090168;
        public static int imageViewBookDigestPrevious_2 = 0x7f090169;
        public static int imageViewBookTableRow = 0x7f09016a;
        public static int imageViewEditProfile = 0x7f09016b;
        public static int imageViewHeader = 0x7f09016c;
        public static int imageViewHeaderCheck = 0x7f09016d;
        public static int imageViewHeaderDown = 0x7f09016e;
        public static int imageViewHeaderRow = 0x7f09016f;
        public static int imageViewProfile = 0x7f090170;
        public static int imageViewProfileCheck = 0x7f090171;
        public static int imageViewRankMetal = 0x7f090172;
        public static int imageviewAdbannerClose = 0x7f090173;
        public static int imageviewBuyClose = 0x7f090174;
        public static int intro = 0x7f090179;
        public static int iv_ad_book_content = 0x7f09017e;
        public static int iv_bookcontent_dialog = 0x7f09017f;
        public static int layout_root = 0x7f090185;
        public static int linearLayoutBookContent = 0x7f09018c;
        public static int linearLayoutBookContentSwitch = 0x7f09018d;
        public static int linearLayoutGameEndKK = 0x7f09018e;
        public static int linearLayoutRankA = 0x7f09018f;
        public static int linearLayoutRankB = 0x7f090190;
        public static int linearLayoutRankC = 0x7f090191;
        public static int linearLayoutRankD = 0x7f090192;
        public static int linearLayoutRankE = 0x7f090193;
        public static int linearLayoutUti = 0x7f090194;
        public static int listViewRankEnd = 0x7f090196;
        public static int listViewRanking = 0x7f090197;
        public static int ll_btn = 0x7f090199;
        public static int lvBookTable = 0x7f09019a;
        public static int navHeaderMain = 0x7f0901d6;
        public static int nav_4kids_Language_School = 0x7f0901d7;
        public static int nav_4kids_eLearning_School = 0x7f0901d8;
        public static int nav_AMC_elearning = 0x7f0901d9;
        public static int nav_Online_Teacher = 0x7f0901da;
        public static int nav_Questionnaire = 0x7f0901db;
        public static int nav_book = 0x7f0901dc;
        public static int nav_game = 0x7f0901dd;
        public static int nav_log_out = 0x7f0901de;
        public static int nav_manage_account = 0x7f0901df;
        public static int nav_money = 0x7f0901e0;
        public static int nav_person = 0x7f0901e1;
        public static int nav_power = 0x7f0901e2;
        public static int nav_settings_and_support = 0x7f0901e3;
        public static int nav_star = 0x7f0901e4;
        public static int nav_subscriptions = 0x7f0901e5;
        public static int nav_subscriptions_btn = 0x7f0901e6;
        public static int nav_subscriptions_info = 0x7f0901e7;
        public static int nav_subscriptions_line = 0x7f0901e8;
        public static int nav_subscriptions_msg = 0x7f0901e9;
        public static int nav_subscriptions_num1 = 0x7f0901ea;
        public static int nav_subscriptions_num2 = 0x7f0901eb;
        public static int nav_subscriptions_num3 = 0x7f0901ec;
        public static int nav_subscriptions_num4 = 0x7f0901ed;
        public static int nav_subscriptions_txt1 = 0x7f0901ee;
        public static int nav_subscriptions_txt2 = 0x7f0901ef;
        public static int nav_subscriptions_txt3 = 0x7f0901f0;
        public static int nav_subscriptions_txt4 = 0x7f0901f1;
        public static int nav_v = 0x7f0901f2;
        public static int nav_view = 0x7f0901f3;
        public static int playlist = 0x7f09021b;
        public static int price = 0x7f09021e;
        public static int radioButtonCreateFemale = 0x7f090223;
        public static int radioButtonCreateMale = 0x7f090224;
        public static int radioGroupCreate = 0x7f090225;
        public static int rcvHasBuy = 0x7f090227;
        public static int relativeLayout = 0x7f090229;
        public static int relativeLayout2 = 0x7f09022a;
        public static int relativeLayoutBook4U = 0x7f09022b;
        public static int relativeLayoutBook4UContainer = 0x7f09022c;
        public static int relativeLayoutBook4UInner = 0x7f09022d;
        public static int relativeLayoutBook4UPlayer = 0x7f09022e;
        public static int relativeLayoutBook4UPlayer_2 = 0x7f09022f;
        public static int relativeLayoutBookAPlusContainer = 0x7f090230;
        public static int relativeLayoutBookAPlusInner = 0x7f090231;
        public static int relativeLayoutBookAPlusPlayer = 0x7f090232;
        public static int relativeLayoutBookAPlusPlayer_2 = 0x7f090233;
        public static int relativeLayoutBookDigest = 0x7f090234;
        public static int relativeLayoutBookDigestContainer = 0x7f090235;
        public static int relativeLayoutBookDigestInner = 0x7f090236;
        public static int relativeLayoutBookDigestPlayer = 0x7f090237;
        public static int relativeLayoutBookDigestPlayer_2 = 0x7f090238;
        public static int relativeLayoutGameRank = 0x7f090239;
        public static int relativeLayoutGameRow = 0x7f09023a;
        public static int relativeLayoutManage = 0x7f09023b;
        public static int relativeLayoutPlayer = 0x7f09023c;
        public static int saveProfile = 0x7f090244;
        public static int screen_wait = 0x7f09024a;
        public static int scrollView4got = 0x7f09024f;
        public static int scrollViewBookContent = 0x7f090250;
        public static int scrollViewBookContentChi = 0x7f090251;
        public static int scrollViewBookContentEng = 0x7f090252;
        public static int scrollViewCreate = 0x7f090253;
        public static int seekBarBook4U = 0x7f09025f;
        public static int seekBarBookAPlus = 0x7f090260;
        public static int seekBarBookContent = 0x7f090261;
        public static int seekBarBookDigest = 0x7f090262;
        public static int seekBarTitle = 0x7f090263;
        public static int sku_icon = 0x7f090270;
        public static int state_button = 0x7f090287;
        public static int tabLayoutBook = 0x7f090290;
        public static int tabLayoutGame = 0x7f090291;
        public static int textView = 0x7f0902ab;
        public static int textView10 = 0x7f0902ac;
        public static int textView11 = 0x7f0902ad;
        public static int textView12 = 0x7f0902ae;
        public static int textView14 = 0x7f0902af;
        public static int textView15 = 0x7f0902b0;
        public static int textView2 = 0x7f0902b1;
        public static int textView3 = 0x7f0902b2;
        public static int textView4 = 0x7f0902b3;
        public static int textView5 = 0x7f0902b4;
        public static int textView6 = 0x7f0902b5;
        public static int textView7 = 0x7f0902b6;
        public static int textView8 = 0x7f0902b7;
        public static int textView9 = 0x7f0902b8;
        public static int textViewAdBannerDescription = 0x7f0902b9;
        public static int textViewAdBannerTitle = 0x7f0902ba;
        public static int textViewBook4UContent = 0x7f0902bb;
        public static int textViewBook4UDescription = 0x7f0902bc;
        public static int textViewBook4UEnd = 0x7f0902bd;
        public static int textViewBook4UStart = 0x7f0902be;
        public static int textViewBook4UYM = 0x7f0902bf;
        public static int textViewBookAPlusContent = 0x7f0902c0;
        public static int textViewBookAPlusDescription = 0x7f0902c1;
        public static int textViewBookAPlusEnd = 0x7f0902c2;
        public static int textViewBookAPlusStart = 0x7f0902c3;
        public static int textViewBookAPlusYM = 0x7f0902c4;
        public static int textViewBookContentChi = 0x7f0902c5;
        public static int textViewBookContentEng = 0x7f0902c6;
        public static int textViewBookContentSwitchChi = 0x7f0902c7;
        public static int textViewBookContentSwitchEng = 0x7f0902c8;
        public static int textViewBookContentTimeEnd = 0x7f0902c9;
        public static int textViewBookContentTimeStart = 0x7f0902ca;
        public static int textViewBookDigestContent = 0x7f0902cb;
        public static int textViewBookDigestDescription = 0x7f0902cc;
        public static int textViewBookDigestEnd = 0x7f0902cd;
        public static int textViewBookDigestStart = 0x7f0902ce;
        public static int textViewBookDigestYM = 0x7f0902cf;
        public static int textViewBookTableHeader = 0x7f0902d0;
        public static int textViewBookTableRow = 0x7f0902d1;
        public static int textViewBuy = 0x7f0902d2;
        public static int textViewCreate = 0x7f0902d3;
        public static int textViewForget = 0x7f0902d4;
        public static int textViewForgot = 0x7f0902d5;
        public static int textViewGameEndDef = 0x7f0902d6;
        public static int textViewGameEndKK = 0x7f0902d7;
        public static int textViewGameEndPoS = 0x7f0902d8;
        public static int textViewGameEndVoc = 0x7f0902d9;
        public static int textViewHasBuy = 0x7f0902da;
        public static int textViewHeaderEmail = 0x7f0902db;
        public static int textViewHeaderUser = 0x7f0902dc;
        public static int textViewLine1 = 0x7f0902dd;
        public static int textViewLine2 = 0x7f0902de;
        public static int textViewManage = 0x7f0902df;
        public static int textViewModifyPassword = 0x7f0902e0;
        public static int textViewOriginal = 0x7f0902e1;
        public static int textViewPrivacyTxt = 0x7f0902e2;
        public static int textViewProfileEmail = 0x7f0902e3;
        public static int textViewProfilePhone = 0x7f0902e4;
        public static int textViewProfileUser = 0x7f0902e5;
        public static int textViewRankA = 0x7f0902e6;
        public static int textViewRankB = 0x7f0902e7;
        public static int textViewRankC = 0x7f0902e8;
        public static int textViewRankD = 0x7f0902e9;
        public static int textViewRankDivision = 0x7f0902ea;
        public static int textViewRankE = 0x7f0902eb;
        public static int textViewRankEncounter = 0x7f0902ec;
        public static int textViewRankEndCC = 0x7f0902ed;
        public static int textViewRankEndOX = 0x7f0902ee;
        public static int textViewRankEndPt = 0x7f0902ef;
        public static int textViewRankEndTitle = 0x7f0902f0;
        public static int textViewRankEndTitle1 = 0x7f0902f1;
        public static int textViewRankEndTitle2 = 0x7f0902f2;
        public static int textViewRankEndVoc = 0x7f0902f3;
        public static int textViewRankPt = 0x7f0902f4;
        public static int textViewRankTimer = 0x7f0902f5;
        public static int textViewRankVocab = 0x7f0902f6;
        public static int textViewRanking = 0x7f0902f7;
        public static int textViewRankingRowEncounter = 0x7f0902f8;
        public static int textViewRankingRowName = 0x7f0902f9;
        public static int textViewRankingRowNo = 0x7f0902fa;
        public static int textViewRankingRowPt = 0x7f0902fb;
        public static int textViewRankingTitle = 0x7f0902fc;
        public static int textViewRankingTitle1 = 0x7f0902fd;
        public static int textViewRankingTitle2 = 0x7f0902fe;
        public static int textViewRankingTitle3 = 0x7f0902ff;
        public static int textViewRegister = 0x7f090300;
        public static int textViewRemoveMember = 0x7f090301;
        public static int textViewSettings = 0x7f090302;
        public static int textViewSupport = 0x7f090303;
        public static int textViewSupportRL = 0x7f090304;
        public static int textViewVerification = 0x7f090305;
        public static int timer = 0x7f090310;
        public static int title = 0x7f090311;
        public static int togooglepaybtn = 0x7f090315;
        public static int toolbar = 0x7f090316;
        public static int tvDate = 0x7f090322;
        public static int tvInfo = 0x7f090323;
        public static int tvOffline = 0x7f090324;
        public static int tvSCh = 0x7f090325;
        public static int tvSEn = 0x7f090326;
        public static int tvUnit = 0x7f090327;
        public static int txtAdBannerDescription = 0x7f090328;
        public static int viewPagerGame = 0x7f090330;
        public static int viewRank = 0x7f090331;
    }

    public static final class layout {
        private layout() {}

        public static int activity_acc_create = 0x7f0c001c;
        public static int activity_acc_create_pop = 0x7f0c001d;
        public static int activity_acc_edit = 0x7f0c001e;
        public static int activity_acc_forgot = 0x7f0c001f;
        public static int activity_acc_intro1 = 0x7f0c0020;
        public static int activity_acc_intro2 = 0x7f0c0021;
        public static int activity_acc_login = 0x7f0c0022;
        public static int activity_acc_manage = 0x7f0c0023;
        public static int activity_ad_banner_aplus = 0x7f0c0024;
        public static int activity_book_content = 0x7f0c0025;
        public static int activity_book_content_scriptions = 0x7f0c0026;
        public static int activity_book_content_scriptions2 = 0x7f0c0027;
        public static int activity_book_content_scriptions_tmp = 0x7f0c0028;
        public static int activity_book_content_subsctription_tmp = 0x7f0c0029;
        public static int activity_book_table = 0x7f0c002a;
        public static int activity_book_table_lv_row = 0x7f0c002b;
        public static int activity_buy_adcleaner_pop = 0x7f0c002c;
        public static int activity_buy_adcleaner_pop_en = 0x7f0c002d;
        public static int activity_buy_amcvip_pop = 0x7f0c002e;
        public static int activity_buy_amcvip_pop_en = 0x7f0c002f;
        public static int activity_config_email = 0x7f0c0030;
        public static int activity_game_help = 0x7f0c0031;
        public static int activity_game_leag = 0x7f0c0032;
        public static int activity_game_leag_end = 0x7f0c0033;
        public static int activity_game_leag_end_row = 0x7f0c0034;
        public static int activity_main = 0x7f0c0035;
        public static int activity_test_bill202308 = 0x7f0c0036;
        public static int activity_test_bill202308a = 0x7f0c0037;
        public static int activity_test_billing = 0x7f0c0038;
        public static int activity_test_billing01 = 0x7f0c0039;
        public static int activity_test_billing3 = 0x7f0c003a;
        public static int adbanner_pop = 0x7f0c003b;
        public static int book_content = 0x7f0c003c;
        public static int dialog_acc_create_verification = 0x7f0c0054;
        public static int dialog_acc_manage = 0x7f0c0055;
        public static int dialog_acc_modifyname = 0x7f0c0056;
        public static int dialog_acc_modifypassword = 0x7f0c0057;
        public static int dialog_bookcontent_ad = 0x7f0c0058;
        public static int dialog_booktable_openitem = 0x7f0c0059;
        public static int dialog_game_end = 0x7f0c005a;
        public static int dialog_header = 0x7f0c005b;
        public static int dialog_header_row = 0x7f0c005c;
        public static int fragment_acc_modify_remove_member_dialog = 0x7f0c005d;
        public static int fragment_book_4u = 0x7f0c005e;
        public static int fragment_book_aplus = 0x7f0c005f;
        public static int fragment_book_digest = 0x7f0c0060;
        public static int fragment_book_tab = 0x7f0c0061;
        public static int fragment_book_table_header = 0x7f0c0062;
        public static int fragment_book_table_row = 0x7f0c0063;
        public static int fragment_buy = 0x7f0c0064;
        public static int fragment_buy_hasbuy_row = 0x7f0c0065;
        public static int fragment_buy_row = 0x7f0c0066;
        public static int fragment_config = 0x7f0c0067;
        public static int fragment_config_row = 0x7f0c0068;
        public static int fragment_game_leag = 0x7f0c0069;
        public static int fragment_game_rank = 0x7f0c006a;
        public static int fragment_game_rank_row = 0x7f0c006b;
        public static int fragment_game_tab = 0x7f0c006c;
        public static int fragment_subscriptions_info = 0x7f0c006d;
        public static int loading_indicator = 0x7f0c006e;
        public static int main_content = 0x7f0c0073;
        public static int main_frame = 0x7f0c0074;
        public static int main_header = 0x7f0c0075;
        public static int sku_details_row = 0x7f0c00ba;
        public static int sku_details_row_header = 0x7f0c00bb;
    }

    public static final class menu {
        private menu() {}

        public static int activity_edit_profile_action = 0x7f0d0000;
        public static int activity_main_drawer_chi = 0x7f0d0001;
        public static int activity_main_drawer_chi_user = 0x7f0d0002;
        public static int activity_main_drawer_chi_user_subs = 0x7f0d0003;
        public static int activity_main_drawer_eng = 0x7f0d0004;
        public static int activity_main_drawer_eng_user = 0x7f0d0005;
        public static int activity_main_drawer_guest_chi = 0x7f0d0006;
        public static int activity_main_drawer_guest_eng = 0x7f0d0007;
        public static int activity_main_drawer_user_chi = 0x7f0d0008;
        public static int activity_main_drawer_user_eng = 0x7f0d0009;
        public static int activity_main_help = 0x7f0d000a;
        public static int activity_main_playlist = 0x7f0d000b;
        public static int activity_profile_action = 0x7f0d000c;
        public static int activity_table_download = 0x7f0d000d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int appicon = 0x7f0e0000;
        public static int game_bronze = 0x7f0e0001;
        public static int game_diamond = 0x7f0e0002;
        public static int game_gold = 0x7f0e0003;
        public static int game_silver = 0x7f0e0004;
        public static int game_wood = 0x7f0e0005;
        public static int ic_account_circle_black_24dp = 0x7f0e0006;
        public static int ic_arrow_drop_down_white_24dp = 0x7f0e0007;
        public static int ic_arrow_drop_up_white_24dp = 0x7f0e0008;
        public static int ic_book_black_24dp = 0x7f0e0009;
        public static int ic_buy_adclearn = 0x7f0e000a;
        public static int ic_buy_adcvip = 0x7f0e000b;
        public static int ic_check_circle_black_24dp = 0x7f0e000c;
        public static int ic_email_black_24dp = 0x7f0e000d;
        public static int ic_file_download_white_24dp = 0x7f0e000e;
        public static int ic_launcher = 0x7f0e000f;
        public static int ic_launcher_round = 0x7f0e0010;
        public static int ic_library_music_white_24dp = 0x7f0e0011;
        public static int ic_menu_buy = 0x7f0e0012;
        public static int ic_mode_edit_white_24dp = 0x7f0e0013;
        public static int ic_monetization_on_black_24dp = 0x7f0e0014;
        public static int ic_nav_4kids_elearning_school = 0x7f0e0015;
        public static int ic_nav_4kids_language_school = 0x7f0e0016;
        public static int ic_nav_amc_elearning = 0x7f0e0017;
        public static int ic_nav_online_teacher = 0x7f0e0018;
        public static int ic_nav_questionnaire = 0x7f0e0019;
        public static int ic_person_add_black_24dp = 0x7f0e001a;
        public static int ic_person_outline_black_24dp = 0x7f0e001b;
        public static int ic_power_settings_new_black_24dp = 0x7f0e001c;
        public static int ic_question_answer_black_24dp = 0x7f0e001d;
        public static int ic_refresh_black_24dp = 0x7f0e001e;
        public static int ic_save_white_24dp = 0x7f0e001f;
        public static int ic_settings_backup_restore_black_24dp = 0x7f0e0020;
        public static int ic_settings_black_24dp = 0x7f0e0021;
        public static int ic_stars_black_24dp = 0x7f0e0022;
        public static int ic_translate_black_24dp = 0x7f0e0023;
        public static int ic_videogame_asset_black_24dp = 0x7f0e0024;
        public static int icon_subs_info = 0x7f0e0025;
        public static int icon_subs_restore = 0x7f0e0026;
        public static int icon_subs_subs = 0x7f0e0027;
        public static int popup = 0x7f0e0028;
    }

    public static final class raw {
        private raw() {}

        public static int defaultt = 0x7f100000;
        public static int vocab_dictionary = 0x7f100002;
    }

    public static final class string {
        private string() {}

        public static int adBannerDescription = 0x7f11001b;
        public static int alert_error_consuming = 0x7f11001c;
        public static int alert_fill_gas = 0x7f11001d;
        public static int app_name = 0x7f11001e;
        public static int bookContentSwitch = 0x7f110020;
        public static int facebook_app_id = 0x7f110044;
        public static int fb_login_protocol_scheme = 0x7f110045;
        public static int hello_blank_fragment = 0x7f110046;
        public static int navigation_drawer_close = 0x7f110093;
        public static int navigation_drawer_open = 0x7f110094;
        public static int settings_and_support_chi = 0x7f11009b;
        public static int settings_and_support_eng = 0x7f11009c;
        public static int sub_and_order = 0x7f11009e;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f120008;
        public static int AppTheme_AppBarOverlay = 0x7f120009;
        public static int AppTheme_NoActionBar = 0x7f12000a;
        public static int AppTheme_PopupOverlay = 0x7f12000b;
    }

    public static final class styleable {

        public static int[] TimerView = { 0x7f0400b4 };

        public static int TimerView_circleColor = 0;
        private styleable() {}
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f140001;
        public static int data_extraction_rules = 0x7f140002;
    }

}
