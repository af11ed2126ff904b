/*
 * Screen that lists stored alarm messages and shows an overall alarm level with a matching icon,
 * title and hint. onCreate registers with MessageBus, works out the level from message counts and
 * sets up a pull-to-refresh list. onStart and every message-change callback reload the whole list,
 * while new-message callbacks can only raise the level shown. currentLevel is shared state: the
 * header shows it, and the clear dialog uses it to decide which messages to delete before closing.
 * The listeners registered in onCreate are removed in onDestroy.
 */
package com.cydalin.ui.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import app.base.BasePresenter;
import com.cydalin.business.message.MessageBus;
import com.cydalin.business.message.manager.MessageManager;
import com.cydalin.business.message.listener.MessageListener2;
import com.cydalin.business.message.listener.MessageUpdateListener;
import com.cydalin.common.util.LoadingHelper;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.helper.DeviceControlHelper;
import com.cydalin.ui.home.adapter.MessageAdapter;
import com.cydalin.ui.usr.activity.MessageReportActivity;
import com.cydalin.ui.view.DialogButton;
import com.cydalin.ui.view.DialogCallback;
import com.cydalin.ui.view.LoadingDialog;

import java.util.List;
import com.cydalin.spotmau.R;

public class AlarmDialogActivity extends BaseSpotmauActivity implements MessageListener2, MessageUpdateListener {

    private LoadingHelper helper;
    
	private RelativeLayout dangerLayout;
	private LinearLayout emptyLayout;
	PullToRefreshListView listView;
	private ImageView backButton;
	private ImageView reportButton;
	private TextView viewReportButton;
	private TextView clearButton;
	private TextView reportButtonSecondary;
	private ImageView statusIcon;
	private TextView subtitleText;
	private TextView titleText;
	private View listFooter;
	
	/**
	 * Holds 4, 3 or 2 as computed by countAlarmLevel, a higher value set by onNewMessage, or 0
	 * once the list is shown empty.
	 */
	int currentLevel;
	private LoadingDialog callDialog = null;
	private LoadingDialog clearDialog = null;

	/**
	 * Created along with the activity, so posted runnables run on the main thread's looper.
	 */
	private Handler handler = new Handler();
	MessageAdapter adapter;
	
	private void refreshLevel(int level) {
		applyLevel(level);
	}
	
	/**
	 * Only 4 and 3 have their own icon and text; any other value hides the danger layout and the
	 * subtitle and leaves statusIcon showing its previous image.
	 */
	private void applyLevel(int level) {
		currentLevel = level;

		if (level == 4) {
			statusIcon.setImageResource(R.drawable.message_home_hover);
			dangerLayout.setVisibility(View.VISIBLE);
			titleText.setText(R.string.home_safe_woring);
			subtitleText.setVisibility(View.VISIBLE);
			subtitleText.setText(R.string.alarm_danger_mode);
		} else if (level == 3) {
			statusIcon.setImageResource(R.drawable.message_setting_hover);
			dangerLayout.setVisibility(View.GONE);
			titleText.setText(R.string.home_safe_down);
			subtitleText.setVisibility(View.VISIBLE);
			subtitleText.setText(R.string.regulation_hint);
		} else {
			dangerLayout.setVisibility(View.GONE);
			titleText.setText(R.string.no_safe_woring);
			subtitleText.setVisibility(View.GONE);
		}
	}
	
	private void loadLevel() {
		currentLevel = countAlarmLevel();
	}
	/**
	 * Counts level-4 messages first and counts level-3 ones only when there are none. For example,
	 * 0 danger and 5 warning messages give 3, 0 and 0 give 2, and any danger message gives 4
	 * without the second query.
	 */
	private int countAlarmLevel(){
		long dangerCount = MessageBus.getInstance().countMessages(-1, new int[]{4});
		int level = 4;
		Logger.debug("AlarmDialogFragment", "dangerCount="+dangerCount);
		if (dangerCount <= 0) {
			long warningCount = MessageBus.getInstance().countMessages(-1, new int[]{3});
			Logger.debug("AlarmDialogFragment", "warningCount="+warningCount);
			if (warningCount > 0) {
				level = 3;
			} else {
				level = 2;
			}
		}
		return level;
	}
	
	/**
	 * Uses the views assigned in bindViews, so it depends on bindViews having run first; the
	 * adapter is created only after the header level is shown.
	 */
	private void setupViews() {
		loadLevel();
		refreshLevel(currentLevel);
		setupList();
	}

	private void registerListeners() {
		MessageBus.getInstance().registerListener((MessageUpdateListener) this);
		MessageBus.getInstance().registerListener((MessageListener2) this);
	}
	
	private void unregisterListeners() {
		MessageBus.getInstance().unregisterListener((MessageUpdateListener)this);
		MessageBus.getInstance().unregisterListener((MessageListener2)this);
	}
	
	private void initExtras() {
	}
	
	private void setupList() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refreshMessages();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setPullLabel(ResourceUtils.getString(R.string.loading));
				loadMoreMessages();
			}
		});
		// BOTH lets the list fire onPullDownToRefresh as well as onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setResetWhileRefreshingAgainEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(AlarmDialogActivity.this,MessageDetailActivity.class);
				// A click whose position is not below the adapter's count opens nothing; otherwise
				// the message's mid is passed to MessageDetailActivity as the MSG_ID extra.
				if(position < adapter.getCount()){
					EZMessage msgItem = (EZMessage) adapter.getItem((int) id);
					intent.putExtra("MSG_ID", msgItem.getMid());
					startActivity(intent);
				}
			}
		});
		// Starts with no messages; rows arrive through reloadMessages, refreshMessages or
		// loadMoreMessages.
		adapter = new MessageAdapter(this, null);
		listView.setAdapter(adapter);
	}

	/**
	 * 刷新消息列表（下拉）.
	 */
	final void refreshMessages() {
		// Passes the first item's ct to queryMessages as the boundary (or -1 when the list is
		// empty), asks for at most 20 results and prepends them; if the adapter is still empty
		// afterwards, the empty view is shown.
		EZMessage lastItem = adapter.getFirstItem();
		Logger.debug("AlarmDialogFragment", "getMessageList:getFirstItem="+ lastItem);
		long ltime = lastItem != null ? lastItem.getCt() : -1;
		List<EZMessage> list = MessageManager.getInstance(this).queryMessages(-1, null, ltime, true, 20);
		adapter.prependMessages(list);
		if (adapter.getCount() <= 0) {
			showEmptyView();
		} else {
			showListView();
		}

		completeRefresh();
	}
	
	/**
	 * 显示空视图
	 */
	final void showEmptyView() {
		emptyLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listFooter.setVisibility(View.GONE);
		// Resetting to 0 makes applyLevel show the no-alarm header, and a later confirm in the
		// clear dialog then deletes nothing.
		currentLevel = 0;
		refreshLevel(currentLevel);
	}
	
	/**
	 * 显示消息列表
	 */
	final void showListView() {
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listFooter.setVisibility(View.VISIBLE);
	}
	
	private void completeRefresh() {
		// Posting defers onRefreshComplete to a later pass of the looper instead of running it
		// inside the refresh listener call.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * 加载更多消息（上拉）.
	 */
	final void loadMoreMessages() {
		// Queries up to 20 messages from the last item's ct and appends them. The first visible
		// position is saved before appendMessages and restored after it, so the view stays on the
		// rows already on screen. With an empty list, only the refresh indicator is stopped.
		EZMessage lastItem = adapter.getLastItem();
		Logger.debug("AlarmDialogFragment", "loadMoreMsg:getLastItem="+ lastItem);
		if (lastItem != null) {
			List<EZMessage> list = MessageManager.getInstance(this).queryMessages(-1, null, lastItem.getCt(), false, 20);
			ListView lvListView = listView.getRefreshableView();
			int selection = lvListView.getFirstVisiblePosition();
			adapter.appendMessages(list);
			lvListView.setSelection(selection);
			completeRefresh();
		} else {
			completeRefresh();
		}
	}
	
	final void openReport() {
		Intent intent = new Intent(AlarmDialogActivity.this, MessageReportActivity.class);
		startActivity(intent);
	}
	
	final void showClearDialog() {
		if (clearDialog == null) { 
			clearDialog = DeviceControlHelper.createTipDialog(this, ResourceUtils.getString(R.string.clear_tips));
			clearDialog.setCancelOnTouchOutside(true);
			clearDialog.setContentVisibility(0);
			clearDialog.setButtonTexts(ResourceUtils.getString(R.string.button_cancel), ResourceUtils.getString(R.string.button_confirm));
		}
		// The dialog is built once and reused; the callback reads currentLevel when confirm is
		// pressed, not when the dialog opens.
		clearDialog.setDialogCallback(new DialogCallback() {
    		@Override
			public void DialogsCallBack(DialogButton button, LoadingDialog dialog) {
				switch (button) {
				case leftButton:
					dialog.cancel();
					break;
				case rightButton:
					dialog.cancel();
					// Level 2 deletes every message, 3 or 4 delete only messages of that level,
					// and any other value such as 0 deletes nothing; the activity closes in every
					// case.
					switch (currentLevel) {
					case 2:
						MessageManager.getInstance(AlarmDialogActivity.this).clearAll();
						break;
					case 3:
					case 4:
						MessageManager.getInstance(AlarmDialogActivity.this).clearLevels(new int[]{currentLevel});
						break;
					}
					AlarmDialogActivity.this.finish();
					break;
				default:
					break;
				}
			}
    	});
		clearDialog.show();
	}

	@Override
	public int getLayoutId() {
		return R.layout.lv_message_window_exception;
	}

	@Override
	public void onMessagesChanged(List<EZMessage> msgList, boolean arg1) {
		reloadMessages();
	}

	@Override
	public void bindViews() {
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through the back button deletes all messages before closing, whatever
				// the level.
				MessageManager.getInstance(AlarmDialogActivity.this).clearAll();
				AlarmDialogActivity.this.finish();
			}
		});
		
		reportButton = (ImageView) findViewById(R.id.report_button);
		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openReport();
			}
		});
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		subtitleText = (TextView) findViewById(R.id.instruction_text);
		titleText = (TextView) findViewById(R.id.title_text);
		
		viewReportButton = (TextView) findViewById(R.id.view_report_button);
		viewReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openReport();
			}
		});
		emptyLayout = (LinearLayout) findViewById(R.id.button_layout);
		
		clearButton = (TextView) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
		
		reportButtonSecondary = (TextView) findViewById(R.id.report_button_secondary);
		reportButtonSecondary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlarmDialogActivity.this, MessageReportActivity.class);
				AlarmDialogActivity.this.startActivity(intent);
			}
		});
		
		dangerLayout = (RelativeLayout) findViewById(R.id.dangerdering_layout);
		
		listFooter = findViewById(R.id.list_footer);
	}

	@Override
	public void onNewMessage(EZMessage message) {
		int level = message.getLevel();
		// The level shown only rises: at level 3, a level-4 message switches the header to danger,
		// while a level-2 or level-3 message leaves it unchanged.
		if (level > currentLevel) {
			applyLevel(level);
		}
	}
	
	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		helper = new LoadingHelper(this);
		// Listeners are registered before setupViews creates the adapter, so a callback that
		// arrives in between finds adapter null, which reloadMessages checks for.
		registerListeners();
		initExtras();
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		unregisterListeners();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads each time the activity starts, so messages stored while it was stopped appear.
		reloadMessages();
	}

	/**
	 * Follows the same pattern as showClearDialog: the dialog is built once, the callback is
	 * replaced on each call, and confirming calls callPolice.
	 */
	public void showPoliceDialog() {
		if (callDialog == null) { 
			callDialog = DeviceControlHelper.createTipDialog(this, "110");
			callDialog.setCancelOnTouchOutside(true);
			callDialog.setContentVisibility(0);
			callDialog.setButtonTexts(ResourceUtils.getString(R.string.button_cancel), ResourceUtils.getString(R.string.button_call));
		}
		callDialog.setDialogCallback(new DialogCallback() {
    		@Override
			public void DialogsCallBack(DialogButton button, LoadingDialog dialog) {
				switch (button) {
				case leftButton:
					dialog.cancel();
					break;
				case rightButton:
					dialog.cancel();
					callPolice();
					break;
				default:
					break;
				}
			}
    	});
		callDialog.show();
	}
	
	public void callPolice() {
		// ACTION_CALL dials at once instead of opening the dialer, and it needs the CALL_PHONE
		// permission.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:110")));
	}
	
	public void reloadMessages() {

		if (adapter != null) {
			// Asks for the current count plus 20 with -1 as the ct boundary; for example, 35 rows
			// shown fetch up to 55. A reload keeps everything already paged in plus room for newer
			// messages, and it replaces the adapter's contents instead of merging them.
			int pageSize = adapter.getCount() + 20;
			final List<EZMessage> list = MessageManager.getInstance(this).queryMessages(-1, null, -1, true, pageSize);
			Logger.debug("AlarmDialogFragment", "reloadMessageList:"+list.size());
			// The view switch is posted to the handler, so UI changes run on the main thread even
			// when a message-change callback arrives on another thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (list != null && !list.isEmpty()) {
						showListView();
						adapter.setMessages(list);
					} else {
						showEmptyView();
					}
				}
			});
			completeRefresh();
		}
	}
}
