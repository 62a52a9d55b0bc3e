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

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 饼图：每个值一块，从起始角度（0 度为 3 点钟方向，顺时针）起按值的比例分角度；
 * 有孔时画成环，孔是透明的。点在某一块上即选中该块的值。不能转动。
 */
public class PieChart extends Chart<PieData> {

	private boolean mUsePercentValues;
	/**
	 * With the hole enabled, this stub leaves it unpainted so the background shows through. The
	 * library fills it with the hole color, white by default, unless setHoleColorTransparent(true)
	 * is used. That call and the three transparent-circle setters do nothing here, whereas the
	 * library draws a translucent ring around the hole.
	 */
	private boolean mDrawHole = true;
	/** 孔的半径占饼半径的百分比 */
	private float mHoleRadius = 50f;
	private boolean mDrawCenterText = true;
	private String mCenterText;
	private boolean mDrawSliceText = true;
	/**
	 * setRotationEnabled and setDragDecelerationFrictionCoef have empty bodies, so a touch never
	 * turns this pie. In the library, dragging rotates the chart by default.
	 */
	private float mRotationAngle = 270f;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 为 true 时数值显示为占总数的百分比 */
	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	/** 图表不能转动 */
	public void setDragDecelerationFrictionCoef(float coef) {
	}

	/** 图表不能转动 */
	public void setRotationEnabled(boolean enabled) {
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	/** 孔总是透明的 */
	public void setHoleColorTransparent(boolean enabled) {
	}

	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	/** 不画孔外的半透明环 */
	public void setTransparentCircleColor(int color) {
	}

	/** 不画孔外的半透明环 */
	public void setTransparentCircleAlpha(int alpha) {
	}

	/** 不画孔外的半透明环 */
	public void setTransparentCircleRadius(float percent) {
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setCenterText(String text) {
		mCenterText = text;
	}

	/** 为 true 时在块上数值下方画 x 标签 */
	public void setDrawSliceText(boolean enabled) {
		mDrawSliceText = enabled;
	}

	/** 第一块的起始角度（度） */
	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	/** 图例的颜色：第 i 个 x 标签用第 i 块的颜色 */
	private List<Integer> getLegendColors() {
		List<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < mData.getXVals().size(); i++)
			colors.add(mData.getDataSet().getColor(i));
		return colors;
	}

	/** 饼所在的正方形区域（像素），四周留出选中块移出的距离 */
	private RectF getCircleBox() {
		float offset = dp(5f);
		RectF r = new RectF(getPaddingLeft() + offset, getPaddingTop() + offset,
				getWidth() - getPaddingRight() - offset, getHeight() - getPaddingBottom() - offset);
		if (getLegend().getPosition() == Legend.LegendPosition.RIGHT_OF_CHART)
			r.right -= getLegendSize(mData.getXVals());
		else
			r.bottom -= getLegendSize(mData.getXVals());
		float radius = Math.min(r.width(), r.height()) / 2f - dp(mData.getDataSet().getSelectionShift());
		return new RectF(r.centerX() - radius, r.centerY() - radius, r.centerX() + radius, r.centerY() + radius);
	}

	private float getTotal() {
		float total = 0f;
		for (Entry e : mData.getDataSet().getYVals())
			total += e.getVal();
		return total;
	}

	private float getInnerRadius(float radius) {
		return mDrawHole ? radius * mHoleRadius / 100f : 0f;
	}

	@Override
	protected void drawChart(Canvas canvas) {
		RectF box = getCircleBox();
		PieDataSet set = mData.getDataSet();
		List<Entry> entries = set.getYVals();
		float total = getTotal();
		float radius = box.width() / 2f;
		float inner = getInnerRadius(radius);
		// 每块画成一段粗弧线，弧线宽度即环宽，孔就是透明的
		float mid = (radius + inner) / 2f;
		float shift = dp(set.getSelectionShift());
		float angle = mRotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = total > 0f ? 360f * e.getVal() / total : 0f;
			double middle = Math.toRadians(angle + sweep / 2f);
			float cx = box.centerX();
			float cy = box.centerY();
			if (isHighlighted(e.getXIndex(), 0)) {
				cx += (float) Math.cos(middle) * shift;
				cy += (float) Math.sin(middle) * shift;
			}
			float gap = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0f;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(radius - inner);
			mPaint.setColor(set.getColor(i));
			canvas.drawArc(new RectF(cx - mid, cy - mid, cx + mid, cy + mid), angle + gap / 2f, sweep - gap,
					false, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(set.getValueTextColor());
			mPaint.setTextSize(dp(set.getValueTextSize()));
			float value = mUsePercentValues && total > 0f ? e.getVal() / total * 100f : e.getVal();
			float tx = cx + (float) Math.cos(middle) * mid;
			float ty = cy + (float) Math.sin(middle) * mid;
			drawTextCentered(canvas, mData.getFormattedValue(value), tx, ty);
			if (mDrawSliceText && e.getXIndex() < mData.getXVals().size())
				drawTextCentered(canvas, mData.getXVals().get(e.getXIndex()), tx, ty + textHeight());
			angle += sweep;
		}
		if (mDrawHole && mDrawCenterText && mCenterText != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(dp(12f));
			drawTextCentered(canvas, mCenterText, box.centerX(), box.centerY());
		}
		drawLegend(canvas, mData.getXVals(), getLegendColors());
	}

	/** 由触摸点到圆心的距离和角度找出所在的块；在环外、孔内或总数为 0 时为 null */
	@Override
	protected Highlight getHighlightByTouchPoint(float x, float y) {
		RectF box = getCircleBox();
		float total = getTotal();
		float radius = box.width() / 2f;
		float dx = x - box.centerX();
		float dy = y - box.centerY();
		double dist = Math.sqrt(dx * dx + dy * dy);
		if (total <= 0f || dist > radius || dist < getInnerRadius(radius))
			return null;
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
		angle = (angle % 360f + 360f) % 360f;
		float start = 0f;
		for (Entry e : mData.getDataSet().getYVals()) {
			float sweep = 360f * e.getVal() / total;
			if (angle < start + sweep)
				return new Highlight(e.getXIndex(), 0);
			start += sweep;
		}
		return null;
	}
}
