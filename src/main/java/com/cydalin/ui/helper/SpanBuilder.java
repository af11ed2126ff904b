package com.cydalin.ui.helper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Builds styled text piece by piece: append(text) adds a piece, append(span) sets a span
 * (a ClickableSpan, a colour, ...) over the piece appended last.
 */
public class SpanBuilder {

    public static Builder from(CharSequence text) {
        return new Builder().append(text);
    }

    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private int lastStart;

        public Builder append(CharSequence piece) {
            lastStart = text.length();
            if (piece != null) {
                text.append(piece);
            }
            return this;
        }

        public Builder append(Object span) {
            if (span instanceof CharSequence) {
                return append((CharSequence) span);
            }
            text.setSpan(span, lastStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpannableStringBuilder build() {
            return text;
        }
    }
}
