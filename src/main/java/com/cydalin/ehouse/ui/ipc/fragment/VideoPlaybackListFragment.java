/*
 * Shows the recorded videos of one camera device in a grid, for the device whose id is passed to
 * the constructor. onActivityCreated sets up the adapter, builds a date range from February 1 up
 * to now, resolves the device, registers a broadcast receiver and then sends the request. The list
 * does not come back from the request call; it arrives later as a broadcast. A delayed handler
 * message acts as a 30-second timeout, and the receiver removes it when either reply broadcast
 * arrives. The host activity must be a BaseActivity that also implements the adapter's
 * selection-change listener, because both casts are unchecked.
 */
package com.cydalin.ehouse.ui.ipc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.ui.ipc.adapter.BaseSelectableListAdapter;
import com.cydalin.ehouse.ui.ipc.adapter.SelectableListItem;
import com.cydalin.ehouse.ui.ipc.adapter.VideoPlaybackListAdapter;
import com.cydalin.ehouse.ui.ipc.adapter.VideoPlaybackListItem;
import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;
import com.cydalin.main.ActivitySwitching;
import com.cydalin.spotmau.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 视频播放，视频列表展示Fragment
 */
public class VideoPlaybackListFragment extends BaseFragment {
    private static final String TAG = "VideoListFragment";

    /**
     * Message code for the request timeout; getData posts it, and both the receiver and onDestroy
     * remove pending messages by this value.
     */
    private static final int WHAT_REQUEST_TIMEOUT = -11111;

    private GridView mListView;
    private VideoPlaybackListAdapter mListAdapter;
    /**
     * 开始时间
     */
    private Date mStartTime;
    /**
     * 结束时间
     */
    private Date mEndTime;
    // 当前要查询视频列表的设备ID
    private String mDevId;
    /**
     * Set by initDevice from mDevId. It stays null if the id is empty or unknown, and then getData
     * sends nothing and shows no progress dialog.
     */
    private YooseeIPC mIpcDevice;
    // 所在的Activity
    private BaseActivity mActivity;
    //无视频时，显示“暂无视频”布局
    private LinearLayout mNoDataView;
    //请求数据错误时，显示的提示文字
    private TextView mFailHintView;



    /**
     * This constructor leaves mDevId null, so initDevice shows the invalid-device toast and
     * getData never loads anything.
     */
    public VideoPlaybackListFragment() {
    }

    public VideoPlaybackListFragment(String devId) {
        mDevId = devId;
    }

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView keeps references to the grid, the no-data layout and the hint text from this
        // view, and onActivityCreated needs mListView to be already set.
        View v = inflater.inflate(R.layout.fragment_playback_video_list, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 获取activity
        mActivity = (BaseActivity) getActivity();
        // 绑定adapter
        mListAdapter = new VideoPlaybackListAdapter(mActivity,null);
        //设置监听缩略图选择项改变监听器
        mListAdapter.setOnSelectItemChangedListener((BaseSelectableListAdapter.OnSelectItemChangedListener) mActivity);
        //绑定视频列表到adapter
        mListView.setAdapter(mListAdapter);
        //播放
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectableItem<String> selectedItem = (SelectableItem<String>) mListAdapter.getItem(position);
                if(selectedItem != null){
                    // In edit mode a click only reaches onItemClicked below. Outside edit mode it
                    // also opens playback for that record.
                    if(!SelectableListItem.getEditMode()){
                        // dataBean holds the record name that updateData took from the broadcast's
                        // recordList array.
                        ActivitySwitching.startPlaybackActivity(mActivity, mIpcDevice, position, selectedItem.dataBean);
                    }
                }
                if(view != null && view instanceof VideoPlaybackListItem){
                    VideoPlaybackListItem mItem = (VideoPlaybackListItem) view;
                    if(mItem != null){
                        mItem.onItemClicked(position);
                    }
                }
            }
        });

        //初始化时间
        initStartTime();
        // Order matters. Both times must be set before getData, and initDevice must run after
        // mActivity is assigned because its toast uses it. The receiver is registered before the
        // request is sent, so a quick reply is not lost.
        initEndTime();
        //初始化设备
        initDevice();
        //注册接收广播
        registerRecordListReceiver();
        //获取数据
        getData();
    }

    /**
     * 测试
     */
    private void test(){
        // Fills the adapter with 30 generated names, "0name" to "29name", through the same
        // updateData path that the receiver uses.
        List<String> list = new ArrayList<String>();
        for(int i = 0;i < 30;i++){
            list.add(i + "name");
        }
        String[] names = new String[list.size()];
        list.toArray(names);
        updateData(names);
    }

    /**
     * 获取设备
     */
    private void initDevice(){
        // Stays true unless a device is found for a non-empty id, so both failure paths log their
        // own message and then show the same single toast.
        boolean isFailed = true;
        if(!TextUtils.isEmpty(mDevId)){
            Device device = DeviceCenter.getInstance().getDeviceById(mDevId);
            if(device != null){
                //获取设备
                mIpcDevice = (YooseeIPC) device;
                isFailed = false;
            }else{
                LogUtils.e(TAG,"Error:no such ipc device!!! id=" + mDevId);
            }
        }else{
            LogUtils.e(TAG,"Error:mDevId from intent is null!!!");
        }

        if(isFailed){
            Toast.makeText(mActivity, R.string.playback_list_invalid_dev, Toast.LENGTH_SHORT).show();
        }
    }

    private void initView(View v){
        mListView = (GridView) v.findViewById(R.id.playback_video_gridview);

        //初始化无视频时的提示布局
        mNoDataView  = (LinearLayout) v.findViewById(R.id.playback_video_no_data_layout);
        // Tapping the empty or error view sends the request again, which restarts the progress
        // dialog and the 30-second timeout with the same date range.
        mNoDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        //初始化数据错误时，显示的提示文字
        mFailHintView = (TextView) v.findViewById(R.id.playback_video_fail_hint);
    }


    /**
     * 请求设备视频列表
     */
    private void getData() {
        LogUtils.d(TAG,"getData...");
        // Without a device nothing is sent, so no dialog, timeout or broadcast follows and the
        // current view stays as it is.
        if (mIpcDevice != null) {
            //显示进度框并计时，若超时则提示用户
            LogUtils.d(TAG,"getData:requestRecordFiles");

            mActivity.showProgressDialog(mActivity.getString(R.string.playback_list_video_loading));
            // 30 * 1000 = 30000 ms. If the receiver has not removed this message by then, the
            // handler closes the dialog and shows the timeout hint.
            mProgressTimeoutHandler.sendEmptyMessageDelayed(WHAT_REQUEST_TIMEOUT, 30 * 1000);

            // The result is delivered later as one of the two broadcasts registered in
            // registerRecordListReceiver.
            mIpcDevice.requestRecordFiles(mStartTime, mEndTime);

        }
    }

    /**
     * 日期类型转为 yyyy/MM/dd格式
     */
    private String getDateLog(Date sTime){
        // The formatted text is only written to the log; the request itself receives the Date
        // objects.
        SimpleDateFormat sFormat  = new SimpleDateFormat("yyyy/MM/dd");
        return sFormat.format(sTime);
    }

    /**
     * 设置开始时间(获取视频列表的起始日期)
     */
    private Date initStartTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is February. The start becomes February 1 of the
        // current year, or of the previous year while that date is still ahead, at the current
        // time of day.
        calendar.set(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Comparing with the current moment keeps the start earlier than mEndTime, which
        // initEndTime takes right after this.
        if (calendar.getTime().after(new Date())) {
            calendar.add(Calendar.YEAR, -1);
        }
        mStartTime = calendar.getTime();
        LogUtils.d(TAG,"start time=" + getDateLog(mStartTime));
        return mStartTime;
    }

    /**
     * 设置结束时间(获取视频列表的结束日期)
     */
    private Date initEndTime() {
        Calendar calendar = Calendar.getInstance();
        // The end is the moment the fragment was set up. Retries through getData reuse these
        // fields and do not recompute them.
        mEndTime = calendar.getTime();
        LogUtils.d(TAG,"end time=" + getDateLog(mEndTime));
        return mEndTime;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 设置是否上编辑模式
     * @param isEdit true开启编辑
     */
    public void setEditMode(boolean isEdit) {
        // Has no null check, so it must be called after onActivityCreated has created
        // mListAdapter, or it throws NullPointerException.
        mListAdapter.setEditMode(isEdit);
    }

    /**
     * 删除选中的视频
     */
    public void deleteSelectedScreenshot() {
        // Does nothing if called before the adapter exists.
        if (mListAdapter != null) {
            mListAdapter.doWithAllSelectedItem();
        }
    }

    /**
     * 设置item是否选中
     * @param isSelected true为选中
     */
    public void setAllItemSelectedState(boolean isSelected) {
        if (mListAdapter != null) {
            mListAdapter.setAllItemSelectedState(isSelected);
        }
    }

    /**
     * 注册接收“获取视频列表结果广播”
     */
    private void registerRecordListReceiver() {
        IntentFilter filter = new IntentFilter();
        // The ACK action carries a status code in the "result" extra, and the other action carries
        // the names in "recordList".
        filter.addAction("com.yoosee.ACK_RET_GET_PLAYBACK_FILES");
        filter.addAction("com.yoosee.RET_GET_PLAYBACK_FILES");
        mActivity.registerReceiver(mRecordListReceiver, filter);
    }

    /**
     * 注销接收“获取视频列表结果广播”
     */
    private void unRegisterRecordListReceiver(){
        // mActivity is set only in onActivityCreated, which also registers the receiver. The check
        // therefore skips unregistering when registration never took place.
        if(mActivity != null && mRecordListReceiver != null){
            mActivity.unregisterReceiver(mRecordListReceiver);
        }
    }

    /**
     * 刷新视频列表
     */
    private void updateData(String[] names){
        List<String> list = new ArrayList<String>();
        // names must not be null. The receiver calls this only with a non-empty array, and
        // changeData replaces the adapter's whole list.
        for(String name : names){
            list.add(name);
        }
        mListAdapter.changeData(list);
    }

    /**
     * 更新界面UI
     * @param hasData true表示有录像
     * @param failHint 若hasData为false，则failHint为提示字符串ID
     */
    private void updateUI(boolean hasData,int failHint){
        // failHint is a string resource id and is read only in this branch; the success path
        // passes -1, which is never used.
        if(!hasData){
            mFailHintView.setText(failHint);
            mNoDataView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }else{
            mNoDataView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    public int countSelectedItems(){
        // Returns 0 while the adapter has not been created yet.
        if(mListAdapter == null){
            return 0;
        }else{
            return mListAdapter.countSelectedItems();
        }
    }

    /**
     * 等待“获取视频列表”成功，如果超时未收到，提示用户
     */
    Handler mProgressTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs only if the receiver has not removed the message first. It treats every message
            // the same way and does not check msg.what.
            if (mActivity != null) {
                mActivity.cancelProgressDialog();
                Toast.makeText(mActivity, R.string.playback_list_video_loading_timeout, Toast.LENGTH_SHORT).show();

                updateUI(false,R.string.playback_list_video_loading_timeout);
            }
        }
    };

    /**
     * 接收“获取视频列表“返回信息广播
     */
    BroadcastReceiver mRecordListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG,"onReceive:intent=" + intent);
            //activity已经销毁，或已经离开，则取消本次处理
            if(mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()){
                // Returning here also skips dismissing the dialog and removing the pending
                // timeout; onDestroy removes both later.
                return;
            }

            //停止进度框
            mActivity.cancelProgressDialog();
            //取消等待视频列表超时消息
            if(mProgressTimeoutHandler != null){
                // Both broadcasts cancel the timeout, including an ACK_SUCCESS, so after that ACK
                // there is no timeout if the list broadcast never arrives.
                mProgressTimeoutHandler.removeMessages(WHAT_REQUEST_TIMEOUT);
            }

            //获取视频列表成功，则更新界面
            if (intent.getAction().equals("com.yoosee.RET_GET_PLAYBACK_FILES")) {
                // The extra comes back typed as CharSequence[]. The cast to String[] succeeds only
                // when the sender stored a String array.
                String[] names = (String[]) intent.getCharSequenceArrayExtra("recordList");
                LogUtils.d(TAG,"onReceive:names.size" + (names == null ? 0 : names.length));
                // Both a null and an empty array take the no-record branch, which hides the grid
                // but leaves the adapter's earlier rows in it.
                if (names != null && names.length != 0) {
                    updateData(names);
                    updateUI(true,-1);
                }else{
                    //获取成功，但没有视频列表
                    Toast.makeText(mActivity, R.string.playback_list_loading_no_record, Toast.LENGTH_SHORT).show();
                    updateUI(false,R.string.playback_ls_loading_no_video);
                }

                //获取视频列表失败，则提示用户
            } else if (intent.getAction().equals("com.yoosee.ACK_RET_GET_PLAYBACK_FILES")) {
                // If the "result" extra is missing, the default -1 matches none of the codes below
                // and ends in the generic failure toast.
                int error = intent.getIntExtra("result",-1);
            	int ACK_SUCCESS = 9997;
            	int ACK_NET_ERROR = 9998;
            	int ACK_PWD_ERROR = 9999;
            	int ACK_INSUFFICIENT_PERMISSIONS = 9996;
                // On success this only logs, and the names are read only from the other broadcast.
                if(error == ACK_SUCCESS){
                    LogUtils.e(TAG,"onReceive:ack success");
                }else{
                    // Any other code hides the grid and shows the generic failure hint, and the
                    // toast chosen below names the specific cause.
                    updateUI(false,R.string.playback_ls_loading_failed);

                    if(error == ACK_PWD_ERROR){
                        LogUtils.e(TAG,"onReceive:error=ACK_PWD_ERROR(" + ACK_PWD_ERROR + ")");
                        Toast.makeText(mActivity, R.string.playback_list_video_loading_failed_error_passw, Toast.LENGTH_SHORT).show();
                    }else if(error == ACK_NET_ERROR){
                        LogUtils.e(TAG,"onReceive:error=ACK_NET_ERROR(" + ACK_NET_ERROR + ")");
                        Toast.makeText(mActivity, R.string.playback_list_video_loading_failed_error_net, Toast.LENGTH_SHORT).show();
                    }else if(error == ACK_INSUFFICIENT_PERMISSIONS){
                        LogUtils.e(TAG,"onReceive:error=ACK_INSUFFICIENT_PERMISSIONS(" + ACK_INSUFFICIENT_PERMISSIONS + ")");
                        Toast.makeText(mActivity, R.string.playback_list_video_loading_failed_error_unauth, Toast.LENGTH_SHORT).show();
                    }else{
                        LogUtils.e(TAG,"onReceive:errorcode=" + error);
                        Toast.makeText(mActivity,R.string.playback_list_video_loading_failed,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering the receiver and removing the timeout message keep either one from calling
        // into this fragment after destroy.
        unRegisterRecordListReceiver();
        mProgressTimeoutHandler.removeMessages(WHAT_REQUEST_TIMEOUT);
        if(mActivity != null){
            mActivity.cancelProgressDialog();
        }
        super.onDestroy();
    }
}
