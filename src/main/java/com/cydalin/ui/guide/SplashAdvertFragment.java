/*
 * Shows a splash advert with a skip countdown and reports completion when the countdown ends or
 * the user skips. onViewCreated wires the image and skip text. loadAdvert then fetches the next
 * advert, displays it or a local placeholder, and starts countdownTask on the Handler. The task
 * updates the skip label once per second and calls finishAdvert at zero. onPause drops the pending
 * ticks and onResume restarts them, keeping the remaining count.
 */
package com.cydalin.ui.guide;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydalin.business.advert.helper.AdvertHelper;
import com.cydalin.business.advert.model.Advert;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.guide.listener.CompleteCallback;
import app.url.UrlBuilder;

public class SplashAdvertFragment extends Fragment {

    public static final String TAG = SplashAdvertFragment.class.getSimpleName();
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructs the
     * fragment; every timed step runs through it.
     */
    private Handler handler;
    // 广告显示时间
    private int countdown = 3;

    private ImageView adImage;
    private Advert currentAdvert;
    private TextView skipText;
    private CompleteCallback completeListener;
    private AdvertHelper advertLoader;
    private int placeholderRes = R.drawable.ad_1080;
    /**
     * Each run shows the current count, schedules itself one second later, then decrements. The
     * counts 3, 2 and 1 are shown, and the fourth run, at 0, finishes about three seconds after
     * the first post. The count is never reset, so resuming continues from where it stopped.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {

            if (countdown > 0) {
                updateCountdownText(countdown);
                handler.postDelayed(countdownTask, 1000);
                --countdown;
            } else {
                finishAdvert();
            }
        }
    };

    private boolean paused = false;

    public SplashAdvertFragment() {
        handler = new Handler();
    }

    private void finishAdvert() {
        // Clearing all callbacks first stops a queued tick from running after completion.
        handler.removeCallbacksAndMessages(null);
        if (this.completeListener != null) {
            this.completeListener.onComplete();
        }
    }

    private void loadAdvert() {
        if (advertLoader == null) {
            advertLoader = new AdvertHelper();
            // The helper is created and configured on first use only; later calls reuse it.
            advertLoader.setup("app_android", 1080, 1920);
        }
        Advert advert = advertLoader.nextAdvert();
        showAdvert(advert);
        handler.post(countdownTask);
    }

    @Override
    public void onPause() {
        paused = true;
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused is set only in onPause, so the first resume after creation does not post a second
        // tick on top of the one loadAdvert started.
        if (paused) {
            handler.post(countdownTask);
        }
    }

    public void updateCountdownText(int time) {
        // Skips the update when the host activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        skipText.setText(String.format(getString(R.string.d_skip_advert), time));
    }

    public void setCompleteListener(CompleteCallback completeListener) {
        this.completeListener = completeListener;
    }

    public void showAdvert(Advert advert) {
        // Only the first image of an advert is shown. An advert with no images falls back to the
        // placeholder and is not stored, so taps and skips then report nothing.
        if (advert != null && advert.getImages() != null && advert.getImages().size() > 0) {
            SpLogger.logVerbose(TAG, "#advert# show advert:" + advert);
            String url = UrlBuilder.buildApiUrl(true, advert.getImages().get(0));
            // The placeholder also serves as the error image if loading the URL fails.
            ImageLoader.display(getActivity(), url, adImage, new ImageOptions.Builder().error(placeholderRes).build());
            currentAdvert = advert;
        } else {
            // 本地默认广告图
            adImage.setImageResource(placeholderRes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_advert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adImage = (ImageView) view.findViewById(R.id.iv_advert);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an advert that was actually displayed can be opened, and the click is
                // reported with its id.
                if (currentAdvert != null) {
                    openAdvertUrl(currentAdvert);
                    UsageReporter.reportAppBehavior("screen-ad", "screen-ad-click", String.valueOf(currentAdvert.getId()), 1, null);
                }
            }
        });
        skipText = (TextView) view.findViewById(R.id.tv_ad_time);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ends the countdown at once, then reports the skip if an advert was
                // displayed.
                finishAdvert();
                if (currentAdvert != null) {
                    UsageReporter.reportAppBehavior("screen-ad", "screen-ad-skip", String.valueOf(currentAdvert.getId()), 1, null);
                }
            }
        });

        loadAdvert();
    }

    public void openAdvertUrl(Advert advert) {
        if (advert == null) {
            return;
        }
        AppNavigator.openBrowser((Context) getActivity(), advert.getUrl());
    }

}
