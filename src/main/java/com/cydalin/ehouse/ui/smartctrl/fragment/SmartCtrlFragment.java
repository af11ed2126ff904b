/*
 * Shows the intelligent scenes from SceneManger in a ListView with an add footer, and manages an
 * edit mode kept by SmartCtrlListAdapter. onViewCreated finds the views first; onActivityCreated
 * then builds the adapter, attaches the footer, loads data and registers for scene changes, and
 * onDestroyView unregisters. A tap opens IntelligentCheckActivity with the scene id, unless
 * editing is on, in which case the tap ends editing. A long press starts editing only for the
 * family head. Editing also ends on touches outside the list, on hiding, and through stopEdit, all
 * by setting edit position -1, while editState hides the footer during editing.
 */
package com.cydalin.ehouse.ui.smartctrl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.common.util.LogUtils;
import com.cydalin.ehouse.ui.onekey.activity.CreateIntelligentActivity;
import com.cydalin.ehouse.ui.onekey.activity.IntelligentCheckActivity;
import com.cydalin.ehouse.ui.smartctrl.adapter.SmartCtrlListAdapter;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package 包名：com.cydalin.ehouse.ui.smartctrl.fragment
 * @ClassName 类名: SmartCtrlFragment.java
 * @Description 类描述: 智控
 */
public class SmartCtrlFragment extends BaseFragment implements SceneManger.ScencesChangeListener, SmartCtrlListAdapter.EditStateListener {

    private static final String TAG = "SmartCtrlFragment";
    private ListView mDragListView ;
    private LinearLayout mFooterView;
    private SmartCtrlListAdapter mAdapter;
    /**
     * 父视图：触摸列表以外区域时退出编辑状态
     */
    private LinearLayout mParentLayout;
    /**
     * Starts empty so the adapter has a list at creation; updateTestData later replaces this
     * reference, and the click handlers index whatever it holds then.
     */
    private List<ControlScene> mTest = new ArrayList<ControlScene>();

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new SmartCtrlListAdapter(getActivity(),mTest);
        // The footer is added before setAdapter, which older ListView versions require; addFoot
        // depends on mDragListView, which initView already set because onViewCreated runs first.
        addFoot();
        mDragListView.setAdapter(mAdapter);
        mAdapter.setEditStatusListener(this);
        updateTestData();
        // Paired with the removal in onDestroyView; from here on each scene change reloads the
        // list.
        SceneManger.getInstance().addScencesChangeListener(this);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_smartctrl, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

    }

    private void initView(View v) {
        mParentLayout = (LinearLayout) v.findViewById(R.id.ll_smartctrl_list);
        mDragListView = (ListView) v.findViewById(R.id.smartctrl_draglist);
        mDragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG,"onItemClick position:"+position+"isEdit:"+mAdapter.isEditing());
                if(mAdapter.isEditing()){
                    mAdapter.setEditPostion(-1);
                }else{
                    Intent intent = new Intent(getActivity(), IntelligentCheckActivity.class);
                    // The bounds check stops positions outside the data from throwing, for example
                    // position 3 when three scenes are loaded; the activity then opens without a
                    // scene id.
                    if(mTest!=null&&mTest.size()>0&&position<mTest.size()&&mTest.get(position)!=null){
                        intent.putExtra("sscene_id",mTest.get(position).sceneId);
                    }
                    getActivity().startActivity(intent);
                }

            }
        });
        mDragListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG,"onItemLongClick position:"+position);
                // Only the family head may edit; others get a toast, and returning true still
                // consumes the press so no normal click follows.
                if(!FamilyUtils.isCurrenUsrHeader()){
                    Toast.makeText(getActivity(),"只有家长才能进行编辑",Toast.LENGTH_SHORT).show();
                }else {
                    mAdapter.setEditPostion(position);

                }
                return true;
            }
        });
        mParentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed only when it actually ended editing, so ordinary touches
                // on the parent pass through.
                boolean isEdit = false;
                if(mDragListView!=null){
                    if(checkArea(mDragListView,event)){
                        if(mAdapter !=null && mAdapter.isEditing()){
                            mAdapter.setEditPostion(-1);
                            isEdit = true;
                        }
                    }
                }
                return isEdit;
            }
        });
    }

    private void addFoot(){
        // The footer is inflated with no parent, so match-parent width and wrap-content height are
        // set explicitly; its own click listener checks again for the family head before opening
        // CreateIntelligentActivity.
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_bottom_add_item,null);
        mFooterView.setLayoutParams(p);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG,"addFoot click:");
                if (!FamilyUtils.isCurrenUsrHeader()) {
                    Toast.makeText(getActivity(),"只有家长才能进行添加操作",Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getActivity(), CreateIntelligentActivity.class));

                }
            }
        });
        mDragListView.addFooterView(mFooterView);
    }
    private void updateTestData(){

        // mTest and the adapter get the same list reference, so the click handlers index the rows
        // the adapter shows.
        mTest = SceneManger.getInstance().getIntelligentScenes();
        LogUtils.d(TAG,"data:"+mTest);
        mAdapter.setData(mTest);


    }

    @Override
    public void onScencesChangeListener() {
        updateTestData();
    }



    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down keeps scene changes from reaching a destroyed
        // list.
        SceneManger.getInstance().removeScencesChangeListener(this);
        super.onDestroyView();

    }

    /**
     * 编辑状态监听
     * @param isEditing
     */
    @Override
    public void editState(boolean isEditing) {
        LogUtils.d(TAG,"isEditing:"+isEditing);
        if(mDragListView!=null){
            // Entering edit mode removes the add footer; leaving it re-attaches the existing
            // footer, or builds one through addFoot when none exists.
            if(isEditing&&mFooterView!=null){
                mDragListView.removeFooterView(mFooterView);
            }else{
                if(mFooterView!=null){
                    mDragListView.addFooterView(mFooterView);
                }else{
                    addFoot();
                }
            }
        }

    }

    /**
     * 显示隐藏状态监听
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.d(TAG,"onHidden:"+hidden);
        if(hidden){
            // Hiding the fragment drops any edit in progress, so the list is normal when it is
            // shown again.
            stopEdit();
        }
    }
    public void stopEdit(){
        if(mAdapter!=null&&mAdapter.isEditing()){
            mAdapter.setEditPostion(-1);
        }
    }



    /**
     * Follows the same rule as the list's item listener: while editing, a tap only ends editing;
     * otherwise it opens IntelligentCheckActivity, adding the scene id when the position indexes
     * mTest.
     */
    @Override
    public void onItemClick(int position) {
        LogUtils.d(TAG,"itemclick:"+position+"isEdit:"+mAdapter.isEditing());
        if(mAdapter.isEditing()){
            mAdapter.setEditPostion(-1);
        }else{
            Intent intent = new Intent(getActivity(), IntelligentCheckActivity.class);
            if(mTest!=null&&mTest.size()>0&&position<mTest.size()&&mTest.get(position)!=null){
                intent.putExtra("sscene_id",mTest.get(position).sceneId);
            }
            getActivity().startActivity(intent);
        }

    }


    /**
     * @methodsName checkArea 方法名：校验指定区域是否满足事件派发
     * @param obj
     * @param event
     * @return boolean
     */
    private boolean checkArea(View obj, MotionEvent event){
        boolean flag = false;
        float moveY = event.getRawY();
        int[] locate = new int[2];
        // 获取在整个屏幕内的绝对坐标
        obj.getLocationOnScreen(locate);
        // Only raw screen Y is compared with the list's on-screen span. With top 200 and height
        // 800, bottom is 1000, so a touch at 1100 or 150 returns true and one at 600 returns
        // false.
        int top = locate[1];
        int bottom = locate[1] + obj.getHeight();
       if(moveY>bottom||moveY<top){
           flag = true;
       }
        return flag;
    }

    @Override
    public void isNetWorking(boolean isNetWorking) {
        // The list and footer are disabled while isNetWorking is true and enabled again when it is
        // false; nothing happens before the list view exists.
        if(mDragListView!=null){
            if(isNetWorking){
                mDragListView.setEnabled(false);
                if(mFooterView!=null){
                    mFooterView.setEnabled(false);
                }
            }else{
                mDragListView.setEnabled(true);
                if(mFooterView!=null){
                    mFooterView.setEnabled(true);
                }
            }
        }
    }

}
