/*
 * Shows the non-intelligent scenes from the SceneManger singleton in a draggable grid, always
 * followed by a placeholder entry with sceneId -1 that acts as the add button. The data is loaded
 * once in onActivityCreated. It is loaded again each time the manager calls this fragment as a
 * registered listener; each load rebuilds the list and hands it to the adapter. A long press by
 * the household head puts a scene into edit mode, and dragging it sets isChangedPos. When edit
 * mode ends, the new order is written back into the manager. Tapping the edited item again opens a
 * rename dialog that sends a cloned, renamed scene to the server and swaps it into the grid only
 * on success.
 */
package com.cydalin.ehouse.ui.smartctrl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomDialog;
import com.cydalin.common.view.dynamicgridview.DynamicGridView;
import com.cydalin.ehouse.ui.onekey.activity.CreateOneKeyActivity;
import com.cydalin.ehouse.ui.onekey.activity.OneKeyCheckDevActivity;
import com.cydalin.ehouse.ui.smartctrl.adapter.DyGridViewAdapter;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能界面-一键控制 GridView页面
 */
public class OneKeyListFragment extends BaseFragment implements SceneManger.ScencesChangeListener {
    private static final String TAG = "OneKeyListFragment";
    /*重命名的窗口*/
    private CustomDialog mCustomDialog;
    /*重命名的输入框*/
    private EditText mNameHint;
    //父控件，用于在GridView处于编辑状态时，点击GridView以外的区域停止编辑
    private LinearLayout mParentLayout;
    /*背景*/
    private LinearLayout mBg;
    /* 动态的GridView */
    private DynamicGridView mGridView;
    /* 数据源 */
    private List<ControlScene> mData = new ArrayList<ControlScene>();

    /* 适配器 */
    private DyGridViewAdapter mAdapter;
    private SceneManger mSceneManger;
    private ProgressUtil mProgressUtil;
    /**
     * Scene and grid position chosen by the latest createNamedDialog call; the reused dialog
     * callback reads these fields rather than captured values, so each rename acts on the current
     * target.
     */
    private ControlScene mCurScene;
    private int mCurPos;
    /**
     * Renamed copy of mCurScene sent to the server; it replaces mCurScene at mCurPos only after a
     * 200 reply.
     */
    private ControlScene afterEditScene;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_onekeylist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

    }

    private void initView(View v) {
        mParentLayout = (LinearLayout) v.findViewById(R.id.ll_onekeyctrl_parent);
        mBg = (LinearLayout) v.findViewById(R.id.iv_bg_layout);
        mGridView = (DynamicGridView) v.findViewById(R.id.grid_onekeyctrl);
        // Alpha 8 out of 255 leaves the grid background nearly transparent.
        mGridView.getBackground().setAlpha(8);
        // The 4 matches the per-row count used in updateBg. Whenever mData is reassigned, it must
        // be passed again through mAdapter.set for the grid to show it.
        mAdapter = new DyGridViewAdapter(getActivity(), mData, 4);

        mAdapter.setHandlerFragment(this);
        mGridView.setAdapter(mAdapter);

    }

    /*动态改变背景*/
    private void updateBg() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBg.getLayoutParams();
        int lines = 1;
        if (mData == null)
            lines = 1;
        else {
            // Rows are the item count divided by 4, rounded up: 5 items give 5/4 + 1 = 2 rows, 8
            // items give exactly 2, and an empty list gives 0.
            if (mData.size() % 4 == 0)
                lines = mData.size() / 4;
            else
                lines = mData.size() / 4 + 1;
        }

        // Each row is 100dp tall, so 2 rows make the background ScreenUtils.dip2px(200) high;
        // width -1 is MATCH_PARENT.
        if (params == null)
            params = new RelativeLayout.LayoutParams(-1, ScreenUtils.dip2px(lines * 100));
        else {
            params.width = -1;
            params.height = ScreenUtils.dip2px(lines * 100);
        }
        mBg.setLayoutParams(params);
        //添加线
        createLines(lines, 4);
    }

    private void createLines(int lineNum, int colNum) {
        // Earlier lines are removed first so that repeated calls do not stack dividers.
        mBg.removeAllViews();
        // One view per row, 1px high and screen wide, each with a 100dp top margin.
        for (int i = 0; i < lineNum; i++) {
            View v = new View(getActivity());
            RelativeLayout.LayoutParams paramsChild = new RelativeLayout.LayoutParams(ScreenUtils.screenWidth, 1);
            v.setBackgroundColor(R.color.text_green_color);
            paramsChild.topMargin = ScreenUtils.dip2px(100);
            v.setLayoutParams(paramsChild);
            mBg.addView(v);
        }
        // One view per column, 1px wide and as tall as all rows together, with a left margin of a
        // quarter of the screen width.
        for (int i = 0; i < colNum; i++) {
            View v = new View(getActivity());
            RelativeLayout.LayoutParams paramsChild = new RelativeLayout.LayoutParams(1, ScreenUtils.dip2px(lineNum * 100));
            v.setBackgroundColor(R.color.text_green_color);
            paramsChild.leftMargin = ScreenUtils.screenWidth / 4;
            v.setLayoutParams(paramsChild);
            mBg.addView(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. The manager and progress helper must exist before getLocalData runs.
        // mAdapter was already built in onViewCreated, which runs before this callback.
        mSceneManger = SceneManger.getInstance();
        mProgressUtil = new ProgressUtil((BaseActivity) getActivity());
        initListener();
        getLocalData();
        // Registered here and removed in onDestroyView, so manager changes only reach this
        // fragment while its view exists.
        mSceneManger.addScencesChangeListener(this);
    }

    /**
     * 刷新一键数据，末尾追加添加按钮
     *
     * @param newData
     */
    private void refreshData(ArrayList<ControlScene> newData) {
        mData.clear();
        if (newData != null && newData.size() > 0) {
            // The shallow clone gives the fragment its own list, so appending the placeholder does
            // not change newData itself.
            mData = (List<ControlScene>) newData.clone();
            // The ControlScene(-1, "", null) entry is the add button and must stay last; the
            // click, long-click and save logic all treat the final position as this placeholder.
            mData.add(new ControlScene(-1, "", null));
        } else {
            mData.add(new ControlScene(-1, "", null));
        }
        mAdapter.set(mData);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /*获取本地一键控制数据，并展示*/
    private void getLocalData() {

        // The list returned by the manager is assigned without copying and the placeholder is
        // appended to it; a null result becomes an empty list, so the grid still shows the add
        // button.
        mData = mSceneManger.getUnIntelligentScenes();
        if (mData == null)
            mData = new ArrayList<ControlScene>();

        mData.add(new ControlScene(-1, "", null));
        mAdapter.set(mData);
    }

    /* 长按时出现编辑状态 */
    public void startEidtMode(int position) {
        // Public entry that puts the grid itself into edit mode at the given position.
        mGridView.startEditMode(position);
    }

    /*添加监听器*/
    private void initListener() {
        /*监听拖拽事件*/
        mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                LogUtils.d(TAG, "drag started at position " + position);
                // Reset on every new drag, so that leaving edit mode without a real move skips the
                // save.
                isChangedPos = false;
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                LogUtils.d(TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
                isChangedPos = true;
                // mDragPos follows the dragged item, so a later tap on its new position is
                // recognised as a tap on the edited item.
                mDragPos = newPosition;
                mAdapter.setNewPos(newPosition);
            }

        });
        /*监听长按事件*/
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A count of 1 means only the add button is present, so there is nothing to edit.
                if (mAdapter.getCount() == 1) {//只有添加一个按钮

                } else {
                    //只有家庭主才可以修改场景
                    if (!FamilyUtils.isCurrenUsrHeader()) {
                        Toast.makeText(getActivity(), ResourceUtils.getResourcesString(R.string.not_header_modify_scene),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        //最后一项是添加按钮
                        if (position == mAdapter.getCount() - 1) {
                        } else {
                            // Only real scenes enter edit mode: the last position is the add
                            // button, and users who are not the household head get a toast
                            // instead.
                            mDragPos = position;
                            LogUtils.d(TAG, "onItemLongClick " + position);

                            mAdapter.updateEditStatus(true, position);
                        }
                    }
                }

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        /* 监听点击事件 */
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "setOnItemClickListener " + position);
                // The test reduces to this: not in edit mode, and either no item is being edited
                // (mDragPos is -1) or the tap is on that same item.
                if ((mGridView.isEditMode() || position == mDragPos || mDragPos == -1) && !mGridView.isEditMode()) {//编辑状态下不处理点击
                    // The add button is position 0 when it is the only item, and otherwise the
                    // last position.
                    if ((mAdapter.getCount() == 1 && position == 0) || (mAdapter.getCount() > 1 && position == mAdapter.getCount() - 1)) {//添加一个按钮

                        //只有家庭主才可以点击添加场景
                        if (!FamilyUtils.isCurrenUsrHeader()) {
                            Toast.makeText(getActivity(), ResourceUtils.getResourcesString(R.string.not_header_add_scene),
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            startActivity(new Intent(getActivity(), CreateOneKeyActivity.class));
                        }
                    } else {
                        ControlScene info = (ControlScene) mAdapter.getItems().get(position);
                        final Intent intent = new Intent(getActivity(), OneKeyCheckDevActivity.class);
                        // The scene id is passed under the key sscene_id for the detail screen.
                        intent.putExtra("sscene_id", info.sceneId);
                        startActivity(intent);
                    }
                }
            }
        });
        /* 监听编辑状态改变事件 */
        mGridView.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {

            @Override
            public void onEditModeChanged(boolean inAnimation, int position) {
                LogUtils.d(TAG, "onEditModeChanged " + inAnimation + "isChangedPos:" + isChangedPos);

                // 退出编辑状态
                if (!inAnimation) {
                    // Resetting mDragPos to -1 lets plain clicks reach every item again.
                    mDragPos = -1;
                    mAdapter.updateEditStatus(inAnimation, position);// 更改显示状态
                    if (isChangedPos) {//只有图标位置发生变化才保存
                        // The manager's list is rebuilt in the adapter's current order, skipping
                        // the final add placeholder. If the adapter holds only the placeholder,
                        // the list stays cleared and no listener is notified.
                        mSceneManger.clearUnIntelligentScenes();
                        final List<Object> items = mAdapter.getItems();


                        if (mAdapter.getItems() != null && mAdapter.getItems().size() > 1) {
                            for (int i = 0; i < items.size() - 1; i++) {

                                mSceneManger.addScene((ControlScene) items.get(i));
                            }
                            // Listeners are notified only after the whole new order has been
                            // added.
                            mSceneManger.onScencesChangeListenersDeal();
                        }
                    }
                }
            }
        });
        /* 编辑状态下不做摇动处理 */
        mGridView.setWobbleInEditMode(false);


        /* 长按编辑后再点击：点击的是当前编辑项则弹出改名窗口，否则停止编辑 */
        mGridView.setItemClickedAndEditedListener(new DynamicGridView.ItemClickedAndEditedListener() {

            @Override
            public void clickedItem(int position) {
                LogUtils.d(TAG, "ItemClickedAndEditedListener:" + position);
                // A second tap on the edited item opens the rename dialog; a tap on any other item
                // ends edit mode instead.
                if (position == mDragPos)
                    createNamedDialog(position);
                else
                    mGridView.stopEditMode(position);

            }

        });
        mParentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches vertically outside the grid end edit mode and are consumed; any other
                // touch returns false and is handled normally.
                boolean isParentConsume = false;
                if (mGridView != null) {
                    boolean isOutArea = checkArea(mGridView, event);
                    if (isOutArea) {
                        boolean isEdit = mGridView.isEditMode();
                        if (isEdit) {
                            mGridView.stopEditMode(-1);
                            isParentConsume = true;
                        }
                    }
                }
                return isParentConsume;
            }
        });
    }

    // 触摸点在view纵向范围之外时，返回true.
    private boolean checkArea(View child, MotionEvent ev) {
        // Only the vertical axis is checked, in raw screen coordinates. With the grid at top 200
        // and height 400, y values of 650 or 150 return true, while 300 returns false.
        float y = ev.getRawY();
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        int top = location[1];
        int bottom = top + child.getHeight();
        return y > bottom || y < top;
    }

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    private boolean isChangedPos = false;
    /**
     * -1 means no item is being edited or dragged; it is set on long press and drag and reset when
     * edit mode ends.
     */
    private int mDragPos = -1;

    /* 弹出重命名的窗口 */
    private void createNamedDialog(final int postion) {

        // The item is fetched before the null check, so position must be a valid adapter index.
        mCurScene = (ControlScene) mAdapter.getItems().get(postion);
        mCurPos = postion;
        if (mCurScene == null) {
            return;
        }

        // The dialog and its callback are built once and then reused. Later calls only clear the
        // text and show the new scene's name as the hint.
        if (mCustomDialog == null) {
            mCustomDialog = new CustomDialog(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_onekeyctrl_named_layout, null);
            mNameHint = (EditText) view.findViewById(R.id.et_name_hint);
            mCustomDialog.setContentView(view);
            mCustomDialog.setCancelable(false);
            mCustomDialog.setButtonText("取消", "确认");
            mNameHint.setHint(mCurScene.name);
            mCustomDialog.setButtonProperty(new CustomDialog.IDialogsCallBack() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog thisDialogs) {
                    switch (type) {
                        case rightButton:
                            // An empty name shows a toast and leaves the dialog open, since the
                            // dialog is not cancellable and only the buttons close it.
                            if (StringUtils.stringEmpty(mNameHint.getText().toString())) {
                                Toast.makeText(getActivity(), "命名不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // A clone is edited, so mCurScene stays unchanged if the
                                    // server rejects the rename.
                                    afterEditScene = mCurScene.clone();
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                                afterEditScene.name = mNameHint.getText().toString();

                                mSceneManger.requestUpdateScene(afterEditScene, new OnCallback<Boolean>() {
                                    @Override
                                    public void onResultCallback(int rspdata, Boolean value) {
                                        // On 200, the old object is removed and the copy is
                                        // inserted at the same index, so the scene keeps its place
                                        // in the grid. Every other code shows its own toast and
                                        // keeps the dialog open for another try.
                                        if (200 == rspdata) {
                                            mAdapter.remove(mCurScene);
                                            mAdapter.add(mCurPos, afterEditScene);
                                            mCustomDialog.cancel();
                                        } else {
                                            if (rspdata == 9999) {
                                                Toast.makeText(getActivity(),
                                                        "未找到中控设备,无法进行修改名称!", Toast.LENGTH_SHORT).show();
                                            } else if (rspdata == 604) {
                                                Toast.makeText(getActivity(),
                                                        "中控不在线,无法进行修改名称!", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getActivity(),
                                                        "改名失败", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    }
                                });
                            }
                            break;
                        case leftButton://取消
                            mCustomDialog.cancel();
                            break;
                        default:
                            break;
                    }
                }

            });

        } else {
            if (mNameHint != null) {
                mNameHint.setText("");
                mNameHint.setHint(mCurScene.name);
            }
        }
        mCustomDialog.show();
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop");
        // The current scene order is persisted each time the fragment stops.
        mSceneManger.saveScenesSort();
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.d(TAG, "onHiddenChanged:hidden:" + hidden);
        // Hiding the fragment ends any edit mode; showing it asks for all scenes again.
        if (hidden)
            stopEdit();
        else {//显示时请求一下一键场景
            requestOnekeyData();
        }
    }

    public void requestOnekeyData() {
        // The callback only logs the result; the grid is not updated from here.
        SceneManger.getInstance().requestAllScenesAndSave("requetsScene", new OnCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                LogUtils.d(TAG, "status:" + status + "data:" + data);
            }
        });
    }

    /*停止编辑状态*/
    public void stopEdit() {

        // The null check covers calls made before the view is built, and the mode check avoids
        // stopping an edit that is not running.
        if (mGridView != null && mGridView.isEditMode())
            mGridView.stopEditMode(-1);

    }


    @Override
    public void onDestroyView() {
        mSceneManger.removeScencesChangeListener(this);
        super.onDestroyView();
    }

    /**
     * 场景列表变化监听器
     */
    @Override
    public void onScencesChangeListener() {
        // Each manager change rebuilds the grid from the manager's current list plus the add
        // placeholder.
        refreshData(mSceneManger.getUnIntelligentScenes());

    }

    public void updateNetData() {
        // No request is made while the fragment is hidden; onHiddenChanged makes one when it is
        // shown again.
        if(!isHidden())
            requestOnekeyData();
    }
}
