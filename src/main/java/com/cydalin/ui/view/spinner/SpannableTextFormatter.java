/*
 * Wraps text in a SpannableString for display, turning a null object into an empty string and any
 * other object into its toString() result.
 */
package com.cydalin.ui.view.spinner;

import android.text.Spannable;
import android.text.SpannableString;

public class SpannableTextFormatter implements TextFormatter{

    public SpannableTextFormatter() {}

    public final Spannable format(String text) {
        return new SpannableString(text);
    }

    public Spannable format(Object text) {
        return new SpannableString(text == null ? "" : text.toString());
    }
}
