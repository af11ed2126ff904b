/*
 * Drives paged loading of door lock history. The startTime and endTime cursors, together with the
 * firstLoad, isRefresh and singlePoint flags, decide what each query asks for, and onRecordsLoaded
 * moves the cursors after every non-empty page. Each page is sorted by ctime. While no privilege
 * map exists, the lock's adapters are fetched first to fill names and avatars for records without
 * an app user. The first successful load goes to showRecords and later pages to
 * showAppendedRecords. applyFilter only stores state, so nothing is queried until the next refresh
 * or loadMore.
 */
package com.cydalin.ui.doorlock.history;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockPrivilegeBaseInfo;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.base.BasePresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DoorLockHistoryPresenterImpl
        extends BasePresenter<DoorLockHistoryModel, DoorLockHistoryView>
        implements DoorLockHistoryPresenter {
    private ArrayList<Integer> spUserIds;
    private boolean singlePoint = true;
    private String startTime;
    private String endTime;
    private DoorLockHistoryView view;
    private boolean firstLoad = true;
    private boolean isRefresh = true;
    private HashMap<Integer, DLockPrivilegeBaseInfo> privilegeMap;

    public DoorLockHistoryPresenterImpl(Intent intent) {
        super(intent);
    }

    private void sortByCtime(ArrayList<DoorlockRecord> records) {
        if (ListUtils.isEmpty(records)) {
            return;
        }

        Collections.sort(records, new Comparator<DoorlockRecord>() {
            @Override
            public int compare(DoorlockRecord lhs, DoorlockRecord rhs) {
                // String order matches time order only while every ctime uses the same fixed-width
                // layout; a null ctime throws NullPointerException.
                return lhs.ctime.compareTo(rhs.ctime);
            }
        });
    }

    private void loadRecords() {
        view = getView();
        if (null == view) {
            return;
        }

        // In single-point mode, refresh sends startTime (the oldest loaded ctime) and load-more
        // sends endTime (the newest); range mode sends startTime with endTime as the range end.
        // latest is set on a first load and on load-more, so after the first page a refresh asks
        // for older records and load-more asks for newer ones.
        model.queryRecords(spUserIds, singlePoint && !isRefresh ? endTime : startTime,
                singlePoint ? null : endTime, firstLoad || !isRefresh, new ResultCallback<ArrayList<DoorlockRecord>>() {
                    @Override
                    public void onResultCallback(int resultCode, ArrayList<DoorlockRecord> recordList) {
                        sortByCtime(recordList);

                        // While privilegeMap is null the adapters are fetched before showing; an
                        // empty adapter list leaves it null, so the fetch repeats with the next
                        // page.
                        if (null == privilegeMap) {
                            loadPrivilegesThenShow(HttpStatusChecker.isSuccess(resultCode), recordList);
                        } else {
                            onRecordsLoaded(HttpStatusChecker.isSuccess(resultCode), recordList);
                        }
                    }
                });
    }

    @Override
    public void refresh() {
        isRefresh = true;
        loadRecords();
    }

    @Override
    public void loadMore() {
        isRefresh = false;
        // In range mode after the first page, load-more sends no query and reports an empty
        // successful page, which the view shows as no more records.
        if (!firstLoad && !singlePoint) {
            onRecordsLoaded(true, null);
        } else {
            loadRecords();
        }
    }

    @Override
    public String getDeviceName() {
        return model.getDeviceName();
    }

    private void loadPrivilegesThenShow(final boolean success, final ArrayList<DoorlockRecord> recordList) {
        model.queryLockAdapters(new ResultCallback<ArrayList<DLockAdapterInfo>>() {
            @Override
            public void onResultCallback(int resultCode, ArrayList<DLockAdapterInfo> adapterList) {
                if (!ListUtils.isEmpty(adapterList)) {
                    privilegeMap = new HashMap<Integer, DLockPrivilegeBaseInfo>();
                    for (DLockAdapterInfo adapter : adapterList) {
                        privilegeMap.put(adapter.base.lock_id, adapter.base);
                    }
                }
                onRecordsLoaded(success, recordList);
            }
        });
    }

    @Override
    protected DoorLockHistoryModel createModel(Intent intent) {
        return new DoorLockHistoryModel(intent);
    }

    @Override
    public void applyFilter(ArrayList<Integer> spUserIds, boolean singlePoint, long start, long end) {
        // Only resets the first-load flag and stores the filter; the next result replaces the
        // whole list through showRecords.
        firstLoad = true;

        this.spUserIds = spUserIds;
        this.singlePoint = singlePoint;
        startTime = formatTime(start);
        endTime = formatTime(end);
    }

    private void onRecordsLoaded(boolean success, ArrayList<DoorlockRecord> recordList) {
        view = getView();
        if (null == view) {
            return;
        }

        if (!ListUtils.isEmpty(recordList)) {
            DLockPrivilegeBaseInfo base;
            for (DoorlockRecord record : recordList) {
                // Records without an app user get the nickname and avatar of the lock user with
                // the same lock_user_id, when one is mapped.
                if (record.user_id <= 0) {
                    base = null;
                    if (null != privilegeMap) {
                        base = privilegeMap.get(record.lock_user_id);
                    }
                    if (null != base) {
                        record.username = base.nickname;
                        record.user_avatar = base.avatar;
                    }
                }
            }
            // On a sorted page, a refresh moves startTime to the page's oldest ctime, load-more
            // moves endTime to its newest, and a first load sets both. In range mode endTime
            // becomes the oldest ctime, so the next refresh pages backwards inside the range.
            if (singlePoint) {
                if (isRefresh) {
                    startTime = recordList.get(0).ctime;
                } else {
                    endTime = recordList.get(recordList.size() - 1).ctime;
                }

                if (firstLoad) {
                    endTime = recordList.get(recordList.size() - 1).ctime;
                    startTime = recordList.get(0).ctime;
                }
            } else {
                endTime = recordList.get(0).ctime;
            }
        }

        if (firstLoad) {
            view.showRecords(success, recordList);
        } else {
            view.showAppendedRecords(success, recordList, !isRefresh);
        }

        // A failed first load keeps firstLoad set, so the retry again queries with latest and
        // replaces the whole list.
        if (firstLoad && success) {
            firstLoad = false;
        }
    }

    private String formatTime(long time) {
        if (time < 0) {
            return null;
        }
        // Non-negative times are formatted in the default time zone with a numeric offset after
        // the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        return sdf.format(new Date(time));
    }
}
