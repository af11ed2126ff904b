/*
 * Shows two message categories, device and user, each with an unread-count badge, and two tabs; a
 * MessagePresenter created in initView drives the screen. Unread counts are kept only as badge
 * text. setUnreadDevCount and setUnreadUserCount write it, and decrementUnread reads it back,
 * subtracts one and writes it again. resumePresenter and pausePresenter forward to the presenter.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.ui.usr.presenter.MessagePresenter;

public class MessageListActivity
  extends BaseActivity
{
  private RelativeLayout deviceItem;
  private RelativeLayout userItem;
  private TextView unreadDevCount;
  private TextView unreadUserCount;
  private TextView deviceTab;
  private TextView userTab;
  private CustomTitlebar titlebar;
  private LinearLayout tabLayout;
  MessagePresenter presenter;
  
  /**
   * Builds an explicit intent for this activity; the caller starts it.
   */
  public static Intent createIntent(Context paramContext)
  {
    return new Intent(paramContext, MessageListActivity.class);
  }
  
  @Override
  public int getLayoutId()
  {
    return 2130903092;
  }
  
  /**
   * Value 2 selects one tab background, and any other value selects the other.
   */
  public void setTabBackground(int paramInt)
  {
    if (paramInt == 2)
    {
      this.tabLayout.setBackgroundResource(2130838231);
      return;
    }
    this.tabLayout.setBackgroundResource(2130838230);
  }
  
  @Override
  public void initData()
  {
    this.titlebar = ((CustomTitlebar)findViewById(2131362220));
    this.titlebar.showBackWithIcons(ResourceUtils.getString(2131165785), -1, 2130837748);
    this.titlebar.setButtonOnClickCallback(new MessageListTitlebarCallback(this));
    this.deviceTab = ((TextView)findViewById(2131362230));
    this.userTab = ((TextView)findViewById(2131362229));
    this.deviceTab.setOnClickListener(new DeviceTabClickListener(this));
    this.userTab.setOnClickListener(new UserTabClickListener(this));
    this.unreadDevCount = ((TextView)findViewById(2131362224));
    this.unreadUserCount = ((TextView)findViewById(2131362227));
    this.tabLayout = ((LinearLayout)findViewById(2131362221));
    this.deviceItem = ((RelativeLayout)findViewById(2131362222));
    this.deviceItem.setOnClickListener(new DeviceItemClickListener(this));
    this.userItem = ((RelativeLayout)findViewById(2131362225));
    this.userItem.setOnClickListener(new UserItemClickListener(this));
  }
  
  /**
   * A count above 0 is shown. Zero or a negative count clears the text and hides the badge.
   * Clearing matters because decrementUnread reads the count back from this text and skips
   * it when empty.
   */
  public void setUnreadDevCount(int paramInt)
  {
    Logger.info("MessageListActivity", "setUnReadDevCount:count" + paramInt);
    if (paramInt > 0)
    {
      this.unreadDevCount.setText(String.valueOf(paramInt));
      this.unreadDevCount.setVisibility(View.VISIBLE);
      return;
    }
    this.unreadDevCount.setText("");
    this.unreadDevCount.setVisibility(View.GONE);
  }
  
  @Override
  public void initView()
  {
    this.presenter = new MessagePresenter(this);
  }
  
  /**
   * Follows the same rule as setUnreadDevCount, for the user badge.
   */
  public void setUnreadUserCount(int paramInt)
  {
    Logger.info("MessageListActivity", "setUnReadUserCount:count" + paramInt);
    if (paramInt > 0)
    {
      this.unreadUserCount.setText(String.valueOf(paramInt));
      this.unreadUserCount.setVisibility(View.VISIBLE);
      return;
    }
    this.unreadUserCount.setText("");
    this.unreadUserCount.setVisibility(View.GONE);
  }
  
  @Override
  public BasePresenter getPresenter()
  {
    return this.presenter;
  }
  
  /**
   * Type 2 lowers the user count, and any other value lowers the device count. The badge text is
   * always a decimal number written by the setters, or empty. For example, "3" becomes "2", and
   * "1" becomes 0, which clears and hides the badge. An empty badge is left as it is.
   */
  public void decrementUnread(int paramInt)
  {
    if (paramInt != 2)
    {
      String str = this.unreadDevCount.getText().toString();
      if (!StringUtils.isEmpty(str)) {
        setUnreadDevCount(Integer.valueOf(str).intValue() - 1);
      }
    }
    else
    {
      String str = this.unreadUserCount.getText().toString();
      if (!StringUtils.isEmpty(str)) {
        setUnreadUserCount(Integer.valueOf(str).intValue() - 1);
      }
    }
  }
  
  /**
   * Forwards to the presenter; this activity never calls it itself.
   */
  public void resumePresenter()
  {
    this.presenter.resume();
  }
  
  public void pausePresenter()
  {
    this.presenter.pause();
  }
  
  /**
   * Adds nothing to the base class; setup happens in initData and initView.
   */
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
}
