/*
 * EditText that, as soon as it is constructed, applies LoginFilter.UsernameFilterGeneric so only
 * characters allowed in usernames can be entered; spaces are among those rejected.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomFilterSpaceEditText extends EditText {

	public CustomFilterSpaceEditText(Context context) {
		this(context, null);
	}

	public CustomFilterSpaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFilters();
	}

	private void applyFilters() {
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new LoginFilter.UsernameFilterGeneric();
		// setFilters replaces the whole filter array, so a length limit set from XML no longer
		// applies after this call.
		setFilters(filters);
	}

}
