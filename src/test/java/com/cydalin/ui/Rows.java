package com.cydalin.ui;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test support: taps a screen's row as a finger does, found by the words it shows. */
public final class Rows {

    private Rows() {
    }

    /** Taps the clickable view that holds the shown text label (the text itself or a row around it). */
    public static void tap(View screen, String label) {
        View view = find(screen, label);
        assertNotNull("nothing on the screen says " + label, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown text view that reads the label, in the view or below it; null when none does. */
    public static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
