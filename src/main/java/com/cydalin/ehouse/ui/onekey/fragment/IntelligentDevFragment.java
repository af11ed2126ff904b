/*
 * Shows the device entries of one ControlScene in a list, in one of two modes fixed before the
 * view exists. onViewCreated runs initView, which builds the adapter from the scene in cs. onStart
 * then pushes that scene into the adapter through refushItem. If setOnClickListener was called
 * before the view was created, the adapter gets mode 1, a footer row opens OneKeyAddDevActivity,
 * and taps and long presses on rows hand the row's devId to the listener. Otherwise the adapter
 * gets mode 2 and rows have no handlers.
 */
package com.cydalin.ehouse.ui.onekey.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydalin.base.BaseActivity;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.ehouse.ui.onekey.activity.OneKeyAddDevActivity;
import com.cydalin.ehouse.ui.onekey.adapter.IntelligentDevListAdapter;
import com.cydalin.spotmau.R;

/**
 * 一键控制设备列表
 */
public class IntelligentDevFragment  extends Fragment {
    private ListView mListView;
    private IntelligentDevListAdapter idla;
    private ControlScene cs=null;
    private IntelligentDevListener odl;
    /**
     * Read only in initView, so it must be set before the view is created to have any effect.
     */
    private boolean clickable=false;
    LinearLayout footView;
    public IntelligentDevFragment(){}
    public IntelligentDevFragment(ControlScene cs){
        this.cs=cs;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View v = inflater.inflate(
                R.layout.fragment_intelligent_dev, container, false);
        return v;
    }

    /**
     * Has full effect only before onViewCreated; a later call stores the listener but adds no
     * footer or row handlers.
     */
    public void setOnClickListener(IntelligentDevListener odl) {
        this.clickable=true;
        this.odl=odl;
    }

    public interface IntelligentDevListener {
        void onClickListener(String devId);
        boolean onLongClickListener(String devId);
    }

    @Override
    public void onStart() {
        super.onStart();
        refushItem(cs);
    }

    /**
     * idla is created only in initView, so this needs the view to exist; onStart calls it with the
     * stored scene each time the fragment starts.
     */
    public void refushItem(ControlScene cs){
        this.cs=cs;
        idla.changeData(cs);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view,cs);
    }
    /**
     * Called before setAdapter, since older ListView versions throw when a footer is added after
     * the adapter is set.
     */
    private void addFoot(){
        AbsListView.LayoutParams p=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
        footView=(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_intelligentbottom_add_item,null);
        footView.setLayoutParams(p);

        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),OneKeyAddDevActivity.class));
            }
        });
        mListView.addFooterView(footView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View v , ControlScene cs) {
        mListView = (ListView) v.findViewById(R.id.lv_intelligent_list);
        if(clickable){
            addFoot();
            idla = new IntelligentDevListAdapter((BaseActivity)getActivity(),cs,1);
        }else{
            idla = new IntelligentDevListAdapter((BaseActivity)getActivity(),cs,2);
        }
        mListView.setAdapter(idla);
        // The clickable mode, the only one with a footer, turns this back off below.
        mListView.setFooterDividersEnabled(true);
        if(clickable){
            mListView.setFooterDividersEnabled(false);
            mListView.setClickable(true);
            mListView.setLongClickable(true);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(view!=null&&odl!=null){
                        // No header views are added, so row positions equal adapter indexes; each
                        // item is an InstructionWrapper that carries the devId.
                        ControlScene.InstructionWrapper iw=(ControlScene.InstructionWrapper)idla.getItem(position);
                        odl.onClickListener(iw.devId);
                    }
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stays false when there is no listener, so the ListView treats the long press
                    // as not handled.
                    boolean isLong=false;
                    if(view!=null&&odl!=null){
                        ControlScene.InstructionWrapper iw=(ControlScene.InstructionWrapper)idla.getItem(position);
                        isLong=odl.onLongClickListener(iw.devId);
                    }
                    return isLong;
                }
            });
        }
    }
}
