package com.cydalin.smessage;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755214;
        public static final int sys_first_msg_text = 2131758115;

        public static final int sys_first_msg_title = 2131758116;

        private string() {
        }
    }
}
