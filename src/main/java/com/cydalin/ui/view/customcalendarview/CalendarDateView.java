/*
 * Month calendar in which a ViewPager pages through three reused CalendarCard views, with
 * previous/next buttons and a year-month header. setupCards must be called after inflation. It
 * builds the cards, wraps them in the pager adapter and starts the pager at a large middle index.
 * Each page selection compares the new index with the last one to find the direction, then tells
 * the card at that index modulo three to step one month forward or back. The cards report back the
 * shown month, which updates the header, and the tapped day, which updates time for getTime and
 * getCurDate.
 */
package com.cydalin.ui.view.customcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.calendar.view.CalendarCard;
import com.cydalin.ui.view.customcalendarview.pager.adapter.ViewArrayPagerAdapter;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;
import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;

public class CalendarDateView extends RelativeLayout implements View.OnClickListener {
    private CalendarCard[] cards;
    /**
     * 1073741823 is half of Integer.MAX_VALUE, which leaves room to page far in either direction.
     * It is divisible by 3, so the start page maps to cards[0].
     */
    private int currentPage = 1073741823;
    private TextView dateText;
    private Context context;
    private ImageView lastButton;
    private ImageView nextButton;
    private ViewArrayPagerAdapter<CalendarCard> pagerAdapter;
    private SlideDirection slideDirection = SlideDirection.NO_SILDE;
    private long time;
    private ViewPager viewPager;

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        PageChangeListener() {
        }

        @Override
        public void onPageSelected(int position) {
            // The direction has to be set before slideCard runs, because slideCard reads it and
            // then resets it.
            CalendarDateView.this.updateSlideDirection(position);
            CalendarDateView.this.slideCard(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    enum SlideDirection {
        RIGHT,
        LEFT,
        NO_SILDE
    }

    class DateSelectListener implements CalendarCard.OnDateSelectListener {
        DateSelectListener() {
        }

        @Override
        public void onDateChanged(CustomDate customDate) {
            // The header shows the year, the character 年, the month and the character 月, updated
            // whenever a card changes its shown month.
            CalendarDateView.this.dateText.setText(customDate.year + "年" + customDate.month + "月");
        }

        @Override
        public void onDateSelected(CustomDate customDate) {
            // The only place a user tap changes time; getTime and getCurDate read this value.
            CalendarDateView.this.time = DateUtil.toMillis(customDate);
        }
    }

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CustomDate getCurDate() {
        return DateUtil.getDateFromMillis(this.time);
    }

    public long getTime() {
        return this.time;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_calendar_last:
                ViewPager viewPager = this.viewPager;
                // Buttons only move the pager by one page, so the month change runs through
                // onPageSelected exactly as it does for a swipe.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                return;
            case R.id.iv_calendar_next:
                ViewPager viewPager2 = this.viewPager;
                viewPager2.setCurrentItem(viewPager2.getCurrentItem() + 1);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.lastButton = (ImageView) findViewById(R.id.iv_calendar_last);
        this.nextButton = (ImageView) findViewById(R.id.iv_calendar_next);
        this.viewPager = (ViewPager) findViewById(R.id.vp_calendar_day);
        this.dateText = (TextView) findViewById(R.id.tv_calendar_date);
        this.lastButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
    }

    public CalendarDateView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    // The pager cycles through the three cards, so the page index maps onto a card by modulo.
    private void slideCard(int position) {
        if (this.slideDirection == SlideDirection.RIGHT) {
            // Moving from page 1073741823 to 1073741824 is RIGHT, and 1073741824 % 3 is 1, so
            // cards[1] advances a month.
            this.cards[position % 3].nextMonth();
        } else if (this.slideDirection == SlideDirection.LEFT) {
            this.cards[position % 3].previousMonth();
        }
        // The reset means a later selection at the same index moves no card.
        this.slideDirection = SlideDirection.NO_SILDE;
    }

    public CalendarDateView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
    }

    /**
     * Needs onFinishInflate to have bound viewPager first; all three cards start on the same time
     * timeInMillis with the two given day colours.
     */
    public void setupCards(long timeInMillis, int currentDayColor, int unreachDayColor) {
        this.time = timeInMillis;
        this.cards = new CalendarCard[3];
        for (int index = 0; index < 3; index++) {
            // Each card gets its own listener, but every listener writes to this view's dateText
            // and time fields.
            this.cards[index] = new CalendarCard(this.context, timeInMillis, new DateSelectListener());
            this.cards[index].setDayColor(currentDayColor, unreachDayColor);
        }
        this.pagerAdapter = new ViewArrayPagerAdapter<>(this.cards);
        setupPager();
    }

    private void setupPager() {
        this.viewPager.setAdapter(this.pagerAdapter);
        // The listener is attached after the initial jump, so moving to the middle page does not
        // count as a slide or update currentPage.
        this.viewPager.setCurrentItem(this.currentPage);
        this.viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void updateSlideDirection(int position) {
        int previousPage = this.currentPage;
        // An equal position leaves the direction as it is, which slideCard has already reset to
        // NO_SILDE.
        if (position > previousPage) {
            this.slideDirection = SlideDirection.RIGHT;
        } else if (position < previousPage) {
            this.slideDirection = SlideDirection.LEFT;
        }
        this.currentPage = position;
    }

    public void setSelectedDate(long timeInMillis) {
        this.time = timeInMillis;
        // Needs setupCards to have run first. Every card is moved to show and highlight the new
        // date, then redrawn.
        for (CalendarCard calendarCard : this.cards) {
            calendarCard.setSelectDate(timeInMillis);
            calendarCard.setShowDate(timeInMillis);
            calendarCard.refresh();
        }
    }
}
