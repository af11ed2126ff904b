/*
 * Do-not-disturb settings for a family, used as body and result type by MessageSettingApi's
 * settings calls and passed through MessageManager's loadSettings and setMessageSetting. It
 * extends JsonRequest. All values sit in one nested ShieldConfig, which is null until set.
 */
package com.cydalin.smessage.bean;

import com.cydalin.common.json.JsonRequest;

import java.util.ArrayList;

public class MessageDisturbSettings extends JsonRequest {

    private ShieldConfig message_shield;

    public final ShieldConfig getMessage_shield() {
        return this.message_shield;
    }

    public final void setMessage_shield(ShieldConfig message_shield) {
        this.message_shield = message_shield;
    }

    /**
     * Non-static inner class, so code that creates one needs an enclosing instance, e.g.
     * settings.new ShieldConfig().
     */
    public class ShieldConfig {
        private String begin;

        private int enable;

        private String end;

        private ArrayList<Integer> repeat;

        /**
         * Starts at 1 when built in code, while enable starts at 0 and begin, end and repeat start
         * at null.
         */
        private int skip_holiday = 1;

        public final String getBegin() {
            return this.begin;
        }

        public final int getEnable() {
            return this.enable;
        }

        public final String getEnd() {
            return this.end;
        }

        public final ArrayList<Integer> getRepeat() {
            return this.repeat;
        }

        public final int getSkip_holiday() {
            return this.skip_holiday;
        }

        public final void setBegin(String begin) {
            this.begin = begin;
        }

        public final void setEnable(int enable) {
            this.enable = enable;
        }

        public final void setEnd(String end) {
            this.end = end;
        }

        public final void setRepeat(ArrayList<Integer> repeat) {
            this.repeat = repeat;
        }

        public final void setSkip_holiday(int skip_holiday) {
            this.skip_holiday = skip_holiday;
        }
    }
}
