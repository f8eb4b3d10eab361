package com.talvibex.ytarchive;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0d0001;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_YTArchive = 0x7f0e002d;
    }
}
