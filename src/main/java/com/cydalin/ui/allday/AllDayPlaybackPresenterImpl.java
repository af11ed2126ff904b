/*
 * Plays a day of cloud records in sequence and caches each day's list by date. beginPlayback marks
 * a record current and playing, and loadMedia fetches its cover. An image record then runs a
 * 2-second countdown. A video record is downloaded through the model, and the model's
 * CacheCallback passes the local file to playVideo, whose PreparedHandler starts the player and a
 * countdown of the video's length. ProgressTask ticks each second on the model's main handler, and
 * when it runs out, onProgressFinished calls playNext. Asynchronous replies first check that the
 * view is attached and that currentRecord, playing and date still match.
 */
package com.cydalin.ui.allday;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordRequest;
import com.cydalin.business.visitor.cloud.TimeFormatUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.BasePresenter;
import com.cydalin.ui.allday.callback.CacheCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AllDayPlaybackPresenterImpl extends BasePresenter<AllDayPlaybackView>  implements AllDayPlaybackPresenter {

    private AllDayPlaybackModel model;

    /**
     * Keyed by the date string passed to loadDay. Each list is in ascending ctime order and holds
     * only records whose media_type is not 0. removeStaleRecords limits the keys to dates within
     * two days of the current one.
     */
    private HashMap<String, List<CloudVisitorRecord>> records = new HashMap<>();   //用来缓存每天的录像

    /**
     * True while progressTask is posted on the main handler. stopProgressTimer removes callbacks
     * only when this flag is set.
     */
    private boolean progress = false;        //是否正在轮询
    private ProgressTask progressTask = new ProgressTask();        //播放进度计时

    private String date;                     //当前加载的日期
    /**
     * In seconds: 2 for an image record, otherwise the video length in milliseconds divided by
     * 1000.
     */
    private int duration;                    //当前媒体时长
    private String deviceId;

    private CloudVisitorRecord currentRecord;

    /**
     * Holds the last value passed to updatePlayStatus. PreparedHandler reads it so that a resumed
     * status 5 is not overwritten by 2.
     */
    private int playStatus;      //播放状态

    /**
     * 当前播放状态
     */
    private boolean playing = false;              //是否正在播放
    /**
     * Set by playFrom and reset to 0 by playRecord and playNext. The countdown covers only the
     * remaining share, duration * (100 - seekPercent) / 100 seconds.
     */
    private int seekPercent = 0;                  //播放快进进度百分比，0到100

    /**
     * 权限
     */
    private boolean permission = false;

    /**
     * Receives the model's video download results. Both paths ignore records that are no longer
     * current, and onSuccess also requires that playback has not been paused.
     */
    private CacheCallback playbackListener = new CacheCallback(){

        @Override
        public void onSuccess(String recordId, String path) {
            if (!isViewAttached()) {
                return;
            }
            // 播放缓存
            if (null != currentRecord && currentRecord.id.equals(recordId) && playing) {
                playVideo(recordId, path);
            }
        }

        @Override
        public void onError(String recordId, int errorCode) {
            if (!isViewAttached()) {
                return;
            }
            if (currentRecord != null && currentRecord.id.equals(recordId)) {
                // Code 1009, the model's missing-file code, becomes status -2; any other error
                // code becomes status -4.
                if (1009 == errorCode) {
                    updatePlayStatus(-2, recordId);
                } else {
                    updatePlayStatus(-4, recordId);
                }
            }
        }
    };

    public AllDayPlaybackPresenterImpl(AllDayPlaybackView view, AllDayPlaybackModel model, String deviceId) {
        super(view);
        this.model = model;
        this.deviceId = deviceId;
        // Registered here so that every video download started through this model reports back to
        // this presenter.
        this.model.setPlaybackListener(playbackListener);
    }

    @Override
    public void start() {

    }

    @Override
    public void playNext() {
        if (!isViewAttached()) {
            return;
        }
        seekPercent = 0;
        List<CloudVisitorRecord> record = records.get(date);
        if (record != null) {
            int index = record.indexOf(currentRecord);
            // The day ends when the current record is the last one, or when it is not in the list
            // at all (for example after loadDay cleared currentRecord). Nothing happens when the
            // day has no cached list.
            if (index == -1 || index == record.size() - 1) {          //当前播放的是最后一条
                // 全天录像播放结束
                SpLogger.logDebug("AllDayPlaybackPresenter", "complete currentIndex:" + index + ",size:" + record.size());
                getView().showPlayComplete();
                playing = false;
                return;
            }
            SpLogger.logDebug("AllDayPlaybackPresenter", "currentIndex:" + index + ",size:" + record.size());
            beginPlayback(record.get(index + 1));
        }
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void loadDay(String date, boolean showCache) {
        if (!isViewAttached()) {
            return;
        }
        // Tears down the player, the timer and the current record before switching date, so
        // callbacks for the old day fail their currentRecord checks.
        getView().clearPlayer();
        getView().release();
        stopProgressTimer();
        resetPlayback();
        this.date = date;
        // A cached list is reused only when showCache is true. Otherwise the entry is dropped
        // before querying the whole day, because queryRecords inserts into any existing list and
        // would duplicate its records.
        if (records.containsKey(date) && showCache) {
            getView().showRecords(200, records.get(date));
        } else {
            records.remove(date);
            Date d = DateUtils.parseDate(this.date);
            queryRecords(TimeFormatUtils.formatDayBoundary(d, false), TimeFormatUtils.formatDayBoundary(d, true));
        }
        // Runs after every date switch, so at most five dates stay cached.
        removeStaleRecords();
    }

    @Override
    public int getSeekPercent() {
        return seekPercent;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void playRecord(String recordId) {
        if (!isViewAttached()) {
            return;
        }
        seekPercent = 0;
        final CloudVisitorRecord record = findRecord(recordId);
        if (record != null) {
            // On the first play while the network is available, playback waits for the view's
            // checkPermission answer and starts only on true. The permission flag is set before
            // asking, so later calls play directly even if that answer was false.
            if (model.isNetworkAvailable(getView().getContext())  && !permission) { //手机流量就提示
                permission = true;
                getView().checkPermission(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int resultCode, Boolean result) {
                        if (result == true) {
                            beginPlayback(record);
                        }
                    }
                });
            } else {
                beginPlayback(record);
            }
        }
        // The controls are shown even when recordId is not in the current day's list.
        getView().showControls();
    }

    @Override
    public void play() {
        if (!isViewAttached()) {
            return;
        }
        if (currentRecord == null) {
            return;
        }
        // If the countdown was last scheduled for this same record, playback resumes: progressTask
        // still holds its remaining seconds, so posting it again continues from where pause
        // stopped it. Any other record goes through playRecord, which loads the media again.
        if (!TextUtils.isEmpty(currentRecord.id) && currentRecord.id.equals(progressTask.recordId)) {        //正好是轮询序列中的id，先继续进度等待
            updatePlayStatus(5, currentRecord.id);
            startProgressTimer();
            getView().showPlaying();
            playing = true;
            getView().showControls();
        } else {
            playRecord(currentRecord.id);          //否则需要重新执行播放逻辑，可能图片可以，视频需要再次下载
        }
    }

    @Override
    public void pause() {
        if (isViewAttached() && playing) {
            stopProgressTimer();
            getView().showLoading();
            getView().hideLoading();
            // Status 4 is sent with an empty id when no record is current.
            updatePlayStatus(4, currentRecord != null ? currentRecord.id : "");
            playing = false;
        }
    }

    @Override
    public void playFrom(String recordId, int seekPercent) {
        if (!isViewAttached()) {
            return;
        }
        this.seekPercent = seekPercent;
        final CloudVisitorRecord currentRecord = findRecord(recordId);
        if (currentRecord != null) {
            if (model.isNetworkAvailable(getView().getContext())  && !permission) { //手机流量就提示
                permission = true;
                getView().checkPermission(new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int resultCode, Boolean result) {
                        if (result == true) {
                            beginPlayback(currentRecord);
                        }
                    }
                });
            } else {
                beginPlayback(currentRecord);
            }
        } else {
            // An id that is not in the current day's list is shown as the end of the day's
            // playback.
            getView().showPlayComplete();
        }
        getView().showControls();
    }

    /**
     * 查询录像
     */
    private void queryRecords(String startTime, final String endTime) {
        if (!isViewAttached()) {
            return;
        }
        // Captured so the reply can tell whether loadDay switched to another date while the
        // request was in flight.
        final String queryDate = date;
        GetCloudVisitorRecordRequest request = new GetCloudVisitorRecordRequest();
        request.device_id = deviceId;
        request.start_time = startTime;
        request.end_time = endTime;
        request.limit = 100;
        model.fetchRecords(request, new ResultCallback<List<CloudVisitorRecord>>() {

            @Override
            public void onResultCallback(int resultCode, final List<CloudVisitorRecord> result) {
                if (!isViewAttached()) {
                    return;
                }
                // A reply for a date that is no longer current is discarded, together with
                // whatever was cached for that date.
                if (!queryDate.equals(date)) {
                    records.remove(queryDate);
                    return;
                }
                if (HttpStatusChecker.isSuccess(resultCode)) {   //请求成功
                    // 按时间升序排列
                    if (result != null) {
                        Collections.sort(result, new Comparator<CloudVisitorRecord>() {

                            @Override
                            public int compare(CloudVisitorRecord o1, CloudVisitorRecord o2) {
                                return o1.ctime.compareTo(o2.ctime);
                            }
                        });
                        // Records with media_type 0 are dropped; only the others are cached and
                        // shown.
                        List<CloudVisitorRecord> snapshotRecords = new ArrayList<>();
                        for (CloudVisitorRecord r : result) {
                            if (r.media_type != 0) {
                                snapshotRecords.add(r);
                            }
                        }
                        //过滤掉其他不是截屏和录像的信息
                        List<CloudVisitorRecord> records = AllDayPlaybackPresenterImpl.this.records.get(date);
                        if (records == null) {
                            records = new ArrayList<>();
                            AllDayPlaybackPresenterImpl.this.records.put(date, records);
                        }
                        // Pages run backwards in time, so each page is inserted in front of the
                        // records already cached. Because each page is sorted ascending, the whole
                        // list stays ascending.
                        records.addAll(0, snapshotRecords);
                    }

                    // A full page of 100 means more records may exist. The next query keeps the
                    // same start and ends at the earliest ctime of this page, which is
                    // result.get(0) after sorting. Paging stops at the first shorter page, and
                    // only then is showRecords called with the combined list.
                    if (result != null && result.size() >= 100) {      //可能还有更多
                        String endTime = result.get(0).ctime;          //结束时间加入到查询条件中，分页查询
                        queryRecords(startTime, endTime);
                    } else {
                        getView().showRecords(200, records.get(date));
                    }
                } else {    //请求失败
                    // On failure, the partial list for the date is dropped and the view gets the
                    // failing code with a null list.
                    records.remove(date);
                    getView().showRecords(resultCode, null);
                }
            }
        });
    }

    /**
     * 异步加载媒体
     */
    private void loadMedia(final CloudVisitorRecord cloudRecord) {
        int type = cloudRecord.media_type;
        // media_type 2 is handled as a video and 1 as an image. Any other value loads nothing.
        if (2 == type) { // video
            updatePlayStatus(0, cloudRecord.id);
            // 先将图片显示出来
            model.loadCover(getView().getContext(), cloudRecord.image, new ResultCallback<Bitmap>(){

                @Override
                public void onResultCallback(int resultCode, Bitmap result) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // The cover is ignored if another record has become current or playback was
                    // paused in the meantime.
                    if (currentRecord == null || !cloudRecord.id.equals(currentRecord.id) || !playing) {
                        return;
                    }
                    // cover 加载完成
                    if (HttpStatusChecker.isSuccess(resultCode)) {
                        // The video download is queued with high priority only after its cover has
                        // loaded. Playback continues when the CacheCallback reports the file.
                        model.loadVideo(cloudRecord.id, cloudRecord.video, true);
                        getView().showCover(result, cloudRecord.id);
                    } else if (1009 == resultCode) {
                        // file not found
                        updatePlayStatus(-1, cloudRecord.id);
                    } else {
                        updatePlayStatus(-3, cloudRecord.id);
                    }
                }

            });
        } else if (1 == type) {  // image
            updatePlayStatus(1, cloudRecord.id);

            model.loadCover(getView().getContext(), cloudRecord.image, new ResultCallback<Bitmap>(){

                @Override
                public void onResultCallback(int resultCode, Bitmap result) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (currentRecord == null || !cloudRecord.id.equals(currentRecord.id) || !playing) {
                        return;
                    }
                    // cover 加载完成
                    if (HttpStatusChecker.isSuccess(resultCode) && result != null) {
                        // Images play for a fixed 2 seconds. With seekPercent 50, time = 2 * 50 /
                        // 100 = 1, so the countdown starts 1 second into the 2.
                        duration = 2;
                        updatePlayStatus(2, cloudRecord.id);
                        getView().showCover(result, cloudRecord.id);
                        int time = duration * (100 - seekPercent) / 100;
                        SpLogger.logDebug("AllDayPlaybackPresenter", "duration:" + duration + ",time:" + time + ",mSeekPercent:" + seekPercent);
                        scheduleCountdown(cloudRecord.id, duration, time);
                        // 预加载后续视频
                        preloadNextVideos();
                    } else if (1009 == resultCode) {
                        // file not found
                        updatePlayStatus(-1, cloudRecord.id);
                    } else {
                        updatePlayStatus(-3, cloudRecord.id);
                    }
                }

            });
        }
    }

    /**
     * 开始播放
     */
    private void beginPlayback(CloudVisitorRecord cloudRecord) {
        if (!isViewAttached()) {
            return;
        }
        if (cloudRecord == null) {
            return;
        }
        // Set before loading so that the cover and download callbacks, which require playing and a
        // matching currentRecord, accept their results. Stopping the timer keeps the previous
        // record's countdown from firing into this one.
        playing = true;
        currentRecord = cloudRecord;
        stopProgressTimer();
        getView().showLoading();
        loadMedia(cloudRecord);
    }

    private void playVideo(final String recordId, String path) {
        // The listeners are bound to recordId so their callbacks can be matched against
        // currentRecord later.
        getView().setPlayerListeners(new CompletionHandler(recordId), new PreparedHandler(recordId), new ErrorHandler(recordId));
        try {
            getView().setVideoSource(path);
        } catch (Exception e) {
            SpLogger.logError("AllDayPlaybackPresenter", "set video data source error:" + e.toString());
            updatePlayStatus(-5, recordId);
            getView().release();
        }
    }

    /**
     * 启动轮询
     */
    private void scheduleCountdown(String recordId, int totalTime, int seconds) {
        // Removes any pending tick first, so the single shared ProgressTask is never posted twice.
        if (progress) {
            stopProgressTimer();
        }
        progress = true;
        progressTask.setRecordId(recordId);
        progressTask.setRemainingSeconds(seconds);
        progressTask.setTotalSeconds(totalTime);
        // The first tick runs at once and shows 0 elapsed seconds.
        model.getMainHandler().post(progressTask);
    }

    private void startProgressTimer() {
        // Reposts the task without resetting its fields, so it continues from the seconds left
        // when it was stopped.
        progress = true;
        model.getMainHandler().post(progressTask);
    }

    private void resetPlayback() {
        playing = false;
        currentRecord = null;
    }

    private void stopProgressTimer() {
        if (progress) {
            progress = false;
            model.getMainHandler().removeCallbacks(progressTask);
        }
    }

    private CloudVisitorRecord findRecord(String recordId) {
        List<CloudVisitorRecord> currentRecords = records.get(date);
        if (currentRecords != null) {
            for (CloudVisitorRecord r : currentRecords) {
                if (r.id.equals(recordId)) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * 更新播放状态
     */
    private void updatePlayStatus(int status, String recordId) {
        if (!isViewAttached()) {
            return;
        }
        this.playStatus = status;
        getView().showPlayStatus(status, recordId);
        SpLogger.logDebug("AllDayPlaybackPresenter", "play status:" + this.playStatus);
    }

    private void preloadNextVideos() {
        // Queues low-priority downloads for up to 10 records after the current one, skipping
        // non-video records and videos already cached locally. Nothing is queued when the current
        // record is not in the day's list.
        List<CloudVisitorRecord> record = records.get(date);
        int position = -1;
        if (record != null) {
            position = record.indexOf(currentRecord);
        }
        if (position != -1) {
            for (int i = 0; i < 10; i++) { // 预加载后面10段视频
                int index = position + i + 1;
                if (index > 0 && index < record.size()) {
                    CloudVisitorRecord r = record.get(index);
                    if (2 == r.media_type && !model.isVideoCached(r.video)) {
                        model.loadVideo(r.id, r.video, false);
                    }
                }
            }
        }
    }

    private void removeStaleRecords() {
        // 只保留当前日期前后两天内的录像
        Date d = DateUtils.parseDate(date);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, 2);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            dates.add(DateUtils.formatDate(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Keys are collected first and removed afterwards, because removing while iterating keySet
        // would throw ConcurrentModificationException.
        List<String> removeDates = new ArrayList<>();
        for (String key : records.keySet()) {
            if (!dates.contains(key)) {
                removeDates.add(key);
            }
        }
        for (String key : removeDates) {
            records.remove(key);
        }
    }

    /**
     * Sends status 3, releases the player and moves to the next record; this is how an expired
     * countdown advances playback.
     */
    private void onProgressFinished(final String recordId) {
        updatePlayStatus(3, recordId);
        getView().release();
        playNext();
    }

    @Override
    public void detachView() {
        // Clears the model's queued download tasks before the view is detached.
        model.cancelLoading();
        super.detachView();
    }

    private class ProgressTask implements Runnable {

        private String recordId;
        private int remainingSeconds;
        private int totalSeconds;

        public void setRemainingSeconds(int remainingSeconds) {
            this.remainingSeconds = remainingSeconds;
        }

        @Override
        public void run() {
            if (!isViewAttached()) {
                return;
            }
            // Elapsed seconds are total minus remaining. With total 2 and remaining 2, the ticks
            // show 0 and then 1 a second later. A third tick shows 2, drops remaining to -1 and
            // finishes, about 2 seconds after the first.
            getView().updateProgress(totalSeconds - remainingSeconds, totalSeconds, recordId);

            remainingSeconds--;
            if (remainingSeconds >= 0) {
                model.getMainHandler().postDelayed(this, 1000);
            } else {
                onProgressFinished(recordId);        //定时触发播放完了，播放下一个
            }
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public void setTotalSeconds(int totalSeconds) {
            this.totalSeconds = totalSeconds;
        }
    }

    private class ErrorHandler implements MediaPlayer.OnErrorListener {

        private String recordId;

        public ErrorHandler(String recordId) {
            this.recordId = recordId;
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            // Sends status -5 and releases the player. Returning true tells MediaPlayer the error
            // is handled, so the completion listener is not called for it.
            if (isViewAttached()) {
                updatePlayStatus(-5, recordId);
                getView().release();
            }
            return true;
        }

    }

    private class PreparedHandler implements MediaPlayer.OnPreparedListener {

        private String recordId;

        public PreparedHandler(String recordId) {
            this.recordId = recordId;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Ignores preparation of a player whose record is no longer current, or that finishes
            // after pause.
            if (isViewAttached() && playing && currentRecord != null && recordId.equals(currentRecord.id)) {
                getView().startPlayer();
                // getVideoDuration is in milliseconds, and integer division truncates, so a 30.9 s
                // video counts as 30 s.
                int duration = getView().getVideoDuration() / 1000;
                AllDayPlaybackPresenterImpl.this.duration = duration;
                if (5 != playStatus) {  //如果已经启动播放，就不能修改了状态
                    updatePlayStatus(2, recordId);
                }
                // With duration 30 s and seekPercent 40, time = 30 * 60 / 100 = 18 seconds remain,
                // and the seek goes to 30000 - 18000 = 12000 ms. The seek runs 100 ms after the
                // player starts and rechecks that the record is still current.
                final int time = duration * (100 - seekPercent) / 100;
                scheduleCountdown(recordId, duration, time);
                // seek to the position
                if (seekPercent > 0) {
                    model.getMainHandler().postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            if (isViewAttached() && playing && currentRecord != null && recordId.equals(currentRecord.id)) {
                                getView().seekTo((duration * 1000) - time * 1000);
                            }
                        }
                    }, 100);
                }
                preloadNextVideos();
            }
        }

    }

    private class CompletionHandler implements MediaPlayer.OnCompletionListener {

        public CompletionHandler(String recordId) {

        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
        }

    }

}
