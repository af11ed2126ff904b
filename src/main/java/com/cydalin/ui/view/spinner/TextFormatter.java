package com.cydalin.ui.view.spinner;

import android.text.Spannable;

/**
 * TextSpinnerAdapter calls the Object overload, because its items have the generic type T.
 */
public interface TextFormatter {

    /**
     * format the Object  text to Spannable text
     */
    Spannable format(Object text);

    /**
     * format the String text to Spannable text
     */
    Spannable format(String text);
}
