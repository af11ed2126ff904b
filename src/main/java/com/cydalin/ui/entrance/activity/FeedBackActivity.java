/*
 * Feedback conversation screen. initViews wires the back, camera, album and send buttons and a
 * pull-to-refresh reply list, and setUp creates a FeedbackPresenter that receives those actions.
 * The public update methods change the shared replies list, tell the adapter, and most then jump
 * to the last row; finishRefresh ends a pending pull. Every listener is a static nested class
 * holding the activity. Transcript mode turns on when the input is tapped or the list is pulled
 * up, and off on pull-down, so the list follows new rows only in the first two cases.
 */
package com.cydalin.ui.entrance.activity;

import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import app.base.BasePresenter;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ehouse.ui.entrance.adapter.FeedbackAdapter;
import com.cydalin.ui.entrance.presenter.FeedbackPresenter;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseSpotmauActivity {
    private CustomTitlebar titlebar;
    private ImageView cameraButton;
    private ImageView albumButton;
    private TextView sendButton;
    EditText inputText;
    PullToRefreshListView refreshList;
    private ListView listView;
    /**
     * Backing list shared with the adapter; setReplies swaps in the caller's list without copying,
     * so later adds go into that list.
     */
    private List<FeedbackReplyInfo> replies;
    private FeedbackAdapter adapter;
    FeedbackPresenter presenter;

    @Override
    public int getLayoutId() {
        return 2130903090;
    }

    @Override
    public void initViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setTitle(ResourceUtils.getString(2131100227));
        titlebar.setButtonOnClickCallback(new BackCallback(this));

        cameraButton = (ImageView) findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(new CameraClickListener(this));

        albumButton = (ImageView) findViewById(R.id.btn_album);
        albumButton.setOnClickListener(new AlbumClickListener(this));

        sendButton = (TextView) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new SendClickListener(this));

        inputText = (EditText) findViewById(R.id.et_text_input);

        refreshList = (PullToRefreshListView) findViewById(R.id.msg_list);
        refreshList.setOnRefreshListener(new ReplyRefreshListener(this));

        listView = refreshList.getRefreshableView();
        // BOTH lets pull-down and pull-up each start a refresh, handled by ReplyRefreshListener.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);

        inputText.setOnClickListener(new InputClickListener(this));

        initRefreshLabels();

        replies = new ArrayList<>();
        adapter = new FeedbackAdapter(this, replies);
        listView.setAdapter(adapter);
    }

    /**
     * ALWAYS_SCROLL makes the list jump to its end on every data change; NORMAL scrolls only if
     * the last row was already in view.
     */
    final void setTranscriptEnabled(boolean enabled) {
        if (enabled) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    private void initRefreshLabels() {
        // Header and footer both show this timestamp, taken once when the views are set up and not
        // updated by later refreshes here.
        String label2 = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // The (true, false) proxy holds the pull-down header labels and (false, true) the pull-up
        // footer labels; both use the same refreshing text.
        ILoadingLayout startLabels = refreshList.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(ResourceUtils.getString(2131100224));
        startLabels.setRefreshingLabel(ResourceUtils.getString(2131100225));
        startLabels.setReleaseLabel(ResourceUtils.getString(2131100224));
        startLabels.setLastUpdatedLabel(label2);

        ILoadingLayout endLabels = refreshList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(ResourceUtils.getString(2131100226));
        endLabels.setRefreshingLabel(ResourceUtils.getString(2131100225));
        endLabels.setReleaseLabel(ResourceUtils.getString(2131100226));
        endLabels.setLastUpdatedLabel(label2);
    }

    public void addReply(FeedbackReplyInfo info) {
        // setReplies receives the same list, so it only notifies the adapter and scrolls to the
        // last row.
        replies.add(info);
        setReplies(replies);
    }

    public void appendReplies(List<FeedbackReplyInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            replies.add(list.get(i));
        }
        adapter.notifyData(replies);
        // Position headers + count - 1 is the last row, e.g. one header and 5 replies selects
        // position 5.
        listView.setSelection(listView.getHeaderViewsCount() + adapter.getCount() - 1);
    }

    public void prependReplies(List<FeedbackReplyInfo> list, boolean autoScrollToBottom) {
        // New rows go in at index 0 in their given order; without auto-scroll the list shows the
        // top, where those rows now are.
        replies.addAll(0, list);
        adapter.notifyData(replies);
        if (autoScrollToBottom) listView.setSelection(listView.getHeaderViewsCount() + adapter.getCount() - 1);
        else listView.setSelection(0);
    }

    public void setReplies(List<FeedbackReplyInfo> list) {
        replies = list;
        adapter.notifyData(replies);
        listView.setSelection(listView.getHeaderViewsCount() + adapter.getCount() - 1);
    }

    @Override
    public void setUp() {
        presenter = new FeedbackPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    public void finishRefresh() {
        if (refreshList != null) {
            refreshList.onRefreshComplete();
        }
    }

    public void refreshAdapter() {
        // The list is not passed to the adapter again, so this suits changes to entries the
        // adapter already holds.
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getHeaderViewsCount() + adapter.getCount() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with non-null data reaches the presenter; other results are dropped
        // here.
        if (requestCode == 1 && data != null) {
            presenter.handleActivityResult(data);
        }
    }

    /**
     * The nested listeners read the presenter and views only when an event arrives, not when they
     * are created.
     */
    static class BackCallback implements CustomTitlebar.ButtonOnClickCallback {
       final FeedBackActivity activity;

       BackCallback(FeedBackActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onButtonBackClick() {
          this.activity.finish();
       }
    }

    static class CameraClickListener implements View.OnClickListener {
       final FeedBackActivity activity;

       CameraClickListener(FeedBackActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onClick(View view) {
          this.activity.presenter.onCameraClick();
       }
    }

    static class AlbumClickListener implements View.OnClickListener {
       final FeedBackActivity activity;

       AlbumClickListener(FeedBackActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onClick(View view) {
          this.activity.presenter.onAlbumClick();
       }
    }

    static class SendClickListener implements View.OnClickListener {
       final FeedBackActivity activity;

       SendClickListener(FeedBackActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onClick(View view) {
          // Whatever text is in the box, empty included, goes to the presenter, and the box is
          // then cleared.
          this.activity.presenter.sendText(this.activity.inputText.getText().toString());
          this.activity.inputText.setText("");
       }
    }

    static class ReplyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
       final FeedBackActivity activity;

       ReplyRefreshListener(FeedBackActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
          Logger.log("feedback", "onPullDownToRefresh...");
          // Without a presenter the refresh is ended at once so the list does not stay refreshing;
          // pull-down turns transcript mode off so the list keeps its place while rows load.
          if(this.activity.presenter != null) {
             this.activity.setTranscriptEnabled(false);
             this.activity.presenter.onPullDownRefresh();
          } else {
             this.activity.refreshList.onRefreshComplete();
          }

       }

       @Override
       public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
          Logger.log("feedback", "onPullUpToRefresh...");
          if(this.activity.presenter != null) {
             // Pull-up turns transcript mode on so the list follows rows added at the end.
             this.activity.setTranscriptEnabled(true);
             this.activity.presenter.onPullUpRefresh();
          } else {
             this.activity.refreshList.onRefreshComplete();
          }

       }
    }

    static class InputClickListener implements View.OnClickListener {
       final FeedBackActivity activity;

       InputClickListener(FeedBackActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onClick(View view) {
          // Typing starts at the newest reply: the list keeps to the bottom while the keyboard opens.
          this.activity.setTranscriptEnabled(true);
       }
    }
}
