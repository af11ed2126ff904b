/*
 * Drives one message list screen. Type 2 loads user messages and any other type loads device
 * messages. Each fetch runs through asynCall and reads a page from the local message manager,
 * anchored on the adapter's first or last item. The page is then posted to a main-looper Handler,
 * which prepends or appends it to the shared adapter. For user messages a cloud fetch also stores
 * newer messages locally. The fetches dereference the adapter, handler and managers without
 * creating them, so getMsgListAdapter, initUIHandler and onActivityCreate must run first. Fetches
 * report that they have ended through onRefreshCompleted.
 */
package com.cydalin.ehouse.ui.usr.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ListView;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.base.BaseRunnable;
import com.cydalin.business.message.MessageFactory;
import com.cydalin.business.message.interfaces.ICloudMsgManager;
import com.cydalin.business.message.interfaces.IMessageManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.core.net.bean.MessageR;
import com.cydalin.ehouse.ui.usr.activity.MessageListActivity;
import com.cydalin.ehouse.ui.usr.activity.MessageListFragment;
import com.cydalin.ehouse.ui.usr.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MsgListFragmentController extends BaseController {

	private final static String TAG = "MsgListFragmentController";
	
	//默认每次获取的消息数量
	private final static int DEFAULT_LIMIT = 30;
	
	private MessageListActivity mMsgListActivity;
	private MessageListAdapter mListAdapter;
	private User mUser;
	private Handler mHandler;
	private IMessageManager mMsgManager;
	private ICloudMsgManager mCloudMsgManager;
	
	/**
	 * The value 2 selects the user-message paths. markAllReaded checks for 1 explicitly, while
	 * initMsgList, getMsgList, refreshData and loadMoreMsg treat any value other than 2 as device
	 * messages.
	 */
	private int mMsgType = 1;
	private MessageListFragment mMessageListFragment;
	
	public MsgListFragmentController(BaseActivity activity, int msgType) {
		super(activity);
		mMsgType = msgType;
	}

	/**
	 * Only this constructor sets mMessageListFragment, which the posted UI updates and
	 * setSelectionAfterLoadMore dereference. The activity-based constructor leaves it null.
	 */
	public MsgListFragmentController(MessageListFragment fragment){
		super((BaseActivity)fragment.getActivity());
		mMessageListFragment = fragment;
		mMsgType = mMessageListFragment.getMsgType();
	}
	
	@Override
	public void onCreate() {
	}
	
	@Override
	public void onStart() {
		initMsgList();
	}
	
	/**
	 * Must run before any fetch or markAllReaded, because those use both managers without checking
	 * for null.
	 */
	public void onActivityCreate(){
		mMsgManager = MessageFactory.getMessageManager();
		mCloudMsgManager = MessageFactory.getCloudMsgManager();
	}
	
	/**
	 * Caches the first non-null user. A null result is fetched again on the next call.
	 */
	public User getLoginedUser() {
		if (mUser == null) {
			mUser = UserManager.getInstance().getCurrentUserInfo();
		}
		return mUser;
	}
	
	public void getUserMsgList() {
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				try {
					// The first adapter item's local id is the page anchor. -1 is passed when the
					// adapter is empty, so the query has no anchor.
					EZMessage msg = mListAdapter.getFirstItem();
					long indexId = -1;
					if (msg != null){
						indexId = msg.getId();
					}
					LogUtils.d(TAG, "getUserMsgList:getFirstItem=" + msg);
					final List<EZMessage> list = mMsgManager.queryUserMsgByPage(getLoginedUser(), indexId, true, DEFAULT_LIMIT);
					// An empty or null page returns early. The finally block still reports
					// completion.
					if (list == null || list.size() <= 0) {
						LogUtils.e(TAG, "getUserMsgList return null");
						return;
					}
					// The fragment, adapter and activity are touched only inside this runnable, so
					// they change on the main thread.
					mHandler.post(
							new Runnable() {
								@Override
								public void run() {
									LogUtils.d(TAG, "getUserMsgList:addItemListToFirst count" + list.size());
									// 处理未读容提示信息
									mMessageListFragment.onMessageGet();
									mListAdapter.addItemListToFirst(list);
									mListAdapter.notifyDataSetChanged();
									mMsgListActivity.updateUnreadUserMsgCount();
								}
							}
							);
				} catch(Exception e) {
					LogUtils.e(TAG, "getUserMsgList error:" + Log.getStackTraceString(e));
				} finally {
					// Runs on every exit from the try, including the early return, so completion
					// is reported even when nothing was loaded.
					onRefreshCompleted();
				}
			}

			@Override
			protected void onException(Exception e) {
				LogUtils.e(TAG, "getUserMsgList error:" + Log.getStackTraceString(e));
				onRefreshCompleted();
			}
			
		});
	}

	public void refreshUserMsgList() {
		asynCall(
			new BaseRunnable() {
				@Override
				protected void onRunning() {
					// Unlike the local paging, the cloud anchor is the server message id, narrowed
					// to int. With an empty adapter it falls back to a one-row local query, and to
					// 0 when the store is empty too.
					final EZMessage msg = mListAdapter.getFirstItem();
					LogUtils.d(TAG, "refreshUserMsgList:getFirstItem=" + msg);
					int indexId = 0;
					if (msg != null){
						indexId = (int) msg.getMsgId();
					} else {
						List<EZMessage> msgList = mMsgManager.queryUserMsgByPage(getLoginedUser(), -1, true,  1);
						if(msgList!=null&&msgList.size()>0){
							EZMessage msg1 = msgList.get(0);
							if (msg1 != null){
								indexId = (int) msg1.getMsgId();
							}
						}
					}
					LogUtils.d(TAG, "indexId=" + indexId);
					MessageR messageR = new MessageR();
					messageR.setUser_token(getLoginedUser().getUser_token());
					messageR.setId(indexId);
					messageR.setCompare("new");
					messageR.setLimit(DEFAULT_LIMIT);
					// The callback only inserts the returned messages into the local store and
					// logs the row count. The adapter shows them after a later getUserMsgList
					// reads them locally.
					mCloudMsgManager.getMsgList(getLoginedUser(), indexId, true, DEFAULT_LIMIT, new OnCallback<List<EZMessage>>() {
						@Override
						public void onResultCallback(int result, List<EZMessage> msgList) {
							int counts =  mMsgManager.insertMessage(msgList);
							Log.d(TAG, "onSuccess:counts="+counts);
							onRefreshCompleted();
						}
					});
				}

				@Override
				protected void onException(Exception e) {
					LogUtils.e(TAG, "refreshUserMsgList error:" + Log.getStackTraceString(e));
					onRefreshCompleted();
				}
			}
		);
	}
	
	public void loadMoreUserMsg() {
		asynCall(new BaseRunnable() {

				@Override
				protected void onRunning() {
					try {
						// Paging backward is anchored on the last adapter item with direction
						// false. An empty adapter has nothing to page past, so the method returns.
						EZMessage msg = mListAdapter.getLastItem();
						LogUtils.d(TAG, "loadMoreUserMsg:getLastItem=" + msg);
						if (msg == null) {
							return;
						}
						List<EZMessage> list = mMsgManager.queryUserMsgByPage(getLoginedUser(), msg.getId(), false, DEFAULT_LIMIT);
						if (list != null && list.size() > 0) {
							final List<EZMessage> ls = list;
							mHandler.post(
									new Runnable() {
										@Override
										public void run() {
											LogUtils.d(TAG, "loadMoreUserMsg:addItemListToEnd count=" + ls.size());
											// The first visible position is read before the
											// append. It is restored after notifyDataSetChanged so
											// the list stays on the same row.
											int firstVisiPos = mMessageListFragment.getListView().getFirstVisiblePosition();
											mListAdapter.addItemListToEnd(ls);
											mListAdapter.notifyDataSetChanged();
											setSelectionAfterLoadMore(firstVisiPos);
										}
									}
									);
						} else {
							LogUtils.e(TAG, "loadMoreUserMsg return null");
						}
					} catch (Exception ex) { 
						LogUtils.e(TAG, "loadMoreUserMsg error:" + Log.getStackTraceString(ex));
					} finally {
						onRefreshCompleted();
					}
				}

				@Override
				protected void onException(Exception e) {
					LogUtils.e(TAG, "refreshUserMsgList error:" + Log.getStackTraceString(e));
					onRefreshCompleted();
				}
			}
		);
	}
	
	/**
	 * Same flow as getUserMsgList but with the device-message query. After prepending, it
	 * refreshes the activity's unread device count instead of the user count.
	 */
	public void getDevMsgList() {
		asynCall(
			new BaseRunnable() {
				@Override
				protected void onRunning() {
					try {
						EZMessage msg = mListAdapter.getFirstItem();
						LogUtils.d(TAG, "getDevMsgList:getFirstItem=" + msg);
						long indexId = -1;
						if (msg != null){
							indexId = msg.getId();
						}
						List<EZMessage> list = mMsgManager.queryDeviceMsgByPage(getLoginedUser(), indexId, true, DEFAULT_LIMIT);
						if (list == null || list.size() <= 0){
							LogUtils.e(TAG, "getDevMsgList return null");
							return;
						}
						final List<EZMessage> ls = list;
						mHandler.post(
							new Runnable() {
								public void run() {
									LogUtils.d(TAG, "getDevMsgList:addItemListToFirst count=" + ls.size());
									// 处理未读容提示信息
									mMessageListFragment.onMessageGet();
									mListAdapter.addItemListToFirst(ls);
									mListAdapter.notifyDataSetChanged();
									mMsgListActivity.updateUnreadDevMsgCount();
								}
							}
						);
					} catch(Exception ex) { 
						LogUtils.e(TAG, "getDevMsgList error:" + Log.getStackTraceString(ex));
					} finally {
						onRefreshCompleted();
					}
				}

				@Override
				protected void onException(Exception e) {
					LogUtils.e(TAG, "getDevMsgList error:" + Log.getStackTraceString(e));
					onRefreshCompleted();
				}
			}
		);
	}
	
	/**
	 * Device-message counterpart of loadMoreUserMsg, with the same anchor, append and scroll
	 * restore.
	 */
	public void loadMoreDevMsg() {
		asynCall(
			new BaseRunnable() {
				@Override
				protected void onRunning() {
					try {
						EZMessage msg = mListAdapter.getLastItem();
						LogUtils.d(TAG, "loadMoreDevMsg:getLastItem=" + msg);
						if (msg == null) {
							return;
						}
						List<EZMessage> list = mMsgManager.queryDeviceMsgByPage(getLoginedUser(), msg.getId(), false, DEFAULT_LIMIT);
						if (list != null && list.size() > 0) {
							final List<EZMessage> ls = list;
							mHandler.post(
							new Runnable() {
								public void run() {
									LogUtils.d(TAG, "loadMoreDevMsg:addItemListToEnd count=" + ls.size());
									int firstVisiPos = mMessageListFragment.getListView().getFirstVisiblePosition();
									mListAdapter.addItemListToEnd(ls);
									mListAdapter.notifyDataSetChanged();
									setSelectionAfterLoadMore(firstVisiPos);
								}
							}
						);
					}	else {
						LogUtils.e(TAG, "loadMoreDevMsg:list is null");
					}
				} catch(Exception ex) { 
					LogUtils.e(TAG, "loadMoreDevMsg error:" + Log.getStackTraceString(ex));
				} finally {
					onRefreshCompleted();
				}	
			}

			@Override
			protected void onException(Exception e) {
				LogUtils.e(TAG, "loadMoreDeviceMsg error:" + Log.getStackTraceString(e));
				onRefreshCompleted();
			}
		}
	);
}

	/**
	 * Lazily creates the adapter with an empty list. It must be called before any fetch, since the
	 * fetches use mListAdapter without creating it.
	 */
	public MessageListAdapter getMsgListAdapter() {
		if (mListAdapter == null) {
			mListAdapter = new MessageListAdapter(mMsgListActivity, null);
		}
		return mListAdapter;
	}
	
	
	/**
	 * Posted to the main handler so it can be called from background runnables. The null check
	 * covers controllers built with the activity constructor.
	 */
	public void onRefreshCompleted() {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				if (mMessageListFragment != null){
					mMessageListFragment.onRefreshCompleted();
				}
			}
		});
	}
	
	/**
	 * For user messages, the local page load and the cloud refresh are started as separate async
	 * calls, so their order is not fixed. Device messages are only read locally.
	 */
	public void initMsgList() {
		LogUtils.d(TAG, "getMsgList:msgtype=" + mMsgType);
		if (mMsgType == 2) {
			getUserMsgList();
			refreshUserMsgList();
		} else {
			getDevMsgList();
		}
	}
	
	
	public void getMsgList() {
		LogUtils.d(TAG, "getMsgList:msgtype=" + mMsgType);
		if (mMsgType == 2) {
			getUserMsgList();
		} else {
			getDevMsgList();
		}
	}
	
	/**
	 * For device messages, refreshing means re-reading the local store above the first adapter
	 * item. No cloud call is made.
	 */
	public void refreshData() {
		LogUtils.d(TAG, "refreshData:msgtype=" + mMsgType);
		if (mMsgType == 2) {
			refreshUserMsgList();
		} else {
			getDevMsgList();
		}
	}

	public void loadMoreMsg() {
		LogUtils.d(TAG, "loadMoreMsg:msgtype=" + mMsgType);
		if (mMsgType == 2) {
			loadMoreUserMsg();
		} else {
			loadMoreDevMsg();
		}
	}
	
	
	@Override
	public BaseActivity getActivity() {
		return mMsgListActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		mMsgListActivity = (MessageListActivity)activity;
	}
	
	@Override
	public void initUIHandler() {
		// Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
		// them.
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	public void addMsg(){
		
		List<EZMessage> msgs = new ArrayList<EZMessage>();
		for (int i=0;i <6;i++){
			EZMessage msg = new EZMessage();
			msg.setTitle("dev title...");
			msg.setText("什么情况什么情况什么情况什么情况什么情况什么情况:什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况");
			msg.setUserId(6);
			msg.setMsgType(2);
			Random r = new Random();
			long id = r.nextLong() + 1;
			msg.setMsgId(id);
			msgs.add(msg);
		}
		
		for (int i=0;i <6;i++){
			EZMessage msg = new EZMessage();
			msg.setTitle("user title...");
			msg.setText("什么情况什么情况什么情况什么情况什么情况什么情况:什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况什么情况");
			msg.setUserId(6);
			msg.setMsgType(3);
			Random r = new Random();
			long id = r.nextLong() + 1;
			msg.setMsgId(id);
			msgs.add(msg);
		}
		mMsgManager.insertMessage(msgs);
	}

	@Override
	public void onDestory() {
		if (mListAdapter!=null) {
			mListAdapter.onDestroy();
		}
	}
	
	/**
	 * The list view may be null, in which case the position is not restored.
	 */
	public void setSelectionAfterLoadMore(int position) {
		ListView lv = mMessageListFragment.getListView();
		if (lv != null) {
			lv.setSelection(position);
		}
	}
	

	/**
	 * Runs synchronously on the calling thread. Nothing is written when the unread count is zero
	 * or below.
	 */
	public void markAllReaded(){
		int unreadCount = 0;
		if (mMsgType == 1){
			unreadCount = mMsgManager.getUnReadDevMsgCount();
		} else {
			unreadCount = mMsgManager.getUnReadUserMsgCount(getLoginedUser());
		}

		if (unreadCount > 0){
			int count = 0;
			if (mMsgType == 1){
				count = mMsgManager.markAllDevMsgsAsRead();
			} else {
				count = mMsgManager.markAllUserMsgsAsRead(getLoginedUser());
			}

			// Only when the store reports changed rows are the in-memory adapter items marked read
			// and their msgIds collected.
			if (count >0){
				//更新列表UI
				List<EZMessage> list = mListAdapter.getAllItems();
				if (list!=null){
					int[] ids = new int[list.size()];
					for (int i=0;i<list.size();i++){
						EZMessage msg = list.get(i);
						if (msg!=null ){
							msg.setRead(1);
							ids[i] = (int) msg.getMsgId();
						}
					}
					mListAdapter.notifyDataSetChanged();

					//通知后台已读了
					if (mMsgType == 1){
						//通知
						mMsgListActivity.setUnReadDevCount(0);
					} else {
						//通知
						mMsgListActivity.setUnReadUserCount(0);
						
						// Only user messages are reported to the cloud. The device path only
						// resets the activity's unread count.
						mCloudMsgManager.markMsgAsRead(ids, null);
					}
					
				}
			}
		}
	}
}
