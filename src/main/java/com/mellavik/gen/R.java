package com.mellavik.gen;

public final class R {

    public static final class color {
        public static int black = 0x7f060021;
        public static int purple_200 = 0x7f06030f;
        public static int purple_500 = 0x7f060310;
        public static int purple_700 = 0x7f060311;
        public static int teal_200 = 0x7f06031e;
        public static int teal_700 = 0x7f06031f;
        public static int white = 0x7f060322;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_fit = 0x7f0800f8;
        public static int ic_hd = 0x7f0800f9;
        public static int ic_radio = 0x7f080103;
        public static int ic_splash_fallback = 0x7f080105;
        public static int radio_bar_anim = 0x7f080151;
        public static int tv_banner = 0x7f080155;

        private drawable() {
        }
    }

    public static final class id {
        public static int adView = 0x7f0a0047;
        public static int buttonRetry = 0x7f0a006c;
        public static int buttonRetryWeb = 0x7f0a006d;
        public static int exo_controller = 0x7f0a00cc;
        public static int exo_duration = 0x7f0a00cf;
        public static int exo_ffwd = 0x7f0a00d3;
        public static int exo_fit_toggle = 0x7f0a00d5;
        public static int exo_play_pause = 0x7f0a00e2;
        public static int exo_position = 0x7f0a00e4;
        public static int exo_progress = 0x7f0a00e6;
        public static int exo_quality = 0x7f0a00e8;
        public static int exo_rew = 0x7f0a00ea;
        public static int imageSplash = 0x7f0a0123;
        public static int loadingText = 0x7f0a013a;
        public static int main_root = 0x7f0a013c;
        public static int playerView = 0x7f0a01b5;
        public static int player_root = 0x7f0a01b6;
        public static int progressBar = 0x7f0a01bb;
        public static int progressLoader = 0x7f0a01bc;
        public static int radioIcon = 0x7f0a01c0;
        public static int radioModeLayout = 0x7f0a01c1;
        public static int radioStatus = 0x7f0a01c2;
        public static int splash_root = 0x7f0a01f6;
        public static int swipeRefresh = 0x7f0a020e;
        public static int textError = 0x7f0a0220;
        public static int textWebError = 0x7f0a0225;
        public static int webErrorLayout = 0x7f0a0252;
        public static int webView = 0x7f0a0253;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0d001c;
        public static int activity_player = 0x7f0d001d;
        public static int activity_splash = 0x7f0d001e;
        public static int custom_exo_player_controls = 0x7f0d0023;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f12001d;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AlbKanaleIPTV = 0x7f130230;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f150002;

        private xml() {
        }
    }

    private R() {
    }
}
