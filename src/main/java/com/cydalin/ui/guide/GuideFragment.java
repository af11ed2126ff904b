/*
 * Shows a swipeable sequence of guide pages with indicator dots, and an enter button on the last
 * page that reports completion through the CompleteCallback. onViewCreated binds the dot views,
 * installs GuidePagerAdapter and adds a page listener that moves the selected dot. The adapter
 * reads its pages from the static guideImages array, so that array's length sets the page count.
 */
package com.cydalin.ui.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydalin.spotmau.R;
import com.cydalin.ui.grid.ScreenUtils;
import com.cydalin.ui.guide.listener.CompleteCallback;

/**
 * 引导界面
 */
public class GuideFragment extends Fragment {

    /**
     * Static, so every instance shares it; each entry is a drawable resource shown on one page.
     */
    private static int[] guideImages = new int[0];

    private static final int[] GUIDE_DOT_IDS = {R.id.guide_dot1, R.id.guide_dot2};

    private CompleteCallback completeListener;
    private ViewPager viewPager;
    /**
     * Filled in onViewCreated with one view per id in GUIDE_DOT_IDS, in the same order.
     */
    private View[] dots = new View[GUIDE_DOT_IDS.length];

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }
    };

    private boolean isLongScreen() {
        return ScreenUtils.isLongScreen();
    }

    private void updateDots(int current) {
        // Positions beyond the dot count leave the dots as they are; for example, page 3 with two
        // dots keeps the last selection.
        if (current < 0 || current >= this.dots.length)
            return;

        for (int i = 0, size = this.dots.length; i < size; ++i) {
            this.dots[i].setSelected(current == i);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setCompleteListener(CompleteCallback completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 长屏幕支持
        if (isLongScreen())
            guideImages = new int[0];

        for (int i = 0; i < GUIDE_DOT_IDS.length; ++i) {
            this.dots[i] = view.findViewById(GUIDE_DOT_IDS[i]);
        }

        // A single dot would indicate nothing, so it is hidden. Otherwise the first dot starts
        // selected to match page 0.
        if (GUIDE_DOT_IDS.length == 1) {
            this.dots[0].setVisibility(View.GONE);
        } else {
            this.dots[0].setSelected(true);
        }


        this.viewPager = (ViewPager) view.findViewById(R.id.vp_guide);
        // After the adapter is set, onPageSelected keeps the dots in step with each swipe.
        this.viewPager.setAdapter(new GuidePagerAdapter());
        this.viewPager.addOnPageChangeListener(pageChangeListener);
    }


    /**
     * 引导页适配器
     */
    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated without attaching; it is added to the pager below and returned as the page
            // key.
            View layout = inflater.inflate(R.layout.view_splash_guide_item, container, false);
            int resId = guideImages[position];
            ImageView image = layout.findViewById(R.id.imv_guide);
            image.setImageResource(resId);

            Button btnJoin = (Button) layout.findViewById(R.id.btn_guide_enter);
            // 长屏幕支持
            if (isLongScreen())
                btnJoin.setBackgroundResource(R.drawable.btn_guide_launch_long_screen);
            // Only the final page shows the enter button. With 3 images, positions 0 and 1 hide it
            // and position 2 shows it.
            btnJoin.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
            btnJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the button does nothing.
                    if (completeListener != null)
                        completeListener.onComplete();
                }
            });

            viewPager.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            if (object instanceof View) {
                View view = (View) object;
                viewPager.removeView(view);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the inflated view as the
            // key.
            return (view == object);
        }
    }

}
