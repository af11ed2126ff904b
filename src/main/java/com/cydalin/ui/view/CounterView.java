/*
 * Numeric stepper made of a text field between decrease and increase buttons, with its bounds and
 * start value read from XML attributes. The edit text holds the value: clicks and typing both end
 * in afterTextChanged. That method parses the value, enables or disables each button against the
 * bounds, pulls values above the maximum back down and notifies the registered listener.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;
import com.cydalin.common.util.ScreenUtils;

public class CounterView extends LinearLayout implements View.OnClickListener, TextWatcher {

    private EditText amountEdit;
    private Button decreaseButton;
    private Button increaseButton;

    /**
     * These defaults match the fallbacks that initAttributes uses when an attribute is absent.
     */
    private int currentAmount = 1;
    private int maxAmount = 10;
    private int minAmount = 1;

    private OnAmountChangeListener listener;


    public CounterView(Context context) {
        this(context, null);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CounterView);

        // Attributes are read by fixed index from the CounterView styleable. Sizes default to 24dp
        // buttons and a 36dp text field, and a font size of 0 keeps the layout's own size.
        int buttonHeight = array.getDimensionPixelSize(1, ScreenUtils.dip2px(24.0F));
        int textWidth = array.getDimensionPixelSize(5, ScreenUtils.dip2px(36.0F));
        int textSize = array.getDimensionPixelSize(6, 0);
        int buttonSize = array.getDimensionPixelSize(2, 0);
        boolean touchable = array.getBoolean(0, true);

        maxAmount = array.getInt(3, 10);
        minAmount = array.getInt(4, 1);
        currentAmount = array.getInt(7, 1);

        array.recycle();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_counter, this);

        amountEdit = findViewById(R.id.etAmount);
        decreaseButton = findViewById(R.id.btnDecrease);
        increaseButton = findViewById(R.id.btnIncrease);

        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        amountEdit.addTextChangedListener(this);

        // Both buttons share one square LayoutParams whose side is buttonHeight.
        LayoutParams buttonLP = new LayoutParams(buttonHeight, buttonHeight);
        decreaseButton.setLayoutParams(buttonLP);
        increaseButton.setLayoutParams(buttonLP);
        // 设置字号
        if (buttonSize != 0) {
            decreaseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
            increaseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
        }

        LayoutParams textLP = new LayoutParams(textWidth, LayoutParams.MATCH_PARENT);
        amountEdit.setLayoutParams(textLP);
        if (textSize != 0) {
            amountEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Setting the start text already runs afterTextChanged, so the button states reflect the
        // initial amount; no listener is registered at this point.
        amountEdit.setText(String.valueOf(currentAmount));

        if (!touchable) {
            amountEdit.setFocusable(false);
            amountEdit.setFocusableInTouchMode(false);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().isEmpty()) {
            return;
        }

        currentAmount = Integer.valueOf(s.toString());
        if (currentAmount <= minAmount) {
            decreaseButton.setEnabled(false);
        } else {
            decreaseButton.setEnabled(true);
        }
        if (currentAmount >= maxAmount) {
            increaseButton.setEnabled(false);
        } else {
            increaseButton.setEnabled(true);
        }

        // Text above the maximum is rewritten to the maximum, which runs this method again. For
        // example, typing 15 with a maximum of 10 sets "10", and the second pass disables increase
        // and reports 10 to the listener.
        if (currentAmount > maxAmount) {
            amountEdit.setText(String.valueOf(maxAmount));
        } else {
            if (listener != null) {
                listener.onAmountChanged(this, currentAmount);
            }
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnDecrease) {
            if (currentAmount > minAmount) {
                currentAmount--;
                // This setText notifies the listener via afterTextChanged.
                amountEdit.setText(String.valueOf(currentAmount));
            }
        } else if (id == R.id.btnIncrease) {
            // Steps stay within the bounds, and the same setText path updates the buttons and
            // notifies the listener.
            if (currentAmount < maxAmount) {
                currentAmount++;
                amountEdit.setText(String.valueOf(currentAmount));
            }
        }

        amountEdit.clearFocus();
    }

    /**
     * These states hold only until the next text change, when afterTextChanged enables the buttons
     * again according to the bounds.
     */
    public void disableButtons() {
        decreaseButton.setEnabled(false);
        increaseButton.setEnabled(false);
    }

    /**
     * Only the maximum changes here; the current amount and button states are rechecked on the
     * next text change.
     */
    public void setCounterNumber(int n) {
        maxAmount = n;
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        this.listener = listener;
    }

    public interface OnAmountChangeListener {
        void onAmountChanged (View view, int amount);
    }

}
