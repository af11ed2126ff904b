/*
 * Shows the user's families and pending join applications in one pull-to-refresh list, and runs
 * family actions from a long-press menu and confirm dialogs. onStart and onNewIntent post a
 * refresh 500 ms later through the handler. A load clears items and both loaded flags, then sends
 * a family request and an apply request; tryFinishLoad passes items to the adapter only once both
 * flags are true. addFamilies puts families ahead of whatever items holds, and addPendingApplies
 * appends after it, so families come before applies whichever response lands first. The static
 * useCache flag, read from AppConfig in onCreate, decides whether a device query runs and whether
 * loading messages are shown.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.device.DeviceManager;
import com.cydalin.business.device.query.DeviceQuery;
import com.cydalin.business.family.FamilyManager;
import com.cydalin.business.family.service.FamilyService;
import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.current.CurrentFamily;
import com.cydalin.business.user.UserManager;
import com.cydalin.common.util.AppConfig;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ActionDialog;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.ui.device.dialog.DialogFactory;
import com.cydalin.ehouse.ui.settings.dialog.ItemMenuDialog;
import com.cydalin.ehouse.ui.usr.adapter.FamilyListAdapter;
import com.cydalin.ehouse.ui.usr.adapter.FamilySelectListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FamilySelectActivity
  extends BaseActivity
{
  /**
   * Shared by every instance and used by loadListData for both list requests; the exit and delete
   * actions fetch the service from FamilyManager again.
   */
  static FamilyService familyService = FamilyManager.getService();
  /**
   * Static, so the value from the most recent onCreate applies to every instance. When false,
   * loadListData shows a loading message for a flagged refresh and tryFinishLoad hides it.
   */
  static boolean useCache = true;
  /**
   * Built once, when the class loads. showItemMenu relabels, recolours and enables or disables
   * only entry 1.
   */
  private static String[] menuItems = { ResourceUtils.getString(2131165710), ResourceUtils.getString(2131165711), ResourceUtils.getString(2131165714) };
  /**
   * Parallel to menuItems, with one text colour for each menu entry.
   */
  private static int[] menuTextColors = { 2131492933, 2131492935, 2131492935 };
  private LinearLayout bottomLayout;
  private LinearLayout footerLayout;
  ActionDialog listDialog;
  private ItemMenuDialog itemMenuDialog;
  ActionDialog memberDialog = null;
  private TextView emptyText;
  PullToRefreshListView listView;
  FamilyListAdapter adapter;
  /**
   * Stays -1 when there is no intent or no "from_type" extra; setupTitleForType treats -1 like
   * every type other than 1.
   */
  int fromType = -1;
  /**
   * Both flags are cleared at the start of each load, so an earlier load cannot complete a later
   * one.
   */
  boolean listLoaded = false;
  boolean applyLoaded = false;
  /**
   * Holds both FamilyInfo and FamilyApplyInfo objects. addFamilies, when items is not empty, and
   * addPendingApplies replace the list rather than change it in place.
   */
  public List<Object> items = null;
  private ActionDialog ownerDialog = null;
  private IncomingMessageReceiver incomingReceiver;
  private ActionDialog deleteDialog = null;
  private LinearLayout topLayout;
  private CustomTitlebar titlebar;
  Handler handler = new FamilySelectHandler(this);
  
  /**
   * Only type 1 keeps the right title text and the top and bottom layouts. Every other type,
   * including -1, hides the right text, centres the empty text and removes both layouts.
   */
  private void setupTitleForType(int paramInt)
  {
    if (paramInt == 1)
    {
      this.titlebar.setBackTxt(ResourceUtils.getString(2131165418));
      return;
    }
    this.titlebar.setBackTxt(ResourceUtils.getString(2131165417));
    this.titlebar.setRightTxtVisibility(false);
    this.emptyText.setGravity(Gravity.CENTER);
    this.emptyText.setText(2131165425);
    this.topLayout.setVisibility(View.GONE);
    this.bottomLayout.setVisibility(View.GONE);
  }
  
  /**
   * Changes the role on the object itself and redraws the list; no request is sent from here.
   */
  final void updateRole(FamilyInfo paramFamilyInfo, String paramString)
  {
    paramFamilyInfo.setRole(paramString);
    this.adapter.notifyDataSetChanged();
  }
  
  /**
   * If items is empty, the families are added as they are. Otherwise a new list is built with the
   * families first and the old items after them. For example, items [apply A] and families [f1,
   * f2] give [f1, f2, apply A].
   */
  private void addFamilies(List<FamilyInfo> paramList)
  {
    if (this.items == null) {
      this.items = new ArrayList();
    }
    if (this.items.isEmpty())
    {
      this.items.addAll(paramList);
      return;
    }
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      FamilyInfo localFamilyInfo = (FamilyInfo)localIterator.next();
      localArrayList.add(localFamilyInfo);
    }
    localArrayList.addAll(this.items);
    this.items = localArrayList;
  }
  
  /**
   * Expects items to be non-null, which loadListData ensures. Items are copied first, then each
   * apply whose status is neither "approve" nor "reject" is appended. A null status is kept too,
   * because equals on a literal returns false for null. For example, statuses "pending" and
   * "approve" keep only the first apply.
   */
  private void addPendingApplies(List<FamilyApplyInfo> paramList)
  {
    ArrayList localArrayList = new ArrayList();
    localArrayList.addAll(this.items);
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      FamilyApplyInfo localFamilyApplyInfo = (FamilyApplyInfo)localIterator.next();
      if ((!"approve".equals(localFamilyApplyInfo.status)) && (!"reject".equals(localFamilyApplyInfo.status))) {
        localArrayList.add(localFamilyApplyInfo);
      }
    }
    this.items = localArrayList;
  }
  
  /**
   * The flag only matters when useCache is false; then it decides whether a loading message is
   * shown. Items are reset before the requests go out, so answers from this load start from an
   * empty list.
   */
  private void loadListData(boolean paramBoolean)
  {
    Logger.info("FamilySelectActivity", "getListViewData....");
    this.listLoaded = false;
    this.applyLoaded = false;
    if ((!useCache) && (paramBoolean)) {
      showMessage(ResourceUtils.getString(2131165434));
    }
    this.items = new ArrayList();
    familyService.requestFamilies("request_family", new FamilyListCallback(this));
    familyService.requestFamilyApplies("request_family_applys", new FamilyApplyListCallback(this));
  }
  
  private boolean isCurrentFamily(FamilySelectListItem paramFamilySelectListItem)
  {
    return paramFamilySelectListItem.getFamilyInfo().id == CurrentFamily.getId();
  }
  
  /**
   * The item argument is not read. Entry 1 starts disabled, and showItemMenu enables it when it
   * applies. A tap outside the menu cancels it.
   */
  private ItemMenuDialog createItemMenuDialog(FamilySelectListItem paramFamilySelectListItem)
  {
    ItemMenuDialog localItemMenuDialog = new ItemMenuDialog(this);
    localItemMenuDialog.setItems(menuItems, null, 2130903247, menuTextColors);
    localItemMenuDialog.setItemEnabled(1, false);
    localItemMenuDialog.setOutsideCancelable(true);
    return localItemMenuDialog;
  }
  
  /**
   * Each row maps the key "ItemText" to the family's name with phone, shown in a single text view
   * of the row layout. The dialog is set up only on the first call. Its list view, with the row
   * click listener, and its button listener are replaced on every call, for the families passed now.
   */
  private void showFamilyPicker(List<FamilyInfo> paramList)
  {
    ListView localListView = new ListView(this);
    localListView.setDivider(null);
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      FamilyInfo localFamilyInfo = (FamilyInfo)localIterator.next();
      HashMap localHashMap = new HashMap();
      localHashMap.put("ItemText", localFamilyInfo.getFamilyNameWithPhone());
      localArrayList.add(localHashMap);
    }
    localListView.setAdapter(new SimpleAdapter(this, localArrayList, 2130903143, new String[] { "ItemText" }, new int[] { 2131362559 }));
    localListView.setOnItemClickListener(new FamilyPickerItemClickListener(this, paramList));
    if (this.listDialog == null)
    {
      this.listDialog = new ActionDialog(this);
      this.listDialog.setTitle(2131165428);
      this.listDialog.setButtonTexts(2131165429, 2131165430);
      this.listDialog.setCancelButtonVisible(true);
      this.listDialog.setConfirmButtonVisible(true);
      this.listDialog.showTitle();
      this.listDialog.setConfirmTextColor(2131492922);
    }
    // The 26dp vertical and 48dp horizontal margins are converted to pixels for the current
    // density.
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    localLayoutParams.topMargin = DensityUtils.dp2px(26.0F);
    localLayoutParams.bottomMargin = DensityUtils.dp2px(26.0F);
    localLayoutParams.leftMargin = DensityUtils.dp2px(48.0F);
    localLayoutParams.rightMargin = DensityUtils.dp2px(48.0F);
    this.listDialog.setContentView(localListView, localLayoutParams);
    this.listDialog.setOnButtonClickListener(new FamilyPickerDialogListener(this, paramList));
    this.listDialog.show();
  }
  
  /**
   * Shows a progress message and asks the service to leave the family with this id. The callback
   * gets the family object to act on.
   */
  final void checkExistHome(FamilyInfo paramFamilyInfo)
  {
    showMessage(ResourceUtils.getString(2131165722));
    FamilyManager.getService().exitHome("exist_home", paramFamilyInfo.id, new ExitHomeCallback(this, paramFamilyInfo));
  }
  
  /**
   * Each call queues its own RefreshRunnable, so onStart and onNewIntent together can queue two
   * refreshes.
   */
  final void refreshLater()
  {
    this.handler.postDelayed(new RefreshRunnable(this), 500L);
  }
  
  /**
   * Returns -1 when the activity has no intent or the extra is absent.
   */
  private int getFromType()
  {
    int i = -1;
    Intent localIntent = getIntent();
    if (localIntent != null) {
      i = localIntent.getIntExtra("from_type", -1);
    }
    return i;
  }
  
  final void logout()
  {
    UserManager.getInstance().logout("logout", new LogoutCallback(this));
  }
  
  /**
   * Called after each of the two responses, and only the later one gets past the check. The empty
   * text and footer become visible together with the data.
   */
  final void tryFinishLoad()
  {
    if ((this.listLoaded) && (this.applyLoaded))
    {
      this.listView.onRefreshComplete();
      this.adapter.setData(this.items);
      this.emptyText.setVisibility(View.VISIBLE);
      this.footerLayout.setVisibility(View.VISIBLE);
      if (!useCache) {
        hideMessage();
      }
    }
  }
  
  /**
   * The pending flag in AppConfig is cleared before the query starts. A later onCreate then reads
   * useCache as false and does not query again.
   */
  private void queryDevices()
  {
    showMessage(ResourceUtils.getString(2131165431));
    AppConfig.setDeviceQueryPending(false);
    final ArrayList localArrayList = new ArrayList();
    DeviceQuery localDeviceQuery = DeviceManager.getDeviceQuery();
    // The query gives up after 3000 ms. Results are collected into the list handed to the
    // callback.
    localDeviceQuery.setTimeout(3000L);
    localDeviceQuery.setDeviceId(null);
    localDeviceQuery.setDeviceType("0");
    localDeviceQuery.start(new DeviceQueryCallback(this, localArrayList));
  }
  
  /**
   * Paired with unregisterIncomingReceiver in onDestroy. The receiver is created fresh on each
   * call.
   */
  private void registerIncomingReceiver()
  {
    this.incomingReceiver = new IncomingMessageReceiver(this);
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("com.cydalin.NEW_INCOMING_MSG");
    registerReceiver(this.incomingReceiver, localIntentFilter);
  }
  
  /**
   * Clearing the field turns a second call into a no-op, instead of unregistering twice.
   */
  private void unregisterIncomingReceiver()
  {
    if (this.incomingReceiver != null)
    {
      unregisterReceiver(this.incomingReceiver);
      this.incomingReceiver = null;
    }
  }
  
  @Override
  public int getLayoutId()
  {
    return 2130903061;
  }
  
  /**
   * Shows a progress message and asks the service to delete the home with this id; the callback
   * receives the family.
   */
  public void deleteFamily(FamilyInfo paramFamilyInfo)
  {
    showMessage(ResourceUtils.getString(2131165717));
    FamilyManager.getService().deleteHome("tag_del_home", paramFamilyInfo.id, new DeleteHomeCallback(this, paramFamilyInfo));
  }
  
  /**
   * The menu is built on first use and reused after that. On each call, entry 1 gets its label
   * from isFamilyHeader, and its colour and enabled state from the rule below. A row without a
   * FamilyInfo shows no menu.
   */
  public void showItemMenu(FamilySelectListItem paramFamilySelectListItem)
  {
    if (this.itemMenuDialog == null) {
      this.itemMenuDialog = createItemMenuDialog(paramFamilySelectListItem);
    }
    FamilyInfo localFamilyInfo = paramFamilySelectListItem.getFamilyInfo();
    if (localFamilyInfo != null)
    {
      int i = this.adapter.getFamilyCount();
      if (localFamilyInfo.isFamilyHeader()) {
        this.itemMenuDialog.setItemText(1, 2131165713);
      } else if (!localFamilyInfo.isFamilyHeader()) {
        this.itemMenuDialog.setItemText(1, 2131165712);
      }
      // the second item is only enabled for another family when more than one exists
      if ((localFamilyInfo.id != CurrentFamily.getId()) && (i > 1))
      {
        this.itemMenuDialog.setItemTextColor(1, 2131492931);
        this.itemMenuDialog.setItemEnabled(1, true);
      }
      else
      {
        this.itemMenuDialog.setItemTextColor(1, 2131492938);
        this.itemMenuDialog.setItemEnabled(1, false);
      }
      // The listener is replaced on every call, so menu clicks act on the row pressed last.
      this.itemMenuDialog.setOnItemClickListener(new FamilyItemMenuListener(this, localFamilyInfo, paramFamilySelectListItem));
      this.itemMenuDialog.showFor(paramFamilySelectListItem);
    }
  }
  
  /**
   * The adapter starts with an empty list until tryFinishLoad supplies data. Long presses are set
   * on the inner list view returned by getRefreshableView.
   */
  @Override
  public void initData()
  {
    this.titlebar = ((CustomTitlebar)findViewById(2131361966));
    this.titlebar.showAllTexts(ResourceUtils.getString(2131165418), "", ResourceUtils.getString(2131165419));
    this.titlebar.setRightTxtColor(2131492931);
    this.titlebar.setButtonOnClickCallback(new FamilySelectTitlebarCallback(this));
    this.topLayout = ((LinearLayout)findViewById(2131361967));
    this.topLayout.setOnClickListener(new FamilyTopClickListener(this));
    this.bottomLayout = ((LinearLayout)findViewById(2131361968));
    this.bottomLayout.setOnClickListener(new FamilyBottomClickListener(this));
    this.emptyText = ((TextView)findViewById(2131361969));
    this.listView = ((PullToRefreshListView)findViewById(2131361971));
    this.listView.setOnRefreshListener(new FamilyRefreshListener(this));
    this.adapter = new FamilyListAdapter(this, new ArrayList());
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new FamilyItemClickListener(this));
    this.listView.getRefreshableView().setOnItemLongClickListener(new FamilyItemLongClickListener(this));
    // Only pulling down from the top of the list starts a refresh.
    this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    this.footerLayout = ((LinearLayout)findViewById(2131361970));
  }
  
  /**
   * Each dialog is built once and reused. Its listener is replaced on every call, so it acts on
   * the family passed last. Only the owner dialog is shown here; the member dialog is only given a
   * listener bound to this family.
   */
  public void showRoleDialogs(FamilyInfo paramFamilyInfo)
  {
    if (this.ownerDialog == null)
    {
      this.ownerDialog = DialogFactory.createConfirmDialog(this, 2131165724);
      this.ownerDialog.setTitle(2131165723);
      this.ownerDialog.showTitle();
      this.ownerDialog.setConfirmButtonVisible(true);
      this.ownerDialog.setCancelButtonVisible(true);
      this.ownerDialog.setConfirmTextColor(2131492931);
      this.ownerDialog.setButtonsVisibility(View.VISIBLE);
    }
    this.ownerDialog.setOnButtonClickListener(new OwnerDialogListener(this));
    if (this.memberDialog == null)
    {
      this.memberDialog = DialogFactory.createConfirmDialog(this, 2131165725);
      this.memberDialog.setTitle(2131165723);
      this.memberDialog.showTitle();
      this.memberDialog.setConfirmButtonVisible(true);
      this.memberDialog.setCancelButtonVisible(true);
      this.memberDialog.setConfirmTextColor(2131492931);
      this.memberDialog.setButtonsVisibility(View.VISIBLE);
    }
    this.memberDialog.setOnButtonClickListener(new MemberDialogListener(this, paramFamilyInfo));
    this.ownerDialog.show();
  }
  
  /**
   * The dialog is built once. Its listener is rebound on every call, so confirming deletes the
   * family passed last.
   */
  public void showDeleteDialog(FamilyInfo paramFamilyInfo)
  {
    if (this.deleteDialog == null)
    {
      this.deleteDialog = DialogFactory.createConfirmDialog(this, 2131165726);
      this.deleteDialog.setCancelButtonVisible(true);
      this.deleteDialog.setButtonsVisibility(View.VISIBLE);
    }
    this.deleteDialog.setOnButtonClickListener(new DeleteDialogListener(this, paramFamilyInfo));
    this.deleteDialog.show();
  }
  
  @Override
  public BasePresenter getPresenter()
  {
    return null;
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // useCache must be read before queryDevices runs, because queryDevices clears the flag it
    // comes from.
    useCache = AppConfig.isDeviceQueryPending();
    if (useCache) {
      queryDevices();
    }
    this.fromType = getFromType();
    setupTitleForType(this.fromType);
    if (this.adapter != null) {
      this.adapter.setFromType(this.fromType);
    }
    // Registered here and removed in onDestroy, so the receiver is active for the whole life of
    // the activity.
    registerIncomingReceiver();
  }
  
  /**
   * Android reports a leaked window if a dialog is still showing when its activity is destroyed,
   * so every dialog that has been created is closed first.
   */
  @Override
  protected void onDestroy()
  {
    if (this.listDialog != null) {
      this.listDialog.dismiss();
    }
    if (this.ownerDialog != null) {
      this.ownerDialog.dismiss();
    }
    if (this.itemMenuDialog != null) {
      this.itemMenuDialog.close();
    }
    if (this.memberDialog != null) {
      this.memberDialog.dismiss();
    }
    if (this.deleteDialog != null) {
      this.deleteDialog.dismiss();
    }
    hideMessage();
    // Removed before super.onDestroy, so no broadcast reaches the activity after it is torn down.
    unregisterIncomingReceiver();
    super.onDestroy();
  }
  
  @Override
  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    // A new intent reaching the running activity reloads the list the same way onStart does.
    refreshLater();
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    // Runs each time the activity becomes visible, so returning to this screen always reloads the
    // list after the delay.
    refreshLater();
  }
}
