/*
 * A dialog fragment that shows a grid of share targets and launches the chosen one. newInstance
 * stores the share params and an optional list of target indexes in the arguments. onCreate sets a
 * translucent no-title style, onCreateView inflates the layout, and onViewCreated wires the views
 * and then fills the grid from those arguments. A tap checks that the matching client is
 * installed, then starts a share launcher or an SMS intent and notifies the close listener.
 */
package com.cydalin.ui.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import androidx.fragment.app.DialogFragment;

import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.third.share.bean.ShareParams;
import com.cydalin.spotmau.thirdparty.share.ShareManagerFactory;
import com.cydalin.spotmau.share.ShareLauncher;
import com.cydalin.ui.helper.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareListFragment extends DialogFragment {

    private GridView gridView;
    private RelativeLayout shareLayout;
    private ShareParams shareParams;
    private ArrayList<Integer> shareList;
    /**
     * Notified only after a share is launched or an SMS intent is started, not when the dialog is
     * dismissed by a tap on the background.
     */
    ShareCloseListener closeListener;

    /**
     * Column positions within each SHARE_OPTIONS row.
     */
    private static final int ICON_INDEX = 0;
    private static final int NAME_INDEX = 1;
    private static final int TYPE_INDEX = 2;


    // 分享平台：图标、名称、类型（0 微信，1 朋友圈，2 QQ，3 QQ空间，4 微博，5 短信）
    private static final int[][] SHARE_OPTIONS = new int[][] {
            {R.drawable.btn_share_icon_wechat, R.string.share_list_wechat, 0},
            {R.drawable.btn_share_icon_moment, R.string.share_list_moment, 1},
            {R.drawable.btn_share_icon_qq, R.string.share_list_qq, 2},
            {R.drawable.btn_share_icon_qzone, R.string.share_list_qzone, 3},
            {R.drawable.btn_share_icon_weibo, R.string.share_list_sina_weibo, 4},
            {R.drawable.btn_share_icon_mms, R.string.share_list_mms, 5},
    };

    /**
     * The params travel in the arguments bundle, which the fragment manager restores when it
     * recreates the fragment.
     */
    public static ShareListFragment newInstance(Context context, ShareParams shareData, ArrayList<Integer> shareList) {
        ShareListFragment fragment = new ShareListFragment();
        Bundle args = new Bundle();
        args.putParcelable("share_data", shareData);
        // Each entry must be a row index from 0 to 5 into SHARE_OPTIONS; any other value throws
        // when the grid is filled.
        args.putIntegerArrayList("share_list", shareList);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        gridView = view.findViewById(R.id.share_list_gridview);
        shareLayout = view.findViewById(R.id.share_layout);

        // A tap on the outer layout closes the dialog without sharing and without calling the
        // close listener.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFragment();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_share_list, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (ShareUtils.isShareNotSupported()) {
            ToastUtil.showShort(getActivity(), R.string.share_not_support);
            dismissFragment();

            return;
        }

        // initViews must run first, because populateGrid uses the gridView assigned there.
        initViews(view);

        populateGrid();
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // 设置为无标题的透明样式
        setStyle(0, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * 填充分享选项网格
     */
    private void populateGrid() {
        // The values are read only when getArguments() is non-null. Otherwise shareList stays null and every
        // option is listed.
        if(getArguments() != null){
            shareParams = getArguments().getParcelable("share_data");
            shareList = getArguments().getIntegerArrayList("share_list");
        }

        // 将分享列表映射到网格数据
        final ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        if (null != shareList) {
            // Because the third column of each row equals the row's index, the type stored for a
            // listed item always equals that list entry.
            for (int item : shareList) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("item_icon", SHARE_OPTIONS[item][ICON_INDEX]);
                map.put("item_text", getString(SHARE_OPTIONS[item][NAME_INDEX]));
                map.put("item_type", SHARE_OPTIONS[item][TYPE_INDEX]);
                items.add(map);
            }
        } else {
            for (int[] option : SHARE_OPTIONS) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("item_icon", option[ICON_INDEX]);
                map.put("item_text", getString(option[NAME_INDEX]));
                map.put("item_type", option[TYPE_INDEX]);
                items.add(map);
            }
        }

        // Only the icon and the text are bound to views; item_type stays in the map for the click
        // handler.
        SimpleAdapter adapter = new SimpleAdapter(getActivity()
                , items
                , R.layout.adapter_share_list_item
                , new String[] {"item_icon", "item_text"}
                , new int[] {R.id.iv_item_image, R.id.iv_item_text});

        // 少于4项时列数与项数相同，否则以4列显示
        if (items.size() < 4) {
            // For example, two items give two columns, and seven items give four columns over two
            // rows.
            gridView.setNumColumns(items.size());
        } else {
            gridView.setNumColumns(4);
        }

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type is looked up by the clicked position in the same items list that backs
                // the adapter, so positions and types stay aligned.
                int type = (int) items.get(position).get("item_type");

                // 检测对应的客户端是否已安装
                if (2 == type || 3 == type) {
                    if (!ShareUtils.isQqInstalled(getActivity())) {
                        ToastUtil.showLong(getActivity(), R.string.share_qq_client);
                        return;
                    }
                }

                if (0 == type || 1 == type) {
                    if (!ShareUtils.isWeChatInstalled(getActivity())) {
                        ToastUtil.showLong(getActivity(), R.string.share_wechat_client);
                        return;
                    }
                }

                if (4 == type) {
                    if (!ShareUtils.isWeiboInstalled(getActivity())) {
                        ToastUtil.showLong(getActivity(), R.string.share_weibo_client);
                        return;
                    }
                }

                ShareLauncher shareManager = null;

                // Type 5 returns directly after sendSms, which calls the close listener itself.
                switch (type) {
                    case 0:
                        shareManager = ShareManagerFactory.createWeChatShareManager(getActivity());
                        break;
                    case 1:
                        shareManager = ShareManagerFactory.createWeChatMomentsShareManager(getActivity());
                        break;
                    case 2:
                        shareManager = ShareManagerFactory.createQQShareManager(getActivity());
                        break;
                    case 3:
                        shareManager = ShareManagerFactory.createQZoneShareManager(getActivity());
                        break;
                    case 4:
                        shareManager = ShareManagerFactory.createWeiboShareManager(getActivity());
                        break;
                    case 5:
                        sendSms(shareParams.getSummary());
                        return;
                }

                // The close listener runs right after launchShare is called, without waiting for a
                // share result.
                if (null != shareManager) {
                    shareManager.launchShare(getActivity(), shareParams);
                    if (null != closeListener) {
                        closeListener.onClose();
                    }
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setCloseListener(ShareCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    private void dismissFragment() {
        dismiss();
    }

    private void sendSms(String smsBody) {
        // An empty summary does nothing: no intent is started and the listener is not called.
        if (!TextUtils.isEmpty(smsBody)) {
            Uri uri = Uri.parse("smsto:");
            // The "smsto:" URI carries no recipient, so only the message text is prefilled,
            // through the sms_body extra.
            Intent it = new Intent(new Intent(Intent.ACTION_SENDTO, uri));
            it.putExtra(("sms_body"), smsBody);
            startActivity(it);
            if (null != closeListener) {
                closeListener.onClose();
            }
        }
    }

    public interface ShareCloseListener {
        void onClose();
    }
}
