/*
 * Searches one device's unlock records by user name or numeric lock user id and shows them in a
 * pull-to-refresh expandable list grouped by day. KeywordWatcher updates the suggestion rows as
 * the user types. Tapping a row or the keyboard search action calls requestRecords, which sends a
 * getUnlockRecord request through DeviceApi. Its RecordsCallback passes the result to showRecords
 * and then buildGroups. Pulling up repeats the last search type from the time of the last record
 * and appends the results. Pulling down only ends the gesture.
 */
package com.cydalin.ui.device.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import app.base.BasePresenter;
import com.cydalin.business.device.DeviceApi;
import com.cydalin.business.device.bean.DoorlockRecord;
import com.cydalin.business.device.bean.DoorlockRecordReq;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.bean.DoorlockRecordList;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchDoorlockRecordActivity extends BaseSpotmauActivity
        implements RecordView, View.OnClickListener
{
    /**
     * Search text of the latest request. It goes to the adapter only for name searches.
     */
    String keyword;
    EditText searchInput;
    /**
     * Type of the latest search. A pull-up reuses it, and buildGroups reads it to decide whether
     * to pass keyword.
     */
    boolean searchByName;
    LoadingDialog loadingHelper;
    private DoorlockRecordAdapter adapter;
    private ExpandableListView listView;
    private LinearLayout emptyView;
    private LinearLayout nameSearchLayout;
    private LinearLayout idSearchLayout;
    private ImageView idIcon;
    private LinearLayout searchTipLayout;
    private TextView keywordText;
    private TextView numberText;
    private ImageView clearButton;
    private TextView backButton;
    private PullToRefreshExpandableListView refreshList;
    /**
     * Comes from the launch intent's device_id extra and is sent with every request; it stays null
     * if the extra is absent.
     */
    private String deviceId;
    /**
     * Records in the order the server returned them. A new search replaces them, and a pull-up
     * appends to the end, whose ctime is the next time_point.
     */
    private List<DoorlockRecord> records = new ArrayList();

    /**
     * Runs on every text change. Both the result list and the empty view stay hidden until a
     * search runs, and the id option shows only for all-digit text that fits an int.
     */
    private void updateSearchViews(Editable editable)
    {
        this.emptyView.setVisibility(View.GONE);
        this.refreshList.setVisibility(View.GONE);
        if ((editable != null) && (editable.length() > 0))
        {
            this.clearButton.setVisibility(View.VISIBLE);
            this.searchTipLayout.setVisibility(View.VISIBLE);
            this.keywordText.setText(editable.toString());
            // For "12345" the id row appears. For "99999999999" the text is all digits but exceeds
            // the int range, so the row stays hidden and an id search can't start from it.
            if (isNumeric(editable.toString()) && fitsInt(editable.toString()))
            {
                this.idSearchLayout.setVisibility(View.VISIBLE);
                this.idIcon.setVisibility(View.VISIBLE);
                this.numberText.setText(editable.toString());
            }
            else
            {
                this.idSearchLayout.setVisibility(View.GONE);
                this.idIcon.setVisibility(View.GONE);
            }
        }
        else
        {
            this.clearButton.setVisibility(View.GONE);
            this.searchTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Integer.parseInt accepts values up to 2147483647 and a leading sign, so the isNumeric check
     * before it is what excludes text such as "-5".
     */
    private boolean fitsInt(String text)
    {
        try
        {
            Integer.parseInt(text);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * With append false, the result replaces the list, so a null or empty result for a new search
     * shows the empty view. With append true, a null or empty page leaves the held records and the
     * list visible. Any non-empty outcome is regrouped from the start.
     */
    private void showRecords(List<DoorlockRecord> list, boolean append)
    {
        if (!(append))
        {
            this.records.clear();
        }
        if ((list != null) && (!(list.isEmpty())))
        {
            if (this.records == null)
            {
                this.records = new ArrayList();
                this.records.addAll(list);
            }
            else
            {
                if (!(append))
                {
                    this.records.clear();
                }
                this.records.addAll(list);
            }
        }
        if (this.records.isEmpty())
        {
            this.emptyView.setVisibility(View.VISIBLE);
            this.refreshList.setVisibility(View.GONE);
        }
        else
        {
            this.emptyView.setVisibility(View.GONE);
            this.refreshList.setVisibility(View.VISIBLE);
            buildGroups();
        }
    }

    /**
     * Reads the current input as the keyword, so an id search needs text that parses as an int, or
     * Integer.parseInt throws. Both the row taps and pull-ups rely on this method to reread the
     * text.
     */
    private void requestRecords(boolean byName, boolean isPullUp)
    {
        this.searchByName = byName;

        hideKeyboard();
        // Without a network, it only shows an error and ends any pull gesture; keyword and the
        // shown records stay as they were.
        if (!(NetworkUtils.isNetworkAvailable(this)))
        {
            this.loadingHelper.showError(ResourceUtils.getString(2131100614));
            completeRefresh();
        }
        else
        {
            this.loadingHelper.showLoading(ResourceUtils.getString(2131099999));
            this.searchTipLayout.setVisibility(View.GONE);
            this.keyword = this.searchInput.getText().toString();
            DoorlockRecordReq request = new DoorlockRecordReq();
            request.device_id = this.deviceId;
            request.user_token = UserSettings.getUserToken();
            if (byName)
            {
                request.username = this.keyword;
                this.searchByName = true;
            }
            else
            {
                // The id row that leads here is shown only when the text passes isNumeric and
                // fitsInt.
                request.lock_user_id = Integer.parseInt(this.keyword);
                this.searchByName = false;
            }
            if (isPullUp)
            {
                // A pull-up sends the ctime of the last held record, or null when none is held,
                // and the callback then appends instead of replacing.
                request.time_point = getLastRecordTime();
            }
            request.compare = "new";
            Logger.log("SearchDoorlockRecordActivity", "issearchname:" + this.searchByName + "isUp:" + isPullUp);
            // The callback carries isPullUp so that showRecords knows whether to append or
            // replace.
            DeviceApi.getInstance().request("getUnlockRecord", request, new RecordsCallback(this, isPullUp));
        }
    }

    /**
     * A null groupTime or one shorter than 10 characters never matches. A record with a null or
     * empty time never matches and starts its own group.
     */
    private boolean isSameDate(String groupTime, String recordTime)
    {
        // The group's first ten characters must prefix the record's time, so the ten leading
        // characters of a time decide its day group.
        return ((groupTime != null) && (groupTime.length() >= 10) && (recordTime != null) && (!(recordTime.isEmpty())) && (recordTime.startsWith(groupTime.substring(0, 10))));
    }

    /**
     * Must run before any text change, because updateSearchViews uses refreshList. Mode.BOTH
     * enables pull-down and pull-up. The adapter gets this activity as its RecordView, so its
     * arrow taps reach onArrowClick.
     */
    private void initRefreshList()
    {
        this.refreshList = ((PullToRefreshExpandableListView)findViewById(2131362554));
        this.refreshList.setOnRefreshListener(new RecordRefreshListener(this));
        this.listView = this.refreshList.getRefreshableView();
        this.listView.setGroupIndicator(null);
        this.refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        this.adapter = new DoorlockRecordAdapter(this, null);
        this.adapter.setRecordView(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnGroupClickListener(new GroupClickConsumer(this));
    }

    /**
     * A missing intent finishes the activity; a missing extra leaves deviceId null.
     */
    private void parseIntent()
    {
        Intent intent = getIntent();
        if (intent == null)
            finish();
        else
            this.deviceId = intent.getStringExtra("device_id");
    }

    /**
     * Returns the ctime of the last record in list order, or null when no record is held.
     */
    private String getLastRecordTime()
    {
        return ((this.records == null) || (this.records.isEmpty()) ? null : this.records.get(this.records.size() - 1).ctime);
    }

    final void hideKeyboard()
    {
        InputMethodManager inputMethodManager = (InputMethodManager)this.searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A focused view is needed for its window token.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Merges a record only into the most recent group. For ctimes A1, A2, B1, A3, where the A
     * values share their first ten characters, the groups are [A1, A2], [B1], [A3]. Each group's
     * time is the ctime of its first record. With no records, the adapter is left untouched.
     */
    private void buildGroups()
    {
        if ((this.records != null) && (!(this.records.isEmpty())))
        {
            ArrayList groups = new ArrayList();
            for (int i = 0; i < this.records.size(); ++i)
                if (i == 0)
                {
                    DoorlockRecordList group = new DoorlockRecordList();
                    group.time = this.records.get(i).ctime;
                    group.data = new ArrayList();
                    group.data.add(this.records.get(i));
                    groups.add(group);
                }
                else if (isSameDate(((DoorlockRecordList)groups.get(groups.size() - 1)).time, this.records.get(i).ctime))
                {
                    ((DoorlockRecordList)groups.get(groups.size() - 1)).data.add(this.records.get(i));
                }
                else
                {
                    DoorlockRecordList group = new DoorlockRecordList();
                    group.time = this.records.get(i).ctime;
                    group.data = new ArrayList();
                    group.data.add(this.records.get(i));
                    groups.add(group);
                }
            // An id search passes null in place of the keyword.
            this.adapter.setData(groups, (this.searchByName) ? this.keyword : null);
        }
    }

    /**
     * Ends the pull animation only while one is running, so any request path can call it.
     */
    final void completeRefresh()
    {
        if (this.refreshList.isRefreshing())
            this.refreshList.onRefreshComplete();
    }

    @Override
    public int getLayoutId()
    {
        return 2130903135;
    }

    /**
     * Called by the adapter when a group's arrow is tapped; this is the only place groups expand
     * or collapse, because GroupClickConsumer consumes row taps.
     */
    @Override
    public void onArrowClick(int position, boolean expand)
    {
        Logger.log("SearchDoorlockRecordActivity", "onArrowClick:position:" + position + "isExpand:" + expand);
        if (this.listView != null)
        {
            if (expand)
                this.listView.expandGroup(position);
            else
                this.listView.collapseGroup(position);
        }
    }

    /**
     * Sends the back, clear, name-row and id-row clicks to onClick. It also wires the keyboard
     * search action and the text watcher, and then builds the list.
     */
    @Override
    public void initViews()
    {
        this.backButton = ((TextView)findViewById(2131362551));
        this.searchInput = ((EditText)findViewById(2131362553));
        this.emptyView = ((LinearLayout)findViewById(2131362555));
        this.clearButton = ((ImageView)findViewById(2131362552));
        this.searchTipLayout = ((LinearLayout)findViewById(2131362556));
        this.keywordText = ((TextView)findViewById(2131362558));
        this.numberText = ((TextView)findViewById(2131362560));
        this.idSearchLayout = ((LinearLayout)findViewById(2131362559));
        this.nameSearchLayout = ((LinearLayout)findViewById(2131362557));
        this.idIcon = ((ImageView)findViewById(2131362561));
        this.backButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.nameSearchLayout.setOnClickListener(this);
        this.idSearchLayout.setOnClickListener(this);
        this.searchInput.setOnEditorActionListener(new SearchActionListener(this));
        this.searchInput.addTextChangedListener(new KeywordWatcher(this));
        initRefreshList();
    }

    /**
     * The pattern also matches the empty string and allows only ASCII digits; updateSearchViews
     * calls it only for non-empty text.
     */
    public boolean isNumeric(String text)
    {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(text).matches();
    }

    @Override
    public BasePresenter getPresenter()
    {
        // No presenter is used; requests go directly through DeviceApi.
        return null;
    }

    @Override
    public void onClick(View view)
    {
        // The ids are those found in initViews: back, clear, name row, id row.
        switch (view.getId())
        {
            case 2131362551:
                finish();
                break;
            case 2131362552:
                // Clearing the text fires KeywordWatcher, which hides the clear button, the
                // suggestion rows and the list.
                this.searchInput.setText("");
                break;
            case 2131362557:
                requestRecords(true, false);
                break;
            case 2131362559:
                requestRecords(false, false);
                break;
        }
    }

    /**
     * LoadingDialog is created before parseIntent, and requestRecords and RecordsCallback need it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.loadingHelper = new LoadingDialog(this);
        parseIntent();
    }

    static class SearchActionListener implements TextView.OnEditorActionListener
    {
      final SearchDoorlockRecordActivity activity;

      SearchActionListener(SearchDoorlockRecordActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
      {
        // The search action always runs a name search. Returning false keeps the default editor
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
          this.activity.hideKeyboard();
          // requestRecords reads the input again, so the keyword set here is replaced by the same
          // text.
          this.activity.keyword = this.activity.searchInput.getText().toString();
          this.activity.requestRecords(true, false);
        }
        return false;
      }
    }

    /**
     * Only afterTextChanged is used, so every edit, including setText(""), refreshes the search
     * views once.
     */
    static class KeywordWatcher implements TextWatcher
    {
      final SearchDoorlockRecordActivity activity;

      KeywordWatcher(SearchDoorlockRecordActivity activity)
      {
        this.activity = activity;
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        this.activity.updateSearchViews(editable);
      }
    }

    static class RecordRefreshListener implements PullToRefreshBase.OnRefreshListener2<ExpandableListView>
    {
      final SearchDoorlockRecordActivity activity;

      RecordRefreshListener(SearchDoorlockRecordActivity activity)
      {
        this.activity = activity;
      }

      /**
       * A pull-down loads nothing and only stops the gesture.
       */
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
      {
        this.activity.completeRefresh();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
      {
        // Loads the next page with the last search type and the current input text.
        this.activity.requestRecords(this.activity.searchByName, true);
      }
    }

    static class GroupClickConsumer implements ExpandableListView.OnGroupClickListener
    {
      final SearchDoorlockRecordActivity activity;

      GroupClickConsumer(SearchDoorlockRecordActivity activity)
      {
        this.activity = activity;
      }

      /**
       * Groups open and close through their arrow only (RecordView.onArrowClick), so a tap on the
       * group row itself is consumed.
       */
      @Override
      public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
      {
        return true;
      }
    }

    /**
     * Bound to one request; isPullUp records whether that request was a pull-up page.
     */
    static class RecordsCallback
      implements ResultCallback
    {
      final SearchDoorlockRecordActivity activity;
      final boolean isPullUp;

      RecordsCallback(SearchDoorlockRecordActivity activity, boolean isPullUp)
      {
        this.activity = activity;
        this.isPullUp = isPullUp;
      }

      /**
       * A code other than 200 shows an error but still passes the list on. A failed new search
       * with a null list clears the records and shows the empty view, and the pull gesture is
       * ended in every case.
       */
      public void handleRecords(int code, List<DoorlockRecord> list)
      {
        Logger.log("SearchDoorlockRecordActivity", "getUnlockRecord:" + code + "data:" + list);
        this.activity.loadingHelper.dismissLoading();
        if (200 != code)
          this.activity.loadingHelper.showError(ResourceUtils.getString(2131099996));
        this.activity.showRecords(list, this.isPullUp);
        this.activity.completeRefresh();
      }

      @Override
      public void onResultCallback(int code, Object result)
      {
        // The result is cast to a raw List of DoorlockRecord; null passes through, and a non-List
        // value throws ClassCastException.
        handleRecords(code, (List)result);
      }
    }
}
