/*
 * Builds itself in code as a horizontal LinearLayout: an EditText that takes all spare width,
 * followed by an ImageView clear button. A text watcher on the field shows the button while the
 * field has text and hides it when the field is empty. Tapping the button clears the field, which
 * hides the button through the same watcher. Callers reach the inner field through getEditText to
 * add their own filters or watchers.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

/**
 * A one-line text field with a clear button at its end. The button shows only while the field
 * holds text, and empties the field when tapped.
 */
public class ClearableEditText extends LinearLayout {

    private EditText editText;
    private ImageView clearButton;

    /**
     * Passes null attributes so both constructors share one setup.
     */
    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        // Removes the default EditText background so the field shows no frame of its own inside
        // the row.
        editText.setBackground(null);
        // Width 0 with weight 1 makes the field fill whatever width the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        clearButton = new ImageView(context);
        clearButton.setImageResource(R.drawable.btn_name_input_clear);
        clearButton.setContentDescription(context.getString(R.string.clearable_edit_clear));
        // Starts hidden because the field starts empty; the watcher runs only on later changes, so
        // this first state must match it.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher below, which hides the button.
                editText.setText("");
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including text set from code through setText or
                // getEditText.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // Places the cursor after the last character so typing continues from the end; text set
        // through getEditText().setText skips this step.
        editText.setSelection(editText.getText().length());
    }
}
