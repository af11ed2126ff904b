/*
 * Turns up to 24 hourly sensor readings into screen coordinates for a line chart whose width is
 * 8/3 of the given height. The constructors fill dataAry from a raw array, from day records placed
 * by hour, or with all invalid markers, and then call initWorld. The raw-array constructor skips
 * this when its array is empty. initWorld derives the grid step and base value from the data, then
 * the origin, text size and icon offsets, then each point with a square around it, then the grid
 * line positions. Callers read the public arrays and sizes after construction, and isValid() tells
 * whether they were filled.
 */
package com.cydalin.business.device.sensor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import com.cydalin.common.util.ScreenUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TemperCordinate {

	Context mContext;
	public int textSizePx;
	public int xOffsetIconDp;
	public int yOffsetIconDp;
	/** 数组无效数据，标识没有采样 */
	public final float MINDATA = -1000;
	float xOPoint;
	float yOPoint;

	int[] mTemperAry;

	public float wdith;
	public float height;

	/**
	 * Filled only at indexes whose sample is valid; the other entries stay null, and xPoint/yPoint
	 * stay 0 there.
	 */
	public Rect[] rectAry;
	public float[] xPoint, yPoint;// 采样点坐标
	public float[] dataAry;// 采样数据

	int yBase;
	int yScop;
	int screenWdith;

	private boolean isValid = false;

	/** 采样数组 X轴起点，即payload index */
	public int startTime = 0;
	/**
	 * Hour shown at the rightmost slot 23; inputReadDataDsc replaces it when day records are
	 * loaded.
	 */
	public int endTime = 24;

	/**
	 * Bounds on max minus min that choose the grid step: a spread under 7 gives step 1, under 13
	 * step 2, under 25 step 5, under 50 step 10, and anything larger step 20.
	 */
	private final int SEGMENG_SPLITE_LINE_VALUE_XS = 7;
	private final int SEGMENG_SPLITE_LINE_VALUE_S = 13;
	private final int SEGMENG_SPLITE_LINE_VALUE_M = 25;
	private final int SEGMENG_SPLITE_LINE_VALUE_L = 50;
	/**
	 * Value covered by one grid interval; calculateYBaseScop overwrites this default before any
	 * point is computed.
	 */
	public int readScale = 5;
	private final int READ_SCALE_XS = 1;
	private final int READ_SCALE_S = 2;
	private final int READ_SCALE_M = 5;
	private final int READ_SCALE_L = 10;
	private final int READ_SCALE_XL = 20;
	/** 不在(-30,150)之间的数值均为非法数据,丢弃 */
	private int unvalueMin = -30, unvalueMax = 150;
	/** X轴显示数据点数，恒定24 */
	private final int xSegment = 24;
	/** Y轴显示分割条数 9条 */
	private final int ySegment = 9;
	public final int xOffsetIcon = -40;
	public final int yOffsetIcon = -60;
	/**
	 * Half the side of the square built around each point, so each square is 60 px wide.
	 */
	private final int rRect = 30;
	public final int TextSizeDp = 10;
	/**
	 * Nine intervals need ten lines, stored bottom first.
	 */
	public float[] yPointYAxis = new float[10];// 对应10条线
	public float[] xPointXAxis = new float[24];

	public boolean isValid() {
		return isValid;
	}

	/**
	 * load 实时数据，data为空时不初始化，保持无效
	 * 
	 * @param vheight
	 * @param data
	 * @param startTime
	 */
	public TemperCordinate(int vheight, float[] data, int startTime) {
		// An empty array leaves every derived field null and isValid false, so callers must check
		// isValid() first; a null array throws here. Longer arrays are kept whole, but only their
		// first 24 entries are scaled and placed.
		if (data.length > 0) {
			height = vheight;
			// Example: a 300 px tall view gives a width of about 800.
			wdith = 8f / 3 * height;
			this.startTime = startTime;
			dataAry = data;
			initWorld();
			isValid = true;
		}
	}

	/**
	 * load 日记录 数据
	 * 
	 * @param vheight
	 * @param dayReaderData
	 * @param isTemper true取温度，false取湿度
	 * @param currentHour
	 */
	public TemperCordinate(int vheight, List<ReadData> dayReaderData, boolean isTemper, int currentHour) {
		height = vheight;
		wdith = 8f/3 * height;

		// A null or empty list still yields a valid chart with no points, ending at the current
		// hour.
		inputReadDataDsc(dayReaderData, isTemper, currentHour);
		initWorld();
		isValid = true;
	}

	
	public TemperCordinate(int vheight){
		height = vheight;
		wdith =  8f/3 * height;
		// All 24 slots are invalid, so only the grid is computed and no point is placed.
		dataAry = new float[xSegment];
		Arrays.fill(dataAry, MINDATA);
		 
		initWorld();
		isValid = true;
	}
	/**
	 * 按小时把读数排入24点的采样数组，endTime对应最右端
	 * 
	 * @param mReaderDatas
	 * @param isTemper
	 * @param currentHour
	 */
	private void inputReadDataDsc(List<ReadData> mReaderDatas, boolean isTemper, int currentHour) {

		dataAry = new float[xSegment];
		// 初始化数组，全部标为无效值
		for (int i = 0; i < xSegment; i++) {
			dataAry[i] = MINDATA;
		}
		// 没有数据时以当前小时为终点，否则以最后一条数据的小时为终点
		if (mReaderDatas == null || mReaderDatas.isEmpty()) {
			endTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		} else {
			endTime = mReaderDatas.get(mReaderDatas.size() - 1).getHour();
		}

		/**
		 * 采样点恒为24个,没有数据的点保持无效值MINDATA,
		 * 每条数据按与endTime的小时差放到从右往左的位置
		 */

		for (int i = 0; mReaderDatas != null && i < mReaderDatas.size(); i++) {

			ReadData readData = mReaderDatas.get(i);

			int k = endTime - readData.getHour();
			float Y = 0;
			if (isTemper) {
				Y = readData.getReaderTemper();
			} else {
				Y = readData.getReaderHumid();
			}
			// Hours before endTime wrap across midnight. With endTime 5, a record at hour 22 gives
			// k = -17, then 7, and lands in slot 16; a record at hour 5 lands in slot 23. A later
			// record for the same hour overwrites an earlier one.
			k = k < 0 ? k + 24 : k;
			// Readings outside the open range (-30,150) are dropped, leaving MINDATA in their
			// slot.
			if (k < 24 && (Y > unvalueMin && Y < unvalueMax)) {
				dataAry[23 - k] = Y;
			}
		}

	}

	private void initWorld() {

		// Must run first, because point positions use the readScale, yBase and yScop it sets.
		calculateYBaseScop();
		calculateOPoint();
		calculatePointCordinateRect();
		calculateAxis();
	}

	private void calculateOPoint() {
		// The origin is the left edge at the bottom of the view, since screen Y grows downward.
		xOPoint = wdith * 0;
		yOPoint = (height - height * 0);
		// 10 dp turned into pixels with the system display metrics.
		textSizePx = getRawSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeDp);
		xOffsetIconDp = ScreenUtils.px2dip(xOffsetIcon);
		yOffsetIconDp = ScreenUtils.px2dip(yOffsetIcon);
	}

	/**
	 * 计算Y轴显示范围：yBase,y轴最低点基准值 yScop ,y轴显示范围值，
	 * 无效值MINDATA不参与最小值计算
	 */
	private void calculateYBaseScop() {

		// Starting bounds lie outside the accepted data range. If every slot is MINDATA, min stays
		// 200 and max stays -100, so the step becomes 1 and yBase 199.
		float min = 200, max = -100;

		for (int i = 0; i < 24 && i < dataAry.length; i++) {
			if ((dataAry[i] < min && dataAry[i] != MINDATA)) {
				min = dataAry[i];
			}
			if (dataAry[i] > max) {
				max = dataAry[i];
			}
		}
		// 确定步进值
		if (max - min < SEGMENG_SPLITE_LINE_VALUE_XS) {
			readScale = READ_SCALE_XS;// 微步 y轴小格代表一度
		} else if (max - min < SEGMENG_SPLITE_LINE_VALUE_S) {
			readScale = READ_SCALE_S;// 小步 y轴小格代表两度
		} else if (max - min < SEGMENG_SPLITE_LINE_VALUE_M) {
			readScale = READ_SCALE_M;// 中步 y轴小格代表5度
		} else if (max - min < SEGMENG_SPLITE_LINE_VALUE_L) {
			readScale = READ_SCALE_L;// 大步 y轴小格代表10度
		} else {
			readScale = READ_SCALE_XL;// 超大步，y轴小格代表20度
		}
		// 计算Y轴基线值
		int d = (int) Math.floor(min / readScale);// 向下取整
		// Example: readings from 18.5 to 27 spread 8.5, giving step 2. floor(18.5/2) = 9, so yBase
		// = 16 and yScop = 18, and the lowest reading sits between one and two steps above the
		// base.
		yBase = readScale * (d - 1);// 基线=步长*（数据最小值的floor-1）
		// 计算Y轴显示范围
		yScop = readScale * ySegment;// 范围=步长*9
	}

	/**
	 * dataAry 采样数据
	 */
	private void calculatePointCordinateRect() {

		rectAry = new Rect[dataAry.length];
		xPoint = new float[dataAry.length];
		yPoint = new float[dataAry.length];
		for (int i = 0; i < 24 && i < dataAry.length; i++) {
			if (dataAry[i] != MINDATA) {
				// Slot i sits at i/24 of the width, so slot 23 stops one step short of the right
				// edge; width 800 puts slot 12 at x = 400.
				xPoint[i] = (i / 24.0f) * wdith;
				yPoint[i] = height - ((dataAry[i] - yBase + readScale) / yScop) * height;
				Rect rect = new Rect((int) xPoint[i] - rRect, (int) yPoint[i] - rRect, (int) xPoint[i] + rRect, (int) yPoint[i] + rRect);
				rectAry[i] = rect;
			}
		}
	}

	private void calculateAxis() {
		for (int i = 0; i <= 9; i++) {
			// i = 0 gives the bottom (y = height) and i = 9 gives the top (y = 0).
			yPointYAxis[i] = height - (i / (float) ySegment) * height;
		}
		for (int i = 0; i < 24; i++) {
			xPointXAxis[i] = (i / (float) xSegment) * wdith;
		}
	}

	private int getRawSize(int unit, float size) {
		Resources r = Resources.getSystem();
		return (int) TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}
}
