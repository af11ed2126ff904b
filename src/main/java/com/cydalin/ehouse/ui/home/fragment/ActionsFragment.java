/*
 * Shows the current home's device log as a list, or a "no log" text in its place when the log
 * comes back empty. The layout is inflated in onCreateView, the list and text views are looked up
 * in onViewCreated, and the adapter and row-click handling are attached in onActivityCreated, so
 * both views exist before the adapter is set. Each onStart asks the family manager for the log of
 * the current home id and pushes the result into the adapter. A tapped row handles the click
 * itself when it is an ActionListItem.
 */
package com.cydalin.ehouse.ui.home.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.DateTimeUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.ehouse.ui.entrance.activity.MainActivity;
import com.cydalin.ehouse.ui.home.adapter.ActionListAdapter;
import com.cydalin.ehouse.ui.home.adapter.ActionListItem;
import com.cydalin.spotmau.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 首页Tab Fragment
 */
public class ActionsFragment extends Fragment {

    private MainActivity mActivity;
    private ListView mListView;
    private TextView mNologView;
    /**
     * Created once per fragment instance and reused when the view is recreated, so the new
     * ListView gets the same adapter back.
     */
    private ActionListAdapter mListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_actions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        // Keeps the existing adapter across view recreation instead of building an empty one each
        // time.
        if (mListAdapter == null) {
            mListAdapter = new ActionListAdapter(getActivity(), null);
        }
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that are not ActionListItem views ignore clicks.
                if (view != null && view instanceof ActionListItem) {
                    ActionListItem item = (ActionListItem) view;
                    if (item != null) {
                        item.onItemClick();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so log entries added while the fragment was hidden appear when
        // it comes back.
        initData();
    }

    public void initData() {
        LogUtils.d("ActionsFragment", "initData");
        int familyId = FamilyUtils.getCurrentHomeId();
        FamilyFactory.getFamilyManager().getDeviceLog("family_log",

                familyId, null, null, 50, -1, null, -1, null, new OnCallback<List<FamilyDevLog>>() {
                    @Override
                    public void onResultCallback(int code, List<FamilyDevLog> data) {
                        // The result code is not checked: a null or empty list shows the no-log
                        // text, and any non-empty list replaces the adapter's data and shows the
                        // list.
                        if (data != null && !data.isEmpty()) {
                            mListAdapter.setActionList(data);
                            mNologView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        } else {
                            mNologView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    }
                });
    }


    private String formatTime(String ct) {
        long time = parseCtTime(ct);
        // Pattern gives month/day and 24-hour time, e.g. 03/07 14:05:09, in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
        return dateFormat.format(new Date(time));
    }

    /**
     * Returns -1 for a null or empty string and for a string that fails to parse; the parse
     * exception is printed and not rethrown.
     */
    private long parseCtTime(String ctISO8601) {
        long ctTime = -1;
        if (!TextUtils.isEmpty(ctISO8601)) {
            try {
                ctTime = DateTimeUtils.parseDate(ctISO8601).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ctTime;
    }

    private void initView(View v) {
        mListView = (ListView) v.findViewById(R.id.lv_activites);
        mNologView = (TextView) v.findViewById(R.id.no_log_view);
    }
}
