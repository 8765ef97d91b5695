package com.talderia.app;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034219;
        public static int mpm_bg_dark = 2131034819;
        public static int mpm_blue = 2131034820;
        public static int mpm_blue_dark = 2131034821;
        public static int mpm_bubble_in = 2131034822;
        public static int mpm_bubble_out = 2131034823;
        public static int mpm_chip_bg = 2131034824;
        public static int mpm_purple = 2131034825;
        public static int mpm_purple_dark = 2131034826;
        public static int mpm_text_primary = 2131034827;
        public static int mpm_text_secondary = 2131034828;
        public static int white = 2131034910;

        private color() {}
    }

    public static final class drawable {
        public static int bg_bubble_in = 2131165305;
        public static int bg_bubble_out = 2131165306;
        public static int bg_input_field = 2131165307;
        public static int bg_input_rounded = 2131165308;
        public static int bg_mpm_gradient_input = 2131165309;
        public static int bg_mpm_gradient_main = 2131165310;
        public static int bg_mpm_gradient_top = 2131165311;
        public static int bg_recipient_chip = 2131165312;
        public static int bg_recipient_chip_selected = 2131165313;
        public static int bg_send_button = 2131165314;
        public static int ic_launcher_foreground = 2131165359;
        public static int mpm_logo = 2131165390;
        public static int selector_recipient_chip = 2131165442;

        private drawable() {}
    }

    public static final class id {
        public static int attachmentsContainer = 2131230806;
        public static int btnAttach = 2131230822;
        public static int btnCancelReply = 2131230823;
        public static int btnClear = 2131230824;
        public static int btnConnectGmail = 2131230825;
        public static int btnDisconnectGmail = 2131230826;
        public static int btnLogin = 2131230827;
        public static int btnLogout = 2131230828;
        public static int btnMic = 2131230829;
        public static int btnSave = 2131230830;
        public static int btnSaveImap = 2131230831;
        public static int btnSaveSettings = 2131230832;
        public static int btnSend = 2131230833;
        public static int bubble = 2131230834;
        public static int cbAddress = 2131230840;
        public static int cbBirthday = 2131230841;
        public static int cbDrivers = 2131230842;
        public static int cbInsurance = 2131230843;
        public static int cbNationality = 2131230844;
        public static int cbNote = 2131230845;
        public static int cbPassportId = 2131230846;
        public static int cbPersonId = 2131230847;
        public static int cbPhone = 2131230848;
        public static int cbSocial = 2131230849;
        public static int etBirthday = 2131230932;
        public static int etDrivers = 2131230933;
        public static int etEmail = 2131230934;
        public static int etFirstName = 2131230935;
        public static int etHouseNr = 2131230936;
        public static int etImapPass = 2131230937;
        public static int etImapUser = 2131230938;
        public static int etInsurance = 2131230939;
        public static int etLastName = 2131230940;
        public static int etMessage = 2131230941;
        public static int etNationality = 2131230942;
        public static int etNote = 2131230943;
        public static int etPassportId = 2131230944;
        public static int etPassword = 2131230945;
        public static int etPersonId = 2131230946;
        public static int etPhone = 2131230947;
        public static int etSocial = 2131230948;
        public static int etStreet = 2131230949;
        public static int etZip = 2131230950;
        public static int replyBar = 2131231137;
        public static int rvAddressList = 2131231146;
        public static int rvMessages = 2131231147;
        public static int rvRecipients = 2131231148;
        public static int spinnerSourceLang = 2131231189;
        public static int spinnerTargetLang = 2131231190;
        public static int swipeRefresh = 2131231212;
        public static int tabLayout = 2131231213;
        public static int toolbar = 2131231251;
        public static int tvAccountEmail = 2131231266;
        public static int tvAccountProvider = 2131231267;
        public static int tvEmail = 2131231268;
        public static int tvGmailStatus = 2131231269;
        public static int tvImapStatus = 2131231270;
        public static int tvName = 2131231271;
        public static int tvRecipient = 2131231272;
        public static int tvRecipientsTitle = 2131231273;
        public static int tvReplyTo = 2131231274;
        public static int tvText = 2131231275;
        public static int viewPager = 2131231282;

        private id() {}
    }

    public static final class layout {
        public static int activity_login = 2131427356;
        public static int activity_main = 2131427357;
        public static int fragment_address = 2131427374;
        public static int fragment_chat = 2131427375;
        public static int fragment_settings = 2131427376;
        public static int fragment_signature = 2131427377;
        public static int item_address_row = 2131427380;
        public static int item_message_incoming = 2131427381;
        public static int item_message_outgoing = 2131427382;
        public static int item_recipient_chip = 2131427383;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int title_activity_attachment = 2131689734;
        public static int title_activity_fullscreen_image_dialog_fragment = 2131689735;
        public static int title_activity_login = 2131689736;
        public static int title_activity_signature_fragment = 2131689737;
        public static int title_activity_signature_profile = 2131689738;

        private string() {}
    }

    public static final class style {
        public static int Theme_MPM = 2131755563;

        private style() {}
    }
}
