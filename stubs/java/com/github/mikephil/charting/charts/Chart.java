// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.charts;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * 图表的共同部分：数据、点击选中、图例、说明文字和没有数据时的提示。
 * 子类画出图表（drawChart）并把触摸点换算成被点中的值（getHighlightByTouchPoint）。
 * 文字和图例的大小都以 dp 设置。
 */
public abstract class Chart<T extends ChartData<?>> extends View {

	protected T mData;
	/** 当前选中的值，null 表示没有 */
	protected Highlight[] mIndicesToHighlight;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnChartValueSelectedListener mSelectionListener;
	private Legend mLegend = new Legend();
	private String mNoDataText = "No chart data available.";
	private String mDescription = "";
	/** 说明文字的位置（像素），未设置时在右下角 */
	private float mDescriptionX = -1f;
	private float mDescriptionY = -1f;
	private float mDescriptionTextSize = 9f;
	private int mDescriptionColor = Color.BLACK;

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置数据并清除选中，重画 */
	public void setData(T data) {
		mData = data;
		mIndicesToHighlight = null;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		mSelectionListener = l;
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setDescriptionPosition(float x, float y) {
		mDescriptionX = x;
		mDescriptionY = y;
	}

	public void setDescriptionTextSize(float size) {
		mDescriptionTextSize = size;
	}

	public void setDescriptionColor(int color) {
		mDescriptionColor = color;
	}

	public Legend getLegend() {
		return mLegend;
	}

	/** 设置选中的值，null 为全部取消 */
	public void highlightValues(Highlight[] highs) {
		mIndicesToHighlight = highs;
		invalidate();
	}

	/** 不做动画，直接重画 */
	public void animateY(int durationMillis, Easing.EasingOption easing) {
		// The library animates over the given duration with the easing; here both arguments are
		// ignored.
		invalidate();
	}

	/** 不做动画，直接重画 */
	public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX,
			Easing.EasingOption easingY) {
		// The library animates each axis with its own duration and easing; here all four arguments
		// are ignored.
		invalidate();
	}

	protected boolean isHighlighted(int xIndex, int dataSetIndex) {
		if (mIndicesToHighlight == null)
			return false;
		for (Highlight h : mIndicesToHighlight) {
			if (h.getXIndex() == xIndex && h.getDataSetIndex() == dataSetIndex)
				return true;
		}
		return false;
	}

	/** dp 转为像素 */
	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	/** 当前画笔文字的高度 */
	protected float textHeight() {
		return mPaint.descent() - mPaint.ascent();
	}

	/** 当前画笔下最宽的文字宽度 */
	protected float maxTextWidth(List<String> texts) {
		float max = 0f;
		for (String s : texts)
			max = Math.max(max, mPaint.measureText(s));
		return max;
	}

	/** 以 centerY 为垂直中心画一行文字 */
	protected void drawTextCentered(Canvas canvas, String text, float x, float centerY) {
		canvas.drawText(text, x, centerY - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mData == null || mData.getYValCount() == 0) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.rgb(247, 189, 51));
			mPaint.setTextSize(dp(12f));
			mPaint.setTextAlign(Paint.Align.CENTER);
			drawTextCentered(canvas, mNoDataText, getWidth() / 2f, getHeight() / 2f);
			return;
		}
		drawChart(canvas);
		if (!TextUtils.isEmpty(mDescription)) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mDescriptionColor);
			mPaint.setTextSize(dp(mDescriptionTextSize));
			mPaint.setTextAlign(Paint.Align.RIGHT);
			float x = mDescriptionX >= 0 ? mDescriptionX : getWidth() - getPaddingRight() - dp(5f);
			float y = mDescriptionY >= 0 ? mDescriptionY : getHeight() - getPaddingBottom() - dp(5f);
			canvas.drawText(mDescription, x, y, mPaint);
		}
	}

	/**
	 * 抬起手指时选中手指下的值并通知监听器，点在空白处则取消选中。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mData == null || mData.getYValCount() == 0)
			return super.onTouchEvent(event);
		// Only the lift of a finger counts here, while the library's touch listener also drags,
		// pinch-zooms, double-tap-zooms and flings the chart.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
			if (h == null) {
				mIndicesToHighlight = null;
				invalidate();
				if (mSelectionListener != null)
					mSelectionListener.onNothingSelected();
			} else {
				// A second tap on the value that is already selected keeps it selected here, while
				// the library clears it.
				mIndicesToHighlight = new Highlight[] { h };
				invalidate();
				if (mSelectionListener != null) {
					Entry e = mData.getDataSetByIndex(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
					mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
				}
			}
		}
		return true;
	}

	/** 画出有数据的图表 */
	protected abstract void drawChart(Canvas canvas);

	/** 触摸点下的值，没有时为 null */
	protected abstract Highlight getHighlightByTouchPoint(float x, float y);

	/** 图例占的大小（像素）：在右侧时是宽度，在下方时是高度 */
	protected float getLegendSize(List<String> labels) {
		mPaint.setTextSize(dp(mLegend.getTextSize()));
		float form = dp(mLegend.getFormSize());
		if (mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART)
			return form + dp(4f) + maxTextWidth(labels) + dp(5f);
		return Math.max(form, textHeight()) + dp(5f);
	}

	/** 画图例：每项一个色块加文字，在右侧竖排或在下方横排 */
	protected void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
		float form = dp(mLegend.getFormSize());
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(dp(mLegend.getTextSize()));
		mPaint.setTextAlign(Paint.Align.LEFT);
		float line = Math.max(form, textHeight());
		float x, y;
		if (mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
			float space = dp(mLegend.getYEntrySpace());
			float total = labels.size() * line + Math.max(labels.size() - 1, 0) * space;
			x = getWidth() - getPaddingRight() - getLegendSize(labels) + dp(5f);
			y = (getHeight() - total) / 2f + dp(mLegend.getYOffset());
			for (int i = 0; i < labels.size(); i++) {
				drawLegendItem(canvas, labels.get(i), colors.get(i), x, y + line / 2f, form);
				y += line + space;
			}
		} else {
			x = getPaddingLeft() + dp(5f);
			y = getHeight() - getPaddingBottom() - dp(5f) - dp(mLegend.getYOffset()) - line / 2f;
			for (int i = 0; i < labels.size(); i++) {
				drawLegendItem(canvas, labels.get(i), colors.get(i), x, y, form);
				x += form + dp(4f) + mPaint.measureText(labels.get(i)) + dp(mLegend.getXEntrySpace());
			}
		}
	}

	private void drawLegendItem(Canvas canvas, String label, int color, float x, float centerY, float form) {
		mPaint.setColor(color);
		canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, mPaint);
		mPaint.setColor(Color.BLACK);
		drawTextCentered(canvas, label, x + form + dp(4f), centerY);
	}
}
