/*
 * Shows one voice clip as a row with a play button, name, progress bar, current and total time,
 * add time and a sync status label. setContent binds the clip, resets the row to not playing and
 * registers the row with the shared VoiceManager. The manager's onStatusChanged and onProgress
 * callbacks then drive isPlaying, the play icon and the progress for the row whose clip equals the
 * reported one. A click on play reads isPlaying to either stop through clearLocalVoices or start
 * through listenVoice.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.business.voice.contract.VoicePlayerListener;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.mdb.util.DeviceCheckUtils;

/**
 * 定制的语音item
 */
public class VoiceItemView extends RelativeLayout implements VoicePlayerListener {

    /**
     * Set by setContent, and the callbacks compare against it. The row is registered as a listener
     * only from setContent, so this field is set before any callback runs.
     */
    private VoiceData voiceData;

    private ImageView playImageView;
    private TextView nameView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView synStatusView;
    private TextView addTimeView;
    private View dividerView;

    private SeekBar progressBar;
    private VoiceManager presenter;

    /**
     * Local play state, changed only through setPlaying; the click handler reads it to choose
     * between stop and start.
     */
    private boolean isPlaying;
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_voice_item, this, true);
        playImageView = (ImageView) findViewById(R.id.imv_pay);
        nameView = (TextView) findViewById(R.id.voice_name);
        currentTimeView = (TextView) findViewById(R.id.voice_curr_time);
        totalTimeView = (TextView) findViewById(R.id.voice_total_time);
        synStatusView = (TextView) findViewById(R.id.tv_status);
        addTimeView = (TextView) findViewById(R.id.tv_add_time);
        progressBar = (SeekBar) findViewById(R.id.voice_progress);
        presenter = VoiceManager.getInstance();
        dividerView = findViewById(R.id.view_line);

        // Attributes are read by index: index 1 controls the name and index 0 the add time. Both
        // are visible by default, which also holds when attrs is null. recycle must come after the
        // reads.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VoiceItemView);
        boolean showName = array.getBoolean(1, true);
        nameView.setVisibility(showName ? View.VISIBLE : View.GONE);
        boolean showAddTime = array.getBoolean(0, true);
        addTimeView.setVisibility(showAddTime ? View.VISIBLE : View.GONE);
        array.recycle();
    }

    public VoiceItemView(Context context) {
        super(context);
        init(context, null);
    }

    public VoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VoiceItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public ImageView getPlayImageView() {
        return playImageView;
    }

    /**
     * Exposes the SeekBar typed as a ProgressBar.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * 设置展示语音内容
     */
    public void setContent(final VoiceData data) {
        voiceData = data;

        // ctime is parsed and reformatted for display. getTime is the clip length, which
        // onProgress also passes to updateTime as the duration.
        String time = DeviceCheckUtils.formatDate(DateUtils.parseTime(data.getCtime()));
        String duration = DeviceCheckUtils.formatDuration((long) data.getTime());

        nameView.setText(data.getName());
        totalTimeView.setText(duration);
        addTimeView.setText(time);
        // Status 0 shows the sync label; any other status hides it.
        synStatusView.setVisibility(data.getStatus() == 0 ? View.VISIBLE : View.GONE);
        // Resets a reused row to the play icon with the progress bar hidden.
        setPlaying(false);

        presenter.addListener(this);
        // This replaces any listener set earlier through setVoicePlayOnClickListener, so a custom
        // listener has to be set after setContent.
        playImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新播放状态
                if (isPlaying) {
                    //暂停播放
                    presenter.clearLocalVoices();
                } else {
                    presenter.listenVoice(data);
                }
            }
        });
    }

    /**
     * 是否显示时间
     */
    public void setIsShowAddTimeTV(boolean isShow) {
        addTimeView.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    /**
     * 设置语音的播放状态
     */
    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
        playImageView.setImageResource(isPlaying ? R.drawable.voice_pause_selector
                : R.drawable.voice_play_selector);
        progressBar.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    public void setSynStatus(boolean isSyn) {
        synStatusView.setVisibility(isSyn ? View.VISIBLE : View.GONE);
    }

    public void setVoicePlayOnClickListener(OnClickListener listener) {
        playImageView.setOnClickListener(listener);
    }

    @Override
    public void onProgress(VoiceData voice, int percent) {
        // Progress is applied only to a playing row whose clip matches. percent goes to the bar
        // and, together with the clip length, to the current time text.
        if (voiceData.equals(voice) && isPlaying) {
            progressBar.setProgress(percent);
            updateTime(percent, voice.getTime());
        }
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void updateTime(int percent, long duration) {
        String currentTime = DeviceCheckUtils.formatProgressTime(percent, duration);
        currentTimeView.setText(currentTime);
    }

    @Override
    public void onStatusChanged(VoiceData voice, int status) {
        if (voiceData.equals(voice)) {
            // Status -1 shows an error toast and stops the row, 0 and 1 mark it playing, and 2
            // stops it. Other values leave it unchanged.
            switch (status) {
                case -1:
                    ToastUtil.showLong(getContext(), R.string.file_play_error);
                    setPlaying(false);
                    break;
                case 0:
                case 1:
                    setPlaying(true);
                    break;
                case 2:
                    setPlaying(false);
                    break;
            }
        }
        // Status 3 stops every row, whatever clip is reported, because it is checked outside the
        // match above.
        if (3 == status) {
            setPlaying(false);
        }
    }
}
