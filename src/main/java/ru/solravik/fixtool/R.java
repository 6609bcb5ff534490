package ru.solravik.fixtool;

/**
 * Идентификаторы ресурсов приложения.
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_attach    = 0x7f040000;
        public static int ic_eye       = 0x7f040007;
        public static int ic_eye_off   = 0x7f040008;
        public static int ic_lock      = 0x7f040009;
        public static int ic_logout    = 0x7f04000a;
        public static int ic_mail      = 0x7f04000b;
        public static int ic_menu      = 0x7f04000c;
        public static int ic_nav_chip  = 0x7f04000d;
        public static int ic_nav_edit  = 0x7f04000e;
        public static int ic_nav_file  = 0x7f04000f;
        public static int ic_nav_history = 0x7f040010;
        public static int ic_nav_print = 0x7f040011;
        public static int ic_nav_support = 0x7f040012;
        public static int ic_nav_tags  = 0x7f040013;
        public static int ic_nav_tools = 0x7f040014;
        public static int ic_nav_user  = 0x7f040015;
        public static int ic_nav_wallet = 0x7f040016;
        public static int ic_refresh   = 0x7f040017;
        public static int ic_send      = 0x7f040018;
        public static int ic_server    = 0x7f040019;
        public static int ic_share     = 0x7f04001a;
        public static int ic_telegram  = 0x7f04001b;
        public static int ic_whatsapp  = 0x7f04001c;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f020004;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher              = 0x7f080000;
        public static int ic_launcher_foreground   = 0x7f080001;
        public static int ic_launcher_round        = 0x7f080002;
    }

    public static final class xml {
        private xml() {}
        public static int device_filter = 0x7f0c0000;
        public static int file_paths    = 0x7f0c0001;
    }

    public static final class style {
        private style() {}
        public static int Theme_FixTool = 0x7f0a0008;
    }

    public static final class string {
        private string() {}

        // авторизация
        public static int app_name              = 0x7f090001;
        public static int login_title           = 0x7f090093;
        public static int login_subtitle        = 0x7f090092;
        public static int login_email           = 0x7f09008b;
        public static int login_password        = 0x7f09008d;
        public static int login_server          = 0x7f090090;
        public static int login_remember        = 0x7f09008f;
        public static int login_show_password   = 0x7f090091;
        public static int login_btn             = 0x7f09008a;
        public static int login_hint            = 0x7f09008c;
        public static int login_progress        = 0x7f09008e;
        public static int err_network           = 0x7f09002e;
        public static int err_login             = 0x7f09002d;
        public static int logout                = 0x7f090094;

        // общие / служебные
        public static int yes                   = 0x7f090132;
        public static int no                    = 0x7f0900e7;
        public static int user_type_admin        = 0x7f09012e;
        public static int user_type_user         = 0x7f090130;
        public static int user_type_super        = 0x7f09012f;
        public static int version_type           = 0x7f090131;
        public static int share                 = 0x7f0900fb;
        public static int share_chooser         = 0x7f0900fc;
        public static int file_saved            = 0x7f090038;
        public static int err_save              = 0x7f090033;
        public static int user_beta             = 0x7f09012d;

        // общие UI
        public static int ok                    = 0x7f0900ea;
        public static int cancel                = 0x7f09000c;
        public static int instructions          = 0x7f090081;
        public static int select                = 0x7f0900f9;
        public static int balance               = 0x7f090004;
        public static int header_topup          = 0x7f090071;
        public static int support_topup         = 0x7f090111;
        public static int sn_warn               = 0x7f0900ff;
        public static int err_sn_len            = 0x7f090034;
        public static int err_crum_len          = 0x7f09002b;

        // таблица цен / каталог
        public static int prices_title          = 0x7f0900f1;
        public static int prices_search         = 0x7f0900f0;
        public static int prices_empty          = 0x7f0900ef;
        public static int catalog_title         = 0x7f09000e;
        public static int catalog_loading       = 0x7f09000d;
        public static int hint_len              = 0x7f090072;

        // файлы
        public static int files_flash           = 0x7f09003d;
        public static int files_dumps           = 0x7f09003a;
        public static int files_firmware        = 0x7f09003c;
        public static int files_all_brands      = 0x7f090039;
        public static int files_search          = 0x7f09003f;
        public static int files_empty           = 0x7f09003b;
        public static int files_save            = 0x7f09003e;

        // заказы
        public static int orders_title          = 0x7f0900ee;
        public static int orders_refresh        = 0x7f0900ed;
        public static int orders_empty          = 0x7f0900ec;
        public static int fix_order             = 0x7f09004e;

        // поддержка
        public static int support_title         = 0x7f09010f;
        public static int support_subtitle      = 0x7f09010e;
        public static int support_input         = 0x7f090108;
        public static int support_send          = 0x7f09010c;
        public static int support_attach        = 0x7f090106;
        public static int support_refresh       = 0x7f09010a;
        public static int support_placeholder   = 0x7f090109;
        public static int support_empty_hint    = 0x7f090107;
        public static int support_uploading     = 0x7f090112;
        public static int support_today         = 0x7f090110;
        public static int support_yesterday     = 0x7f090113;
        public static int support_you           = 0x7f090114;
        public static int support_refreshing    = 0x7f09010b;
        public static int support_sending       = 0x7f09010d;
        public static int support_admin         = 0x7f090105;

        // меню и nav rail
        public static int tab_usb               = 0x7f09011b;
        public static int tab_orders            = 0x7f090119;
        public static int tab_files             = 0x7f090117;
        public static int tab_manual            = 0x7f090118;
        public static int tab_support           = 0x7f09011a;
        public static int nav_usb               = 0x7f0900e5;
        public static int nav_orders            = 0x7f0900dd;
        public static int nav_orig              = 0x7f0900de;
        public static int nav_payment           = 0x7f0900df;
        public static int nav_epson             = 0x7f0900d9;
        public static int nav_price             = 0x7f0900e0;
        public static int nav_dumps             = 0x7f0900d8;
        public static int nav_manual            = 0x7f0900dc;
        public static int nav_solravik           = 0x7f0900da;
        public static int nav_support           = 0x7f0900e4;
        public static int nav_logout            = 0x7f0900db;
        public static int nav_section_main      = 0x7f0900e2;
        public static int nav_section_files     = 0x7f0900e1;
        public static int nav_section_service   = 0x7f0900e3;
        public static int sidebar_hint          = 0x7f0900fd;
        public static int sidebar_toggle        = 0x7f0900fe;

        public static int fix_files             = 0x7f090046;
        public static int fix_download          = 0x7f090044;

        // USB
        public static int usb_title             = 0x7f09012c;
        public static int usb_none              = 0x7f090129;
        public static int usb_permission        = 0x7f09012a;
        public static int usb_boot              = 0x7f090128;
        public static int usb_scan              = 0x7f09012b;
        public static int reading               = 0x7f0900f8;
        public static int status_reading        = 0x7f090104;
        public static int status_flashing       = 0x7f090102;
        public static int status_boot           = 0x7f090101;
        public static int status_no_printer     = 0x7f090103;
        public static int crum_optional         = 0x7f090011;

        // оригинал
        public static int info_title            = 0x7f09007e;
        public static int info_model            = 0x7f09007b;
        public static int info_serial           = 0x7f09007d;
        public static int info_crum             = 0x7f090079;
        public static int info_hash             = 0x7f09007a;
        public static int info_version          = 0x7f090080;
        public static int info_ram              = 0x7f09007c;
        public static int info_toner            = 0x7f09007f;
        public static int info_brand            = 0x7f090075;
        public static int info_build            = 0x7f090076;
        public static int info_copy_id          = 0x7f090078;
        public static int info_copied           = 0x7f090077;
        public static int log_clear             = 0x7f090083;
        public static int log_copy              = 0x7f090084;
        public static int log_dialog            = 0x7f090085;
        public static int log_hide              = 0x7f090086;
        public static int log_share             = 0x7f090087;
        public static int log_show              = 0x7f090088;
        public static int log_title             = 0x7f090089;
        public static int err_no_printer        = 0x7f09002f;
        public static int err_read              = 0x7f090032;
        public static int err_download          = 0x7f09002c;
        public static int err_upload            = 0x7f090035;
        public static int err_order             = 0x7f090031;

        // manual flashing / дамп
        public static int manual_title          = 0x7f0900d6;
        public static int manual_sn             = 0x7f0900d5;
        public static int manual_crum           = 0x7f0900d0;
        public static int manual_ram            = 0x7f0900d4;
        public static int manual_model          = 0x7f0900d2;
        public static int manual_check          = 0x7f0900cf;
        public static int manual_change         = 0x7f0900ce;
        public static int manual_go_usb         = 0x7f0900d1;
        public static int manual_version        = 0x7f0900d7;
        public static int manual_brand          = 0x7f0900cd;
        public static int manual_pantum_locked  = 0x7f0900d3;
        public static int fix_title             = 0x7f090055;
        public static int fix_preparing         = 0x7f09004f;
        public static int fix_flash             = 0x7f090047;
        public static int fix_free              = 0x7f09004b;
        public static int fix_reset             = 0x7f090053;
        public static int fix_flash_all         = 0x7f090048;
        public static int fix_save              = 0x7f090054;
        public static int fix_unsupported       = 0x7f090056;
        public static int fix_price             = 0x7f090050;
        public static int fix_no_funds          = 0x7f09004d;

        // авто-ID и авто-старт
        public static int auto_id           = 0x7f090002;
        public static int auto_start        = 0x7f090003;

        // ошибки
        public static int err_usb_open          = 0x7f090037;
        public static int err_not_supported     = 0x7f090030;
        public static int err_upload_dump       = 0x7f090036;
        public static int err_cancelled         = 0x7f09002a;

        // SolraVik
        public static int solravik_title         = 0x7f090061;
        public static int solravik_hint          = 0x7f09005c;
        public static int solravik_pick          = 0x7f09005f;
        public static int solravik_native        = 0x7f09005e;
        public static int solravik_web           = 0x7f090063;
        public static int solravik_analyzing     = 0x7f090058;
        public static int solravik_uploading     = 0x7f090062;
        public static int solravik_ecc_ok        = 0x7f09005b;
        public static int solravik_ecc_bad       = 0x7f09005a;
        public static int solravik_hw_bad        = 0x7f09005d;
        public static int solravik_auth_fail     = 0x7f090059;
        public static int solravik_result        = 0x7f090060;

        // prnid / инструкция прошивки
        public static int flash_files_done      = 0x7f090066;
        public static int prnid_title           = 0x7f0900f5;
        public static int prnid_hint            = 0x7f0900f4;
        public static int prnid_check           = 0x7f0900f3;
        public static int prnid_bad             = 0x7f0900f2;
        public static int flash_instruction_title    = 0x7f090069;
        public static int flash_instruction_expand   = 0x7f090068;
        public static int flash_instruction_collapse = 0x7f090067;

        // Epson USB Tools
        public static int epson_title           = 0x7f090026;
        public static int epson_search          = 0x7f090024;
        public static int epson_detected        = 0x7f090019;
        public static int epson_not_found       = 0x7f09001c;
        public static int epson_unsupported     = 0x7f090027;
        public static int epson_select_hint     = 0x7f090025;
        public static int epson_reading         = 0x7f090020;
        public static int epson_info_hint       = 0x7f09001a;
        public static int epson_waste           = 0x7f090029;
        public static int epson_ink             = 0x7f09001b;
        public static int epson_warning         = 0x7f090028;
        public static int epson_counter         = 0x7f090018;
        public static int epson_console         = 0x7f090017;
        public static int epson_price           = 0x7f09001f;
        public static int epson_reset_btn       = 0x7f090021;
        public static int epson_reset_ok        = 0x7f090023;
        public static int epson_reset_error     = 0x7f090022;
        public static int epson_confirm_title   = 0x7f090016;
        public static int epson_confirm_text    = 0x7f090015;
        public static int epson_payment_ok      = 0x7f09001e;
        public static int epson_payment_error   = 0x7f09001d;

        // FIX
        public static int fix_confirm_title     = 0x7f090041;
        public static int fix_confirm_text      = 0x7f090040;
        public static int fix_decoding          = 0x7f090042;
        public static int fix_flashing          = 0x7f09004a;
        public static int fix_done              = 0x7f090043;
        public static int fix_failed            = 0x7f090045;
        public static int fix_flash_confirm     = 0x7f090049;
        public static int fix_ready             = 0x7f090051;
        public static int fix_reflash           = 0x7f090052;

        // прошивка файлами
        public static int flash_zip_no_files    = 0x7f090070;
        public static int flash_sn_mismatch     = 0x7f09006c;

        public static int flash_need_permission     = 0x7f09006a;
        public static int flash_no_serial           = 0x7f09006b;
        public static int flash_boot_no_read        = 0x7f090064;

        public static int flash_wait_printer        = 0x7f09006d;
        public static int flash_wait_reconnect_one  = 0x7f09006f;
        public static int flash_wait_reconnect      = 0x7f09006e;
        public static int flash_file_ok_next        = 0x7f090065;

        public static int fix_upload_dump       = 0x7f090057;
        public static int fix_need_dump_msg     = 0x7f09004c;

        // обновления
        public static int upd_available         = 0x7f09011f;
        public static int upd_check             = 0x7f090120;
        public static int upd_current           = 0x7f090121;
        public static int upd_downloading       = 0x7f090122;
        public static int upd_error             = 0x7f090123;
        public static int upd_install           = 0x7f090124;
        public static int upd_later             = 0x7f090125;
        public static int upd_none              = 0x7f090126;
        public static int upd_perm              = 0x7f090127;
    }
}
