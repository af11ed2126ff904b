/*
 * Shows a name-editing screen with an info layout and an edit layout, switched by updateMode; a
 * NamePresenter created in initView drives it. initData finds the five inputs and two buttons and
 * hands each button its click listener. setHints and setFirstHint let the presenter change the
 * input hints. The back key closes the screen at once.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.ui.usr.presenter.NamePresenter;

public class ModifyUNameActivity
  extends BaseActivity
{
  EditText firstInput;
  EditText secondInput;
  private Button firstButton;
  EditText thirdInput;
  EditText fourthInput;
  EditText fifthInput;
  private Button secondButton;
  /**
   * Package-visible, like the inputs, so they can be read without getters.
   */
  String savedName;
  String pendingName;
  String tempName;
  String currentName;
  private LinearLayout infoLayout;
  private RelativeLayout editLayout;
  private CustomTitlebar titlebar;
  NamePresenter presenter;
  private TextView titleText;
  private TextView hintText;
  private LinearLayout extraLayout;
  
  @Override
  public int getLayoutId()
  {
    return 2130903087;
  }
  
  /**
   * Modes 0 and 4 show the info layout, and mode 1 shows the edit layout. Mode 4 also shows the
   * extra layout and changes the title and hint texts. Mode 0 leaves those as they were, and any
   * other value changes nothing.
   */
  public void updateMode(int paramInt)
  {
    if (paramInt == 0)
    {
      this.infoLayout.setVisibility(View.VISIBLE);
      this.editLayout.setVisibility(View.GONE);
      this.titlebar.setBackTxt(ResourceUtils.getString(2131165881));
      return;
    }
    if (1 == paramInt)
    {
      this.infoLayout.setVisibility(View.GONE);
      this.editLayout.setVisibility(View.VISIBLE);
      this.titlebar.setBackTxt(ResourceUtils.getString(2131165882));
      return;
    }
    if (4 == paramInt)
    {
      this.infoLayout.setVisibility(View.VISIBLE);
      this.editLayout.setVisibility(View.GONE);
      this.titlebar.setBackTxt(ResourceUtils.getString(2131165924));
      this.titleText.setText(ResourceUtils.getString(2131165925));
      this.extraLayout.setVisibility(View.VISIBLE);
      this.hintText.setText(ResourceUtils.getString(2131165926));
    }
  }
  
  /**
   * A null or empty argument keeps that input's current hint, so either hint can be updated alone.
   */
  public void setHints(String paramString1, String paramString2)
  {
    if (!TextUtils.isEmpty(paramString1)) {
      this.firstInput.setHint(paramString1);
    }
    if (!TextUtils.isEmpty(paramString2)) {
      this.secondInput.setHint(paramString2);
    }
  }
  
  @Override
  public void initData()
  {
    this.infoLayout = ((LinearLayout)findViewById(2131362176));
    this.editLayout = ((RelativeLayout)findViewById(2131362184));
    this.titlebar = ((CustomTitlebar)findViewById(2131362175));
    this.titlebar.showBackOnly("修改昵称");
    this.titlebar.setButtonOnClickCallback(new ModifyUNameTitlebarCallback(this));
    this.firstInput = ((EditText)findViewById(2131362179));
    this.secondInput = ((EditText)findViewById(2131362182));
    this.fourthInput = ((EditText)findViewById(2131362187));
    this.thirdInput = ((EditText)findViewById(2131362190));
    this.fifthInput = ((EditText)findViewById(2131362193));
    this.firstButton = ((Button)findViewById(2131362183));
    this.secondButton = ((Button)findViewById(2131362194));
    this.firstButton.setOnClickListener(new NameFirstButtonClickListener(this));
    this.secondButton.setOnClickListener(new NameSecondButtonClickListener(this));
    this.titleText = ((TextView)findViewById(2131362178));
    this.hintText = ((TextView)findViewById(2131362181));
    this.extraLayout = ((LinearLayout)findViewById(2131362180));
  }
  
  /**
   * Unlike setHints, this sets the hint even when the text is empty.
   */
  public void setFirstHint(String paramString)
  {
    this.firstInput.setHint(paramString);
  }
  
  @Override
  public void initView()
  {
    // Built here, and returned through getPresenter.
    this.presenter = new NamePresenter(this);
  }
  
  @Override
  public BasePresenter getPresenter()
  {
    return this.presenter;
  }
  
  @Override
  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    // The screen closes directly and the event is consumed.
    if (paramInt == KeyEvent.KEYCODE_BACK)
    {
      finish();
      return true;
    }
    return super.onKeyUp(paramInt, paramKeyEvent);
  }
}
