/*
 * Shows a feedback conversation as a pull-to-refresh list of replies, with a text input and
 * attach, photo and send buttons whose listener classes each receive this activity. Its public
 * methods replace, prepend, append or redraw the replies. Each of them hands the same replyList to
 * the adapter, so the field and the adapter data stay one list. All of them except a top-targeted
 * prepend scroll to the last reply. Results from request code 1 go to the presenter.
 */
package com.cydalin.ehouse.ui.entrance.activity;

import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.entrance.adapter.FeedbackReplyAdapter;
import com.cydalin.ehouse.ui.entrance.presenter.FeedbackPresenter;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity {
    private List<FeedbackReplyInfo> replyList;
    private FeedbackReplyAdapter adapter;
    PullToRefreshListView refreshListView;
    FeedbackPresenter presenter;
    private CustomTitlebar titlebar;
    private ImageView attachButton;
    private ImageView photoButton;
    private TextView sendButton;
    EditText feedbackInput;
    private ListView listView;

    /**
     * Mutates the current list in place and then runs it through setReplyList, so the new reply is
     * shown and scrolled to.
     */
    public void addReply(FeedbackReplyInfo info) {
        replyList.add(info);
        setReplyList(replyList);
    }

    /**
     * Keeps the caller's list by reference, so later addReply, prependReplies or appendReplies
     * calls also change that caller's list. The selection adds the header count because ListView
     * positions count headers: with 1 header and 5 replies, position 1+5-1=5 is the last reply.
     */
    public void setReplyList(List<FeedbackReplyInfo> replies) {
        this.replyList = replies;
        adapter.setData(this.replyList);
        listView.setSelection(listView.getHeaderViewsCount() + adapter.getCount() - 1);
    }

    /**
     * Older replies go in front, in the order given. The bottom flag picks the scroll target: the
     * last reply, or the top.
     */
    public void prependReplies(List<FeedbackReplyInfo> replies, boolean bottom) {
        replyList.addAll(0, replies);
        adapter.setData(replyList);
        if (bottom) {
            listView.setSelection(listView.getHeaderViewsCount() + adapter.getCount() - 1);
        } else {
            // Position 0 counts headers, so this targets the very first row, not the first reply
            // after the headers.
            listView.setSelection(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only request code 1 is acted on, whatever resultCode is; a null Intent is ignored so the
        // presenter never receives one.
        switch (requestCode) {
            case 1:
                if (data == null)
                    return;
                presenter.handleActivityResult(data);
                break;
            default:
        }
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.feedback_titlebar);
        titlebar.showBackOnly("意见反馈");
        titlebar.setButtonOnClickCallback(new TitlebarButtonCallback(this));

        attachButton = (ImageView) findViewById(R.id.feedback_attach);
        attachButton.setOnClickListener(new AttachClickListener(this));

        photoButton = (ImageView) findViewById(R.id.feedback_camera);
        photoButton.setOnClickListener(new PhotoClickListener(this));

        sendButton = (TextView) findViewById(R.id.feedback_send);
        sendButton.setOnClickListener(new SendClickListener(this));

        feedbackInput = (EditText) findViewById(R.id.feedback_input);

        refreshListView = (PullToRefreshListView) findViewById(R.id.feedback_refresh_listview);
        refreshListView.setOnRefreshListener(new ReplyRefreshListener(this));
        listView = refreshListView.getRefreshableView();

        // BOTH enables pulling at the top and at the bottom, matching the separate head and foot
        // labels set below.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        feedbackInput.setOnClickListener(new InputClickListener(this));

        initRefreshLabels();

        // The adapter receives whatever presenter holds at this point, and presenter is assigned
        // only in initView.
        replyList = new ArrayList<FeedbackReplyInfo>();
        adapter = new FeedbackReplyAdapter(this, replyList, presenter);
        listView.setAdapter(adapter);
    }

    private void setTranscriptMode(boolean bottom) {
        if (bottom) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    private void initRefreshLabels() {
        // The timestamp is computed once here, so both last-updated labels show the setup time and
        // not the time of each refresh.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // The flag pair (true, false) selects the top loading layout, which loads history; (false,
        // true) below selects the bottom layout, which loads the latest messages.
        ILoadingLayout loadingLayoutHead = refreshListView.getLoadingLayoutProxy(true, false);
        loadingLayoutHead.setPullLabel("刷新显示历史消息");
        loadingLayoutHead.setRefreshingLabel("正在加载...");
        loadingLayoutHead.setReleaseLabel("刷新显示历史消息");
        loadingLayoutHead.setLastUpdatedLabel(label);
        ILoadingLayout loadingLayoutFoot = refreshListView.getLoadingLayoutProxy(false, true);
        loadingLayoutFoot.setPullLabel("刷新显示最新消息");
        loadingLayoutFoot.setRefreshingLabel("正在加载...");
        loadingLayoutFoot.setReleaseLabel("刷新显示最新消息");
        loadingLayoutFoot.setLastUpdatedLabel(label);
    }

    /**
     * Adds the replies at the end in the given order, then scrolls to the new last row using the
     * same header-adjusted position as setReplyList.
     */
    public void appendReplies(List<FeedbackReplyInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            replyList.add(list.get(i));
        }
        adapter.setData(replyList);
        listView.setSelection(listView.getHeaderViewsCount() + adapter.getCount() - 1);
    }

    @Override
    public void initView() {
        presenter = new FeedbackPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    public void finishRefresh() {
        // The null check lets this be called before initData has bound the list view.
        if (refreshListView != null)
            refreshListView.onRefreshComplete();
    }

    /**
     * Redraws without calling setData, which suits replies changed in place inside the current
     * list.
     */
    public void refreshReplies() {
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getHeaderViewsCount() + adapter.getCount() - 1);
    }
}
