// Stand-in for the outside chart library (com.github.mikephil.charting), written for this app:
// only the members that the app's screens call.
package com.github.mikephil.charting.charts;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 竖向柱状图。内容区按 x 标签个数等分成格，第 i 格画 x 索引为 i 的柱子（多个数据集时在格内并排），
 * 标签在下方，数值轴标签在左侧或右侧（看哪个轴画标签）。点在某一格内即选中该格的值。
 * 不能缩放，不画网格和阴影。
 */
public class BarChart extends Chart<BarData> {

	private XAxis mXAxis = new XAxis();
	private YAxis mAxisLeft = new YAxis();
	private YAxis mAxisRight = new YAxis();
	private boolean mDrawValueAboveBar = true;
	/** 值的个数不少于它时不画柱上的数值 */
	private int mMaxVisibleCount = 100;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	/** 图表不能缩放 */
	public void setScaleEnabled(boolean enabled) {
	}

	/** 图表不能缩放 */
	public void setPinchZoom(boolean enabled) {
	}

	/** 图表不能缩放 */
	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	/** 图表不能缩放，总是整屏显示 */
	public void fitScreen() {
		// The library's fitScreen resets zoom and pan; here nothing can zoom, so it only redraws.
		invalidate();
	}

	/** 不画网格背景 */
	public void setDrawGridBackground(boolean enabled) {
	}

	/** 不画柱子阴影 */
	public void setDrawBarShadow(boolean enabled) {
	}

	/** 不画边框 */
	public void setDrawBorders(boolean enabled) {
	}

	public void setDrawValueAboveBar(boolean enabled) {
		mDrawValueAboveBar = enabled;
	}

	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleCount = count;
	}

	/** 横向柱状图返回 true */
	protected boolean isHorizontal() {
		return false;
	}

	/** 数值轴的设置取自画标签的那个轴 */
	private YAxis getValueAxis() {
		if (!mAxisLeft.isDrawLabelsEnabled() && mAxisRight.isDrawLabelsEnabled())
			return mAxisRight;
		return mAxisLeft;
	}

	/** 数值轴的最大值：最大值加上顶部留白 */
	private float getAxisMax() {
		float max = mData.getYMax();
		if (max <= 0f)
			max = 1f;
		return max * (1f + getValueAxis().getSpaceTop() / 100f);
	}

	/** 轴上标签对应的数值，从 0 到最大值等分 */
	private float getAxisValue(YAxis axis, int i) {
		return getAxisMax() * i / Math.max(axis.getLabelCount() - 1, 1);
	}

	private List<String> getAxisLabels(YAxis axis) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < Math.max(axis.getLabelCount(), 2); i++)
			labels.add(axis.getFormattedLabel(getAxisValue(axis, i)));
		return labels;
	}

	private List<String> getLegendLabels() {
		List<String> labels = new ArrayList<String>();
		for (BarDataSet set : mData.getDataSets())
			labels.add(set.getLabel());
		return labels;
	}

	/** 画柱子的区域（像素） */
	protected RectF getContentRect() {
		float offset = dp(5f);
		RectF r = new RectF(getPaddingLeft() + offset, getPaddingTop() + offset,
				getWidth() - getPaddingRight() - offset, getHeight() - getPaddingBottom() - offset);
		r.bottom -= getLegendSize(getLegendLabels());
		if (!isHorizontal()) {
			mPaint.setTextSize(dp(mXAxis.getTextSize()));
			r.bottom -= textHeight() + dp(4f);
			mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
			if (mAxisLeft.isDrawLabelsEnabled())
				r.left += maxTextWidth(getAxisLabels(mAxisLeft)) + dp(4f);
			r.top += textHeight() / 2f;
			mPaint.setTextSize(dp(mAxisRight.getTextSize()));
			if (mAxisRight.isDrawLabelsEnabled())
				r.right -= maxTextWidth(getAxisLabels(mAxisRight)) + dp(4f);
		} else {
			mPaint.setTextSize(dp(mXAxis.getTextSize()));
			r.left += maxTextWidth(mData.getXVals()) + dp(4f);
			mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
			if (mAxisLeft.isDrawLabelsEnabled())
				r.top += textHeight() + dp(4f);
			r.right -= maxTextWidth(getAxisLabels(getValueAxis())) / 2f;
			mPaint.setTextSize(dp(mAxisRight.getTextSize()));
			if (mAxisRight.isDrawLabelsEnabled())
				r.bottom -= textHeight() + dp(4f);
		}
		return r;
	}

	/** 第 dataSetIndex 个数据集中 e 的柱子 */
	private RectF getBarRect(RectF content, BarEntry e, int dataSetIndex) {
		int xCount = mData.getXVals().size();
		int setCount = mData.getDataSets().size();
		float space = mData.getDataSetByIndex(dataSetIndex).getBarSpacePercent() / 100f;
		float length = e.getVal() / getAxisMax();
		if (!isHorizontal()) {
			float slot = content.width() / xCount;
			float barWidth = slot * (1f - space) / setCount;
			float left = content.left + e.getXIndex() * slot + slot * space / 2f + dataSetIndex * barWidth;
			return new RectF(left, content.bottom - content.height() * length, left + barWidth, content.bottom);
		}
		float slot = content.height() / xCount;
		float barHeight = slot * (1f - space) / setCount;
		float bottom = content.bottom - e.getXIndex() * slot - slot * space / 2f - dataSetIndex * barHeight;
		return new RectF(content.left, bottom - barHeight, content.left + content.width() * length, bottom);
	}

	@Override
	protected void drawChart(Canvas canvas) {
		RectF content = getContentRect();
		List<String> xVals = mData.getXVals();
		int xCount = xVals.size();
		mPaint.setStyle(Paint.Style.FILL);

		// x 轴标签和轴线
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(dp(mXAxis.getTextSize()));
		if (!isHorizontal()) {
			mPaint.setTextAlign(Paint.Align.CENTER);
			float slot = content.width() / xCount;
			for (int i = 0; i < xCount; i++)
				canvas.drawText(xVals.get(i), content.left + slot * (i + 0.5f),
						content.bottom + dp(4f) - mPaint.ascent(), mPaint);
			canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
		} else {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			float slot = content.height() / xCount;
			for (int i = 0; i < xCount; i++)
				drawTextCentered(canvas, xVals.get(i), content.left - dp(4f), content.bottom - slot * (i + 0.5f));
			canvas.drawLine(content.left, content.top, content.left, content.bottom, mPaint);
		}

		// 数值轴标签：竖向图在左右两侧，横向图左轴在上、右轴在下
		drawAxisLabels(canvas, content, mAxisLeft, true);
		drawAxisLabels(canvas, content, mAxisRight, false);

		// 柱子和柱上的数值
		boolean drawValues = mData.getYValCount() < mMaxVisibleCount;
		List<BarDataSet> sets = mData.getDataSets();
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			List<BarEntry> entries = set.getYVals();
			for (int j = 0; j < entries.size(); j++) {
				BarEntry e = entries.get(j);
				RectF bar = getBarRect(content, e, s);
				mPaint.setColor(set.getColor(j));
				canvas.drawRect(bar, mPaint);
				if (isHighlighted(e.getXIndex(), s)) {
					mPaint.setColor(Color.argb(100, 0, 0, 0));
					canvas.drawRect(bar, mPaint);
				}
				if (drawValues)
					drawValue(canvas, bar, mData.getFormattedValue(e.getVal()), set);
			}
		}

		List<Integer> colors = new ArrayList<Integer>();
		for (BarDataSet set : sets)
			colors.add(set.getColor(0));
		drawLegend(canvas, getLegendLabels(), colors);
	}

	private void drawAxisLabels(Canvas canvas, RectF content, YAxis axis, boolean left) {
		if (!axis.isDrawLabelsEnabled())
			return;
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(dp(axis.getTextSize()));
		List<String> labels = getAxisLabels(axis);
		for (int i = 0; i < labels.size(); i++) {
			float length = getAxisValue(axis, i) / getAxisMax();
			if (!isHorizontal()) {
				mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
				float x = left ? content.left - dp(4f) : content.right + dp(4f);
				drawTextCentered(canvas, labels.get(i), x, content.bottom - content.height() * length);
			} else {
				mPaint.setTextAlign(Paint.Align.CENTER);
				float y = left ? content.top - dp(4f) - mPaint.descent() : content.bottom + dp(4f) - mPaint.ascent();
				canvas.drawText(labels.get(i), content.left + content.width() * length, y, mPaint);
			}
		}
	}

	/** 数值画在柱顶外侧，或不画在外侧时画在柱顶内侧 */
	private void drawValue(Canvas canvas, RectF bar, String text, BarDataSet set) {
		mPaint.setColor(set.getValueTextColor());
		mPaint.setTextSize(dp(set.getValueTextSize()));
		float gap = dp(4f);
		if (!isHorizontal()) {
			mPaint.setTextAlign(Paint.Align.CENTER);
			float y = mDrawValueAboveBar ? bar.top - gap - mPaint.descent() : bar.top + gap - mPaint.ascent();
			canvas.drawText(text, bar.centerX(), y, mPaint);
		} else {
			mPaint.setTextAlign(mDrawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
			float x = mDrawValueAboveBar ? bar.right + gap : bar.right - gap;
			drawTextCentered(canvas, text, x, bar.centerY());
		}
	}

	/**
	 * 触摸点所在格的 x 索引（竖向图从左到右，横向图从下到上），多个数据集时再按格内位置分；
	 * 点在内容区外或该格没有值时为 null。
	 */
	@Override
	protected Highlight getHighlightByTouchPoint(float x, float y) {
		RectF content = getContentRect();
		if (!content.contains(x, y))
			return null;
		int xCount = mData.getXVals().size();
		int setCount = mData.getDataSets().size();
		float pos = !isHorizontal() ? (x - content.left) / content.width() * xCount
				: (content.bottom - y) / content.height() * xCount;
		int xIndex = Math.min((int) pos, xCount - 1);
		int dataSetIndex = Math.min((int) ((pos - xIndex) * setCount), setCount - 1);
		if (mData.getDataSetByIndex(dataSetIndex).getEntryForXIndex(xIndex) == null)
			return null;
		return new Highlight(xIndex, dataSetIndex);
	}
}
