/*
 * Turns a list of hourly sensor readings into 24 plotted points on a chart 2.4 times as wide as it
 * is tall. The constructor fills values, then layoutChart picks a y step and base from their
 * range, positions each point with a square touch area, and spaces the axis labels into public
 * arrays that a drawing view reads. Hours without a reading keep the -1000 marker and get no point
 * or touch area.
 */
package com.cydalin.ui.device.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.cydalin.spotmau.dev.sensor.bean.ReadData;

import app.ui.ScreenUtil;

import java.util.Calendar;
import java.util.List;

public class SensorTrendChart {

    /**
     * 存储24个整点计量值
     */
    public float[] values;

    /**
     * 最后一个数据点所在的小时
     */
    public int currentHour = 24;

    public float chartHeight, chartWidth;

    public float[] xPositions;
    public float[] yPositions;

    public float[] yLabelPositions = new float[11];
    public float[] xLabelPositions = new float[24];

    int baseValue;
    int yScale;

    public boolean noData = false;

    public Rect[] hitRects;

    public int dpPadding;


    /**
     * y轴的刻度间距
     */
    public int stepSize = 5;
    private int minValidValue = -30;
    private int maxValidValue = 150;

    public SensorTrendChart(int height, List<ReadData> data, boolean isTemperature, int daycount) {

        // An empty or missing list only sets noData; layout still runs, with every value left as
        // the -1000 marker.
        if (data == null || data.size() <= 0) {

            noData = true;
        }

        this.chartHeight = height;
        this.chartWidth = this.chartHeight * 2.4f;
        fillValues(data, isTemperature, daycount);
        layoutChart();
    }


    /**
     * 初始化values,从data载入数值
     */
    private void fillValues(List<ReadData> data, boolean isTemperature, int daycount) {
        //从前24写入
        values = new float[24];

        for (int i = 0; i < 24; i++)
            values[i] = -1000;

        if (data == null || data.isEmpty())
            currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        else {

            // The last reading's hour anchors the right edge of the chart.
            currentHour = data.get(data.size() - 1).getHour();
        }

        int index = 0;
        //有多少写多少
        while (data != null && index < data.size()) {

            ReadData item = data.get(index);


            // The offset back from the last hour wraps past midnight and is stored so the latest
            // reading sits at index 23; with currentHour 5, a reading at hour 22 gives -17, then
            // 7, then index 16. A later reading for the same hour overwrites the earlier one.
            int hour = currentHour - item.getHour();
            float value;
            if (isTemperature) {

                value = item.getReaderTemper();
            } else {
                value = item.getReaderHumid();
            }

            if (hour < 0) {

                hour += 24;
            }

            // Values outside the open range -30 to 150 are dropped, as are offsets of 24 or more.
            if (hour < 24 && value > minValidValue && value < maxValidValue) {

                values[23 - hour] = value;
            }

            index++;
        }
    }

    /**
     * 配置各种参数
     */
    private void setupAxisDimensions() {

        dpPadding = dpToPx(TypedValue.COMPLEX_UNIT_DIP, 10);

        ScreenUtil.dpToPxScaled(-40.0f);
        ScreenUtil.dpToPxScaled(-60.0f);
    }

    private void computePoints() {

        hitRects = new Rect[values.length];

        xPositions = new float[values.length];
        yPositions = new float[values.length];

        for (int i = 0; i < 24 && i < values.length; i++) {

            if (values[i] == -1000) {
                continue;
            }

            xPositions[i] = (i * 1.0f / 24) * chartWidth;
            // Maps a value into the ten-step band above baseValue; with min 20 and max 30,
            // stepSize is 2, baseValue 18 and yScale 20, so 20 lands at y = 0.8 times chartHeight
            // and 30 at 0.3 times.
            yPositions[i] = (chartHeight - (values[i] - baseValue + stepSize) / yScale * chartHeight);
            hitRects[i] = new Rect((int) xPositions[i] - 30, (int) yPositions[i] - 30, (int) xPositions[i] + 30, (int) yPositions[i] + 30);
        }
    }


    private void computeScale() {

        float max = -100;
        float min = 200;

        //在values中找到最大最小值
        for (int i = 0; i < 24 && i < values.length; i++) {

            // The marker is skipped for the minimum and can never beat the -100 start for the
            // maximum. With no data, min stays 200 and max stays -100, so the negative range picks
            // stepSize 1.
            if (values[i] < min && values[i] != -1000) {

                min = values[i];
            }

            if (values[i] > max) {

                max = values[i];
            }
        }

        float yRange = max - min;

        if (yRange < 7) {

            stepSize = 1;
        } else if (yRange < 13) {

            stepSize = 2;
        } else if (yRange < 25) {

            stepSize = 5;
        } else if (yRange < 50) {

            stepSize = 10;
        } else {

            stepSize = 20;
        }

        // One step below the floor of the minimum, so the lowest point sits at least one step
        // above the axis; min 20.5 with step 2 gives (10 - 1) * 2 = 18.
        baseValue = ((int) Math.floor(min / stepSize) - 1) * stepSize;

        yScale = 10 * stepSize;
    }

    /**
     * 刷新图表,更新绘制需要的各项参数
     */
    private void layoutChart() {

        //刷新阶梯值
        computeScale();

        //更新xy轴
        setupAxisDimensions();

        //刷新点位置信息
        computePoints();

        //刷新标签位置信息
        computeLabels();

    }

    /**
     * 设置各标签的位置信息
     */
    private void computeLabels() {
        for (int i = 0; i <= 10; i++)
            yLabelPositions[i] = chartHeight - i / 10.0f * chartHeight;

        for (int i = 0; i < 24; i++)
            xLabelPositions[i] = (i * 1.0f / 24) * chartWidth;
    }

    private int dpToPx(int unit, float size) {

        return (int) TypedValue.applyDimension(unit, size, Resources.getSystem().getDisplayMetrics());
    }
}
