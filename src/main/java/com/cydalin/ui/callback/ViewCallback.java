/*
 * Callback contract that hands a single Android View to its implementer.
 */
package com.cydalin.ui.callback;

import android.view.View;

public interface ViewCallback {
    void onView(View v);
}
