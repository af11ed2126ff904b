/*
 * Lists the devices of one ControlScene through OneKeyCheckDevListAdapter. The adapter is built in
 * initView from the scene in cs once the view exists, and refushItem gives it that scene again on
 * every onStart. If setOnClickListener was called before the view was created, a footer button
 * opening OneKeyAddDevActivity is added, and taps and long presses on rows pass the row's Device
 * id to the listener; otherwise the list only displays.
 */
package com.cydalin.ehouse.ui.onekey.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydalin.base.BaseActivity;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.ui.onekey.activity.OneKeyAddDevActivity;
import com.cydalin.ehouse.ui.onekey.adapter.OneKeyCheckDevListAdapter;
import com.cydalin.spotmau.R;

/**
 * 一键控制设备列表
 */
public class OneKeyDevFragment  extends Fragment {
    private ListView mListView;
    private OneKeyCheckDevListAdapter okcdla;
    private ControlScene cs=null;
    private OneKeyDevListener odl;
    /**
     * Checked only in initView, so setOnClickListener must come before the view is created.
     */
    private boolean clickable=false;
    View footView;
    public OneKeyDevFragment(){}
    public OneKeyDevFragment(ControlScene cs){
        this.cs=cs;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View v = inflater.inflate(
                R.layout.fragment_onekey_dev, container, false);
        return v;
    }

    public void setOnClickListener(OneKeyDevListener odl) {
        this.clickable=true;
        this.odl=odl;
    }

    public interface OneKeyDevListener {
        void onClickListener(String devId);
        boolean onLongClickListener(String devId);
    }

    @Override
    public void onStart() {
        super.onStart();
        refushItem(cs);
    }

    /**
     * okcdla is created in initView, so this works only once the view exists.
     */
    public void refushItem(ControlScene cs){
        this.cs=cs;
        okcdla.changeData(cs);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view,cs);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View v , ControlScene cs) {
        mListView = (ListView) v.findViewById(R.id.lv_onekey_list);

        if(clickable){
            // Inflated without a parent, so the layout params on the XML root are dropped and the
            // ListView applies its own defaults to the footer.
            footView = getActivity().getLayoutInflater().inflate(R.layout.view_onekey_add_dev_button, null);
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentDevSelect = new Intent(getActivity(), OneKeyAddDevActivity.class);
                    startActivity(intentDevSelect);
                }
            });
            // Added before setAdapter, as older ListView versions throw if a footer is added after
            // the adapter is set.
            mListView.addFooterView(footView);
        }
        okcdla = new OneKeyCheckDevListAdapter((BaseActivity)getActivity(),cs);
        mListView.setAdapter(okcdla);
        // Footer dividers stay on in both modes.
        mListView.setFooterDividersEnabled(true);
        if(clickable){
            mListView.setClickable(true);
            mListView.setLongClickable(true);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(view!=null&&odl!=null){
                        // No header is added, so row positions equal adapter indexes; each item is
                        // a Device whose id goes to the listener.
                        Device dev=(Device)okcdla.getItem(position);
                        odl.onClickListener(dev.id);
                    }
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returned unchanged when there is no listener, so the long press counts as
                    // unhandled.
                    boolean isLong=false;
                    if(view!=null&&odl!=null){
                        Device dev=(Device)okcdla.getItem(position);
                        isLong=odl.onLongClickListener(dev.id);
                    }
                    return isLong;
                }
            });
        }
    }
}
