/*
 * Runs a two-step form to change a contact value, a phone number or an email address depending on
 * setupInputType, with a send-code button and a sent hint for each step. ContactPresenter, created
 * in initView, drives the flow through the public setters. showStep records the current step and
 * shows that step's layout. goBack, which the back key also reaches, moves from step two to step
 * one, or closes the screen on step one.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.ui.usr.presenter.ContactPresenter;

public class ModifyContactActivity
  extends BaseActivity
{
  private RelativeLayout stepOneLayout;
  private RelativeLayout stepTwoLayout;
  private TextView sentHintOne;
  private TextView sentHintTwo;
  private TextView sendButtonOne;
  private TextView sendButtonTwo;
  private Button submitButton;
  /**
   * Package-visible, like the value fields below, so they can be read without getters.
   */
  EditText originalInput;
  EditText codeInput;
  EditText newValueInput;
  String savedValue;
  String pendingValue;
  String currentValue;
  /**
   * Starts at 1. showStep and goBack keep it in sync with the visible layout.
   */
  int step = 1;
  /**
   * Set true in initData and false once goBack returns from step two.
   */
  boolean firstStep = true;
  private CustomTitlebar titlebar;
  ContactPresenter presenter;
  
  @Override
  public int getLayoutId()
  {
    return 2130903088;
  }
  
  /**
   * Type 2 uses numeric input, and any other value plain text. setCompoundDrawables draws using
   * the drawable's own bounds, so they are set first.
   */
  public void setupInputType(int paramInt)
  {
    if (paramInt == 2)
    {
      this.titlebar.setBackTxt(ResourceUtils.getString(2131165905));
      this.newValueInput.setHint("请输入新的手机号");
      Drawable localDrawable = getResources().getDrawable(2130838053);
      localDrawable.setBounds(0, 0, localDrawable.getMinimumWidth(), localDrawable.getMinimumHeight());
      this.newValueInput.setCompoundDrawables(localDrawable, null, null, null);
      this.newValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
      return;
    }
    this.titlebar.setBackTxt(ResourceUtils.getString(2131165906));
    this.newValueInput.setHint("请输入新的邮箱");
    Drawable localDrawable = getResources().getDrawable(2130838050);
    localDrawable.setBounds(0, 0, localDrawable.getMinimumWidth(), localDrawable.getMinimumHeight());
    this.newValueInput.setCompoundDrawables(localDrawable, null, null, null);
    this.newValueInput.setInputType(InputType.TYPE_CLASS_TEXT);
  }
  
  /**
   * A true flag ends the countdown: the button is enabled, its normal text comes back and that
   * step's hint is hidden. A false flag disables the button and shows the seconds left; for
   * example, 45 is formatted as "45s". Step numbers other than 1 and 2 change nothing.
   */
  public void setCountdown(int paramInt, long paramLong, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      if (1 == paramInt)
      {
        this.sendButtonOne.setEnabled(true);
        this.sendButtonOne.setTextColor(getResources().getColor(2131492939));
        this.sendButtonOne.setText(ResourceUtils.getString(2131165636));
        setSentHint(1, false, null);
        return;
      }
      if (2 == paramInt)
      {
        this.sendButtonTwo.setEnabled(true);
        this.sendButtonTwo.setTextColor(getResources().getColor(2131492939));
        this.sendButtonTwo.setText(ResourceUtils.getString(2131165636));
        setSentHint(2, false, null);
      }
    }
    else
    {
      if (1 == paramInt)
      {
        this.sendButtonOne.setEnabled(false);
        this.sendButtonOne.setTextColor(getResources().getColor(2131492935));
        this.sendButtonOne.setText(ResourceUtils.formatString(2131165637, new Object[] { paramLong + "s" }));
        return;
      }
      if (2 == paramInt)
      {
        this.sendButtonTwo.setEnabled(false);
        this.sendButtonTwo.setTextColor(getResources().getColor(2131492935));
        this.sendButtonTwo.setText(ResourceUtils.formatString(2131165637, new Object[] { paramLong + "s" }));
      }
    }
  }
  
  /**
   * Step numbers other than 1 and 2 are ignored.
   */
  public void setSendEnabled(int paramInt, boolean paramBoolean)
  {
    if (1 == paramInt)
    {
      this.sendButtonOne.setEnabled(paramBoolean);
      return;
    }
    if (2 == paramInt)
    {
      this.sendButtonTwo.setEnabled(paramBoolean);
      return;
    }
  }
  
  /**
   * Hidden hints use INVISIBLE, which keeps their space in the layout.
   */
  public void setSentHint(int paramInt, boolean paramBoolean, String paramString)
  {
    switch (paramInt)
    {
    case 1: 
      if (paramBoolean)
      {
        this.sentHintOne.setVisibility(View.VISIBLE);
        // The target string is put after the fixed prefix as it is; a null target would show as
        // "null".
        this.sentHintOne.setText("验证码已发送到" + paramString);
        break;
      }
      this.sentHintOne.setVisibility(View.INVISIBLE);
      break;
    case 2: 
      if (paramBoolean)
      {
        this.sentHintTwo.setVisibility(View.VISIBLE);
        this.sentHintTwo.setText("验证码已发送到" + paramString);
        break;
      }
      this.sentHintTwo.setVisibility(View.INVISIBLE);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Both send buttons and the submit button get their listeners here, and the first step is marked
   * as the starting point.
   */
  @Override
  public void initData()
  {
    this.firstStep = true;
    this.titlebar = ((CustomTitlebar)findViewById(2131362195));
    this.titlebar.showBackOnly("修改邮箱");
    this.titlebar.setButtonOnClickCallback(new ModifyContactTitlebarCallback(this));
    this.stepOneLayout = ((RelativeLayout)findViewById(2131362196));
    this.stepTwoLayout = ((RelativeLayout)findViewById(2131362201));
    this.sentHintOne = ((TextView)findViewById(2131362200));
    this.sentHintTwo = ((TextView)findViewById(2131362206));
    this.sendButtonOne = ((TextView)findViewById(2131362199));
    this.sendButtonTwo = ((TextView)findViewById(2131362205));
    this.originalInput = ((EditText)findViewById(2131362198));
    this.codeInput = ((EditText)findViewById(2131362204));
    this.newValueInput = ((EditText)findViewById(2131362202));
    this.submitButton = ((Button)findViewById(2131362207));
    this.sendButtonOne.setOnClickListener(new SendCodeOneClickListener(this));
    this.sendButtonTwo.setOnClickListener(new SendCodeTwoClickListener(this));
    this.submitButton.setOnClickListener(new ContactSubmitClickListener(this));
  }
  
  /**
   * Any value other than 1 shows step two. The submit label changes with the step.
   */
  public void showStep(int paramInt)
  {
    this.step = paramInt;
    if (paramInt == 1)
    {
      this.stepOneLayout.setVisibility(View.VISIBLE);
      this.stepTwoLayout.setVisibility(View.GONE);
      this.submitButton.setText(ResourceUtils.getString(2131165909));
      return;
    }
    this.stepOneLayout.setVisibility(View.GONE);
    this.stepTwoLayout.setVisibility(View.VISIBLE);
    this.submitButton.setText("提交");
  }
  
  @Override
  public void initView()
  {
    this.presenter = new ContactPresenter(this);
  }
  
  @Override
  public BasePresenter getPresenter()
  {
    return this.presenter;
  }
  
  /**
   * On step two this only switches layouts back; the entered values are left in their fields.
   */
  public void goBack()
  {
    if (this.step == 1)
    {
      finish();
      return;
    }
    this.step = 1;
    showStep(this.step);
    this.firstStep = false;
  }
  
  @Override
  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    // The event is consumed so back always goes through goBack.
    if (paramInt == KeyEvent.KEYCODE_BACK)
    {
      goBack();
      return true;
    }
    return super.onKeyUp(paramInt, paramKeyEvent);
  }
}
