/*
 * Custom LinearLayout for one switch channel with an editable name: setViews inflates the channel
 * layout and keeps its name EditText, light image, status image and delete button. The
 * setChannelInf overloads store the position, the on/off state and optionally a name, then
 * refreshView shows the name, picks the on or off light drawable and locks editing. setEditAble
 * swaps between locked and editable by removing the EditText's key listener or restoring the one
 * saved in its tag. setViews must run before anything else, because every other method uses the
 * views it assigns.
 */
package com.cydalin.business.device.switcher;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

/**
 * 开关单个通道的view
 */
public class SwitchChannelView extends LinearLayout implements TextWatcher{

	EditText etChannelName;
	ImageView ivBg, ivStatus;
	ImageView ivDelete;
	public final int POSITION_L = 0;
	public final int POSITION_M = 1;
	public final int POSITION_R = 2;
	public final int POSITION_S = 3;
	private int position = 0;
	private String channelName = "开关";
	private boolean isON = false;
	/**
	 * Only the Activity constructor sets this and imm; hideINputMethod, and so setEditAble(false),
	 * uses both.
	 */
	Activity mActivity;
	
	Context context;   
	
	InputMethodManager imm;
	
	/**
	 * onTextChanged sets this to true when the text becomes empty; nothing here sets it back to
	 * false.
	 */
	public boolean isEmpty = false;
	
	public SwitchChannelView(final Activity context) {
		super(context);
		mActivity = context;
		this.context = context;
		setViews();
		imm =(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	}
	
	public SwitchChannelView(Context context, int position, boolean isON) {
		super(context);
		this.context = context;
		
		setViews();
		setChannelInf(position, isON);
	}
	
	public void setChannelInf(int LMR, boolean isON){
		this.position = LMR;
		this.isON = isON;
		refreshView();
	}

	public void setChannelInf(int LMR, boolean isON, String channelName){
		this.position = LMR;
		this.isON = isON;
		this.channelName = channelName;
		refreshView();
	}
	
	public void setChannelInf(int LMR, boolean isON, int index){
		this.position = LMR;
		this.isON = isON;
		// The name is the switcher string resource plus a 1-based number, so index 0 gives the
		// suffix 1.
		this.channelName =  context.getResources().getString(R.string.str_name_switcher) + (index+1);
		refreshView();
	}
	
	public void setON(boolean isON){
		this.isON = isON;
		if(isON){
			ivBg.setImageResource(R.drawable.iv_light_on);
		}else{
			ivBg.setImageResource(R.drawable.iv_light_off);
		}
	}
	
	public void setEditAble(boolean editable){
		if(editable){
			unlock();
		}else{
			hideINputMethod();
			lock();
		}
	}
	
	private void unlock(){
		etChannelName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, context.getResources().getDrawable(R.drawable.iv_lien_bottom));
		// Restores the listener that setViews stored in the tag; without this the field stays
		// read-only after lock().
		etChannelName.setKeyListener((KeyListener) etChannelName.getTag());
		ivDelete.setVisibility(View.VISIBLE);
	};
	
	private void lock(){
		etChannelName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, context.getResources().getDrawable(R.drawable.iv_lien_bottom_none));
		ivDelete.setVisibility(View.INVISIBLE);
		// A null key listener blocks typing while the text stays displayed.
		etChannelName.setKeyListener(null);
	};
	
	public void refreshView(){
		String localChannelName  =  this.channelName;		
		etChannelName.setText(TextUtils.isEmpty(localChannelName)?channelName:localChannelName);
		if(isON){
			ivBg.setImageResource(R.drawable.iv_light_on);
		}else{
			ivBg.setImageResource(R.drawable.iv_light_off);
		}
		// Every refresh ends locked, so a caller that wants editing must call setEditAble(true)
		// afterwards.
		lock();
	}
	
	public void setViews() {
		View v = LayoutInflater.from(context).inflate(R.layout.view_switch_channel, null);
		etChannelName = (EditText) v.findViewById(R.id.etChannelName);
		// 保存原KeyListener，解锁编辑时恢复
		etChannelName.setTag(etChannelName.getKeyListener());
		ivBg = (ImageView) v.findViewById(R.id.ivBg);
		ivStatus = (ImageView) v.findViewById(R.id.ivStatus);
		ivDelete = (ImageView)v.findViewById(R.id.ivDelete);
		ivDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears only the shown text; channelName keeps its value, and the next
				// refreshView shows it again.
				etChannelName.setText("");
			}
		});
		addView(v);
	}
	
	public void setChannelName(String channelName){
		// Changes only the shown text, so a later refreshView brings back the stored channelName.
		this.etChannelName.setText(channelName);
	}

	public String getEditChannelName(){
		// Returns what is shown now, including user edits that were never written back to
		// channelName.
		return etChannelName.getText().toString();
		
	}
	private void hideINputMethod(){
		// Hides the soft keyboard only when a view in the activity has focus and a window token.
		if (mActivity.getCurrentFocus() != null && mActivity.getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		 }
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		if(TextUtils.isEmpty(s)){
			isEmpty = true;
		}
	}
}
