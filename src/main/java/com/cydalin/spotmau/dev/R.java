package com.cydalin.spotmau.dev;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755214;

        private string() {
        }
    }
}
