/*
 * Builds its own children in code: an input field that takes the spare width, a clear mark shown
 * only while there is text, and a cancel label. One text watcher drives both the clear mark's
 * visibility and the listener calls. The clearing flag lets clear() change the text without a
 * report. Tapping the clear mark goes through setText, so the listener hears onSearchCleared;
 * tapping cancel goes through clear(), so it hears only onSearchCancelled.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜索栏: a search box with a clear button and a cancel text. Each edit reaches the listener as
 * onTextChanged, or as onSearchCleared once the box becomes empty; cancel empties the box and
 * reports onSearchCancelled.
 */
public class CustomSearchView extends LinearLayout {

    public interface SearchListener {
        void onTextChanged(String text);

        void onSearchCleared();

        void onSearchCancelled();
    }

    private final EditText inputView;
    private final TextView clearView;
    private SearchListener listener;
    /**
     * Set while the view empties the box itself, so that no edit is reported for it.
     */
    private boolean clearing;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        inputView = new EditText(context);
        inputView.setSingleLine(true);
        inputView.setHint(android.R.string.search_go);
        // Width 0 with weight 1 lets the field take whatever width the two labels leave.
        addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearView = new TextView(context);
        clearView.setText("\u00d7");
        clearView.setVisibility(GONE);
        addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView cancelView = new TextView(context);
        cancelView.setText(android.R.string.cancel);
        addView(cancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The clear mark and Cancel: finger-sized, clear of the screen's edge.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        for (TextView tap : new TextView[] {clearView, cancelView}) {
            tap.setGravity(Gravity.CENTER);
            // With the 12 dp padding, the minimum height works out to 48 dp.
            tap.setMinHeight(4 * pad);
            tap.setPadding(pad, 0, pad, 0);
        }

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs before the clearing check so that the mark also hides when clear() empties
                // the box.
                clearView.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                // With no listener set, the edit is dropped rather than kept for a later listener.
                if (clearing || listener == null) {
                    return;
                }
                // Deleting the last character by hand lands here just as the clear mark does, so
                // both report onSearchCleared rather than onTextChanged with empty text.
                if (TextUtils.isEmpty(s)) {
                    listener.onSearchCleared();
                } else {
                    listener.onTextChanged(s.toString());
                }
            }
        });
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptied first, so the box is already empty when onSearchCancelled arrives.
                clear();
                if (listener != null) {
                    listener.onSearchCancelled();
                }
            }
        });
    }

    public void setOnSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the box without telling the listener.
     */
    public void clear() {
        // setText calls the watcher before it returns, so the flag only needs to be up for that
        // call. It is reset afterwards so that later typing is reported again.
        clearing = true;
        inputView.setText("");
        clearing = false;
    }
}
