/*
 * Shows a pull-to-refresh message list and hands refresh, load-more and item-click events to a
 * MsgListFragmentController, which also supplies the list adapter. onCreateView finds the views
 * and sets the pull listeners. onActivityCreated then builds the controller, calls its
 * onActivityCreate, and only after that attaches the adapter and click listener. Public methods
 * such as onRefreshCompleted, onMessageGet and toListTop let other code end the refresh spinner,
 * hide the placeholder view or scroll the list. The message type is read through getMsgType, which
 * prefers the fragment arguments over the field.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ehouse.ui.usr.adapter.MessageListItem;
import com.cydalin.ehouse.ui.usr.controller.MsgListFragmentController;
import com.cydalin.spotmau.R;

/**
 * Hosts one message list whose kind is fixed at construction (TYPE_MSG_DEV or TYPE_MSG_USER) and kept
 * in the arguments, so a fragment the system re-creates keeps it. The controller is built in
 * onActivityCreated, after the views exist.
 */
public class MessageListFragment extends BaseFragment{
	
    private static final String TAG = "MessageListFragment";

	public static final int TYPE_MSG_DEV =1;
	public static final int TYPE_MSG_USER =2;
	
    private PullToRefreshListView mPullRefreshListView;
    
    private MsgListFragmentController mController;

    private ListView mListView;
    /**
     * Defaults to TYPE_MSG_DEV, so a fragment built with the empty constructor and given no
     * arguments reports the device type.
     */
    private int mMsgType=TYPE_MSG_DEV;
    private View  mDefaultView;
    private View mTimeLineView;
    
	/**
	 * Set in onActivityCreated; item clicks check it against MessageListActivity before changing
	 * the unread count.
	 */
	private Activity mActivity;
	
	/**
	 * The system re-creates the fragment through this constructor; the type comes back with the arguments.
	 */
	public MessageListFragment() {
		super();
	}

	/**
	 * The message type is kept in this field and in the fragment arguments.
	 */
	public MessageListFragment(int msgType) {
		super();
		this.mMsgType=msgType;
		Bundle args = new Bundle();
		args.putInt("msg_type", msgType);
		// Putting the type in the arguments lets getMsgType recover it after the system re-creates
		// the fragment through the empty constructor, which leaves this field at its default.
		setArguments(args);
	}
	    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	LogUtils.d(TAG, "onCreateView...");
        View v = inflater.inflate(R.layout.fragment_msg_list, container, false);
        initViewsAndListeners(v);
        return v;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
    	LogUtils.d(TAG, "onActivityCreated...");
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // The controller must exist before onActivityCreate and initListView, because both
        // dereference it; the pull listeners set earlier check it for null instead.
        initUIControllers();
        mController.onActivityCreate();
        initListView();
    }

    public static Intent createIntent(Context context){
        Intent intent = new Intent(context, MessageListActivity.class);
        return intent;
    }

    public int getMsgType(){
    	// The arguments win, and the field is used both when there are no arguments and when the
    	// key is absent. Example: a re-created fragment with arguments {msg_type=2} returns 2 even
    	// though mMsgType has fallen back to 1.
    	return getArguments() != null ? getArguments().getInt("msg_type", this.mMsgType) : this.mMsgType;
    }
    
	public void initViewsAndListeners(View v) {
        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		        @Override
		        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		        	LogUtils.d(TAG, "onPullDownToRefresh...");
		            String label = DateUtils.formatDateTime(v.getContext(), System.currentTimeMillis(),
		                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		            
		            // A pull can arrive before onActivityCreated has built the controller; in that
		            // case the refresh is completed at once so the list leaves its refreshing
		            // state.
		            if (mController != null) {
		            	mController.refreshData();
		            } else {
		                mPullRefreshListView.onRefreshComplete();
		            }
		        }
		
		        @Override
		        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		        	LogUtils.d(TAG, "onPullUpToRefresh...");
		            refreshView.getLoadingLayoutProxy().setPullLabel(ResourceUtils.getResourcesString(R.string.msg_load_more));
		            if (mController != null) {
		            	mController.loadMoreMsg();
		            } else {
		                mPullRefreshListView.onRefreshComplete();
		            }
		        }
		    }
        );
        
        mListView = mPullRefreshListView.getRefreshableView();
		// BOTH enables the two gestures: pull-down calls refreshData and pull-up calls
		// loadMoreMsg.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mTimeLineView = v.findViewById(R.id.time_line_view);
		mDefaultView = v.findViewById(R.id.default_view);
	
	}
	
	
	private void initListView() {
		LogUtils.d(TAG, "initListView...");
		// Needs the controller, so this runs only after initUIControllers in onActivityCreated.
		mListView.setAdapter(mController.getMsgListAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != null) {
					if (view instanceof MessageListItem) {
						MessageListItem item = (MessageListItem) view;
						item.onMessageListItemClick();
						
						// The unread count is lowered only when the host is MessageListActivity. A
						// message whose getMessageType() is 3 passes 2, and any other type passes
						// 1.
						if(mActivity instanceof MessageListActivity){
							if(item.getMessageType()!=3){
								((MessageListActivity)mActivity).countDownUnRead(1);
							}else{
								((MessageListActivity)mActivity).countDownUnRead(2);
							}
						}
					}
				}
			}
		});
	}
	
	@Override public void onStart() {
    	LogUtils.d(TAG, "MessageListFragment:onStart...");
        super.onStart();
    }
   
    @Override public void onDestroy() {
        super.onDestroy();
    }
    
	@Override
	public void initUIControllers() {
		super.initUIControllers();
		mController = new MsgListFragmentController(this);
	}

	@Override
	public BaseController getUIMainController() {
		return mController;
	}

	public void onRefreshCompleted(){
		// Null-checked because this can be called before onCreateView has found the view.
		if(mPullRefreshListView!=null){
			mPullRefreshListView.onRefreshComplete();
		}
	}

	public void toListTop(){
		mListView.setSelectionFromTop(0, 0);
	}
	
	public void markAllReaded() {
		mController.markAllReaded();
	}

	public ListView getListView() {
		return mListView;
	}
	
	public void freshUserMessageList() {
		// Fetches only while the list shows no rows, so repeated calls do not reload a filled
		// list; getMessageList below fetches every time.
		if(mListView!=null && mListView.getCount()<=0){
			mController.getMsgList();
		}
	}

	public void getMessageList() {
		mController.getMsgList();
	}

	public void onMessageGet(){
		if(mDefaultView!=null){
			mDefaultView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Counts screens by tracking the index where the next screen starts. When the first visible
	 * item reaches that index and more items remain than are visible, it moves the index forward
	 * by one screen. After the second screen it stops checking.
	 */
	private class MsgOnScrollListener implements AbsListView.OnScrollListener{
		private int screenIndex=0;
		private int nextScreenFirstItem=0;//每屏第一个Item的index
		private boolean checkFirstItemShowToTop =true;//是否检查第一个Item是否在最上方
		
		private static final int MIN_SCREEN_SHOW_TO_TOP=3;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			System.out.println("onScroll:firstVisibleItem="+firstVisibleItem+" visibleItemCount="+visibleItemCount+" totalItemCount="+totalItemCount);
			
			if(checkFirstItemShowToTop){
				if(firstVisibleItem==nextScreenFirstItem){//后续屏幕刚开始
					// Example with 25 items and 10 visible: at firstVisibleItem 0, 10 < 25, so
					// screenIndex becomes 1 and the next screen starts at 10. At 10, 10 < 15, so
					// screenIndex becomes 2, the next start is 20, and checking ends.
					if(visibleItemCount!=0 && visibleItemCount < (totalItemCount-nextScreenFirstItem)){//非最后一屏
						System.out.println("onScroll:firstVisibleItem="+firstVisibleItem+" visibleItemCount="+visibleItemCount+" totalItemCount="+totalItemCount);
						screenIndex++;
						nextScreenFirstItem=nextScreenFirstItem+visibleItemCount;
						System.out.println("screenIndex="+screenIndex+" nextScreenFirstItem="+nextScreenFirstItem);
						if(screenIndex==2){
							System.out.println("checkFirstItemShowToTop=false;");
							checkFirstItemShowToTop=false;
						}
					}
				}
			}else if(firstVisibleItem>=nextScreenFirstItem){
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
	
		
}
