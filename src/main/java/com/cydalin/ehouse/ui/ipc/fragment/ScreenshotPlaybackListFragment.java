/*
 * Shows the saved screenshots of one device in a grid, with an edit mode for selecting items and
 * acting on them in bulk. The device id comes from the constructor. onStart loads the files
 * through IPCUtils and either fills the adapter or switches to a no-data panel that reloads when
 * tapped. The hosting activity must implement the adapter's selection listener, and it drives edit
 * mode, select-all and the bulk action through the public methods. Outside edit mode, a tap opens
 * ScreenshotPlaybackActivity at the tapped position.
 */
package com.cydalin.ehouse.ui.ipc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.common.util.LogUtils;
import com.cydalin.ehouse.ui.ipc.activity.ScreenshotPlaybackActivity;
import com.cydalin.ehouse.ui.ipc.adapter.BaseSelectableListAdapter;
import com.cydalin.ehouse.ui.ipc.adapter.ScreenshotPlaybackListAdapter;
import com.cydalin.ehouse.ui.ipc.adapter.ScreenshotPlaybackListItem;
import com.cydalin.ehouse.ui.ipc.adapter.SelectableListItem;
import com.cydalin.ehouse.ui.ipc.utils.IPCUtils;
import com.cydalin.spotmau.R;

import java.io.File;
import java.util.List;

public class ScreenshotPlaybackListFragment extends BaseFragment {
    private static final String TAG = "ScreenshotListFragment";

    private Activity mActivity;
    private GridView mListView;
    private ScreenshotPlaybackListAdapter mListAdapter;
    private TextView mFailHintView;
    private LinearLayout mNoDataView;
    /**
     * Set only by the one-argument constructor. When it is null or empty, getData shows an
     * invalid-device toast.
     */
    private String mDevId;

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    /**
     * Android re-creates fragments through the public no-argument constructor, and in that case
     * mDevId stays null.
     */
    public ScreenshotPlaybackListFragment() {

    }

    public ScreenshotPlaybackListFragment(String devId) {
        mDevId = devId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screenshot_playback_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        mListAdapter = new ScreenshotPlaybackListAdapter(mActivity, null);
        // The host activity is cast here, so a host that does not implement
        // OnSelectItemChangedListener throws ClassCastException.
        mListAdapter.setOnSelectItemChangedListener((BaseSelectableListAdapter.OnSelectItemChangedListener) mActivity);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on views that are not screenshot items are ignored.
                if (view == null || !(view instanceof ScreenshotPlaybackListItem)) {
                    return;
                }

                ScreenshotPlaybackListItem item = (ScreenshotPlaybackListItem) view;
                if (item != null) {
                    // The item gets the click before the mode check, so in edit mode the tap stays
                    // with the item and no viewer opens.
                    item.onItemClicked(position);
                }

                // The edit mode is read from a static method on SelectableListItem, not from this
                // fragment's adapter.
                if (!SelectableListItem.getEditMode()) {
                    toShowScreenshots(position);
                }
            }
        });

    }

    /**
     * Passes the device id and the grid position under the keys "deviceId" and "key_position".
     */
    private void toShowScreenshots(int position) {
        Intent intent = new Intent(mActivity, ScreenshotPlaybackActivity.class);
        intent.putExtra("deviceId", mDevId);
        intent.putExtra("key_position", position);
        mActivity.startActivity(intent);
    }

    private void initView(View v) {
        mListView = (GridView) v.findViewById(R.id.screenshot_gridview);
        mNoDataView = (LinearLayout) v.findViewById(R.id.playback_video_no_data_layout);
        // Tapping the no-data panel runs the load again.
        mNoDataView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
        mFailHintView = (TextView) v.findViewById(R.id.playback_video_fail_hint);
    }

    private void getData() {
        LogUtils.d(TAG, "getData:files");
        // A null or empty id gives only a toast. The grid and the no-data panel keep their current
        // state.
        if (!TextUtils.isEmpty(mDevId)) {
            List<File> files = IPCUtils.getScreenshotsByDevId(mDevId);

            // A null or empty result does not call changeData, so the adapter keeps its old items
            // while the grid is hidden.
            if (files == null || files.isEmpty()) {
                Toast.makeText(mActivity, R.string.playback_list_loading_no_screenshot, Toast.LENGTH_SHORT).show();
                updateUI(false, R.string.playback_ls_loading_no_screenshot);
            } else {
                LogUtils.d(TAG, "getData:files.size=" + files.size());
                mListAdapter.changeData(files);
                // The hint value -1 is never used, because updateUI reads it only when hasData is
                // false.
                updateUI(true, -1);
            }
        } else {
            Toast.makeText(mActivity, R.string.playback_list_invalid_dev, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads again on every start, so screenshots taken while the user was away show up.
        getData();
    }

    /**
     * Unlike the methods below, this one does not check mListAdapter, so it must be called only
     * after onActivityCreated.
     */
    public void setEditMode(boolean isEdit) {
        mListAdapter.setEditMode(isEdit);
    }

    public void deleteSelectedScreenshot() {
        if (mListAdapter != null) {
            // Hands the selected items to the adapter's bulk action. What is done to each item
            // lives in the adapter.
            mListAdapter.doWithAllSelectedItem();
        }
    }

    public void setAllItemSelectedState(boolean isSelected) {
        if (mListAdapter != null) {
            mListAdapter.setAllItemSelectedState(isSelected);
        }
    }

    public int countSelectedItems() {
        // Returns 0 before the adapter exists.
        return mListAdapter == null ? 0 : mListAdapter.countSelectedItems();
    }

    /**
     * Switches between the grid and the no-data panel. failHint is a string resource, and it is
     * applied only when hasData is false.
     */
    private void updateUI(boolean hasData, int failHint) {
        if (!hasData) {
            mFailHintView.setText(failHint);
            mNoDataView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mNoDataView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
