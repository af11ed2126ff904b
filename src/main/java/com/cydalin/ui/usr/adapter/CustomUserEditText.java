/*
 * Compound input row that inflates a layout with an optional title, an EditText, a clear button
 * and a verification-code button. Settings are read from XML attributes in the constructor first,
 * and initViews then applies them to the inflated views, so fields must be set before initViews
 * runs. Text changes go through one watcher, which updates the clear button and forwards to an
 * optional OnTextChangeListener. Length is enforced by an InputFilter rebuilt whenever maxLength
 * changes, while setTextMsg separately shortens text to truncateLength with "...".
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;

public class CustomUserEditText extends LinearLayout {

	private CustomGetVerCodeTextView verCodeView;
	private LinearLayout titleLayout;
	private TextView titleText;
	private EditText inputEdit;
	private ImageView clearButton;
	private ImageView topLine;

	private OnTextChangeListener textChangeListener;
	private OnVerCodeClickListener verCodeListener;

	public CustomUserEditText(Context context) {
		this(context, null);
	}

	public CustomUserEditText(Context context, AttributeSet attrs) {
		// Passes -1 as defStyle to the three-argument constructor, which reads the attributes.
		this(context, attrs, -1);
	}

	/**
	 * Inflates into this layout and wires the listeners, then applies the filters, hint, input
	 * type, title and code button from the fields set by the constructor.
	 */
	private void initViews() {
		View container = LayoutInflater.from(getContext()).inflate(
				R.layout.view_custom_edittext, this, true);
		verCodeView = (CustomGetVerCodeTextView) container.findViewById(R.id.tv_custom_vercode);
		titleLayout = (LinearLayout) container.findViewById(R.id.ll_custom_title);
		titleText = (TextView) container.findViewById(R.id.tv_custom_title);
		topLine = (ImageView) container.findViewById(R.id.line_custom_topline);
		clearButton = (ImageView) container.findViewById(R.id.iv_custom_clear);
		inputEdit = (EditText) container.findViewById(R.id.et_custom_input);

		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing goes through setText, so the watcher below also hides the clear button
				// and notifies the listener.
				inputEdit.setText("");
			}
		});

		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearVisibility();
				if(textChangeListener != null){
					textChangeListener.afterTextChanged(s);
				}
			}
		});
		
		verCodeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(verCodeListener != null){
					verCodeListener.onVerCodeClick(v);
				}
			}
		});

		// Uses usernameFilterEnabled and maxLength as read from the attributes.
		applyFilters();
		setHintMsg(hintMsg);
		setInputType(inputType);
		updateTitle();
		updateVerCodeVisibility();

	}
	
	public String getText(){
		return inputEdit.getText().toString();
	}

	private boolean clearable = true;
	private boolean usernameFilterEnabled = false;
	private boolean showVerCode = false;

	/**
	 * Without attributes the field is plain single-class text with no length limit.
	 */
	private int inputType = InputType.TYPE_CLASS_TEXT;
	private int maxLength = Integer.MAX_VALUE;
	/**
	 * Defaults to the max length without attributes, so setTextMsg only cuts text beyond the
	 * input limit.
	 */
	private int truncateLength = Integer.MAX_VALUE;

	private String titleMsg = "";
	private String hintMsg;

	/**
	 * A title replaces the top line: when a title is shown, the top line is hidden.
	 */
	private void updateTitle() {
		if (StringUtils.isEmpty(titleMsg)) {
			titleLayout.setVisibility(View.GONE);
		} else {
			topLine.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			titleText.setText(titleMsg);
		}
	}

	private void updateVerCodeVisibility() {
		// 是否显示验证码控件
		verCodeView.setVisibility(showVerCode ? View.VISIBLE : View.GONE);

	}

	/**
	 * The clear button shows only for non-empty text when clearable and editable (a read-only
	 * field offers no Clear). INVISIBLE keeps its space in the layout.
	 */
	private void updateClearVisibility() {
		clearButton.setVisibility(inputEdit.length() > 0 && clearable && inputEdit.isEnabled() ? View.VISIBLE : View.INVISIBLE);
	}

	public void setEditEnable(boolean enabled) {
		inputEdit.setEnabled(enabled);
		updateClearVisibility();
	}

	public void setHintMsg(String hint) {
		inputEdit.setHint(hint);

	}

	/**
	 * 设置 输入类型
	 */
	public void setInputType(int inputType) {
		this.inputType = inputType;
		inputEdit.setInputType(this.inputType);
	}

	/**
	 * 设置最大输入
	 */
	public void setMaxLength(int maxLength) {
		// truncateLength is only ever lowered here, so setTextMsg never keeps more than maxLength
		// characters before its "...".
		this.maxLength = maxLength;
		if (truncateLength > this.maxLength) {
			truncateLength = this.maxLength;
		}
		// Rebuilds the filter array so the new limit takes effect immediately.
		applyFilters();
	}

	/**
	 * 设置输入文字改变的监听
	 */
	public void setOnTextChangeListener(OnTextChangeListener textChangeListener) {
		this.textChangeListener = textChangeListener;
	}

	public void setOnVerCodeOnClickListener(OnVerCodeClickListener clickListener) {
		this.verCodeListener = clickListener;
	}
	
	/**
	 * 手动设置输入的文字
	 */
	public void setTextMsg(String textMsg) {
		// Keeps truncateLength characters plus "...". With 5, "abcdefgh" becomes "abcde...".
		if(textMsg != null && textMsg.length() > truncateLength){
			// 长度超过裁剪长度时截断并添加省略号
			textMsg = textMsg.substring(0, truncateLength) + "...";
		}
		// The length filter set by applyFilters also applies to this text, so the added "..." can
		// be cut when it pushes the text past maxLength.
		inputEdit.setText(textMsg);
		// Moves the cursor to the end of the newly set text.
		inputEdit.setSelection(inputEdit.getText().length());
	}

	public CustomUserEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by their raw index in the styleable array, so these numbers must
		// match the order declared for CustomUserEditText.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CustomUserEditText);
			clearable = a.getBoolean(4, true);
			usernameFilterEnabled = a.getBoolean(0, false);
			hintMsg = a.getString(1);
			// 1 is the default index, plain text; 0 gives the same result, and an index outside 0
			// to 3 keeps the field's current input type.
			int inputTypeIndex = a.getInt(2, 1);
			switch (inputTypeIndex) {
			case 0:
				inputType = InputType.TYPE_CLASS_TEXT;
				break;
			case 1:// 普通
				inputType = InputType.TYPE_CLASS_TEXT;
				break;
			case 2:// 密码
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
			case 3: // 数字
				inputType = InputType.TYPE_CLASS_NUMBER;
				break;
			default:
				break;
			}
			maxLength = a.getInt(3, Integer.MAX_VALUE);
			// Without its own attribute the truncate length equals maxLength, so setTextMsg cuts
			// only text beyond the input limit.
			truncateLength = a.getInt(5, maxLength);
			titleMsg = a.getString(6);
			showVerCode = a.getBoolean(7, false);
			a.recycle();
		}
		initViews();
	}

	/**
	 * With the username filter the character filter runs before the length filter; otherwise only
	 * the length limit applies.
	 */
	private void applyFilters() {
		InputFilter[] filters;
		if (usernameFilterEnabled) {
			filters = new InputFilter[2];
			filters[0] = new LoginFilter.UsernameFilterGeneric();
			filters[1] = new InputFilter.LengthFilter(maxLength);

		} else {
			filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(maxLength);
		}

		inputEdit.setFilters(filters);

	}

	/** 回调文字改变 */
	public interface OnTextChangeListener {

		/**
		 * 改变后
		 */
		void afterTextChanged(Editable s);

	}
	
	public interface OnVerCodeClickListener{
		void onVerCodeClick(View view);
	}

	/**
	 * Forwards to the code button: stop re-enables it, otherwise current is shown as the remaining
	 * seconds.
	 */
	public void updateVerCode(long current, boolean stop) {
		verCodeView.updateCountdown(current, stop);
	}

}
