/*
 * Profit report screen showing two money totals and a pie chart for the current month. onLoadData
 * formats the current year and month, requests profits for them and sets up the chart's look. The
 * reply, code 16773129, arrives in handleMessage. It fills both totals and the three-value array
 * val, then setPieChartData turns val into slices. Labels in mParties, values in val and the
 * colors list are matched by index 0 to 2.
 */
package android.osm.shop.shopboss.ui;

import android.graphics.Color;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.util.http.json.bean.Profits;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProfitReportActivity extends OSMBaseActivity {

	private LinearLayout lloTabOrderTotal;
	private LinearLayout lloTabOrderAmount;
	private TextView txtTabOrderTotal;
	private TextView txtTabOrderAmount;

	private PieChart pieChart;

	/**
	 * String resources for the three slice labels, in the same index order as val.
	 */
	private int[] mParties = new int[] { R.string.hui_yuan_xia_dan_shou_ru,
			R.string.dai_ke_xia_dan_shou_ru, R.string.bi_fa_zhi_chu };

	private Profits.ProfitsResponse response;
	/**
	 * The three slice values, set from the profits reply just before the chart is rebuilt.
	 */
	private float[] val = new float[3];
	private String orderdateyear="";
	private String orderdatemonth="";
	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_profit_report);
		initActivityHead(R.string.li_run_bao_biao);

		lloTabOrderTotal = (LinearLayout) find(R.id.lloTabOrderTotal);
		lloTabOrderAmount = (LinearLayout) find(R.id.lloTabOrderAmount);
		txtTabOrderTotal = (TextView) find(R.id.txtTabOrderTotal);
		txtTabOrderAmount = (TextView) find(R.id.txtTabOrderAmount);
		pieChart = (PieChart) find(R.id.pieChart);
	}

	private void setPieChartProperty() {
		// Both callbacks are empty, so selecting a slice only triggers the chart's own highlight.
		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry entry, int dataSetIndex,
					Highlight highlight) {
			}

			@Override
			public void onNothingSelected() {
			}
		});
		pieChart.setNoDataText(getString(R.string.zan_wu_shu_ju));
		// Slices show their share of the total. For example, values 300, 100 and 100 show as 60%,
		// 20% and 20%.
		pieChart.setUsePercentValues(true);
		pieChart.setDescription("");

		pieChart.setDragDecelerationFrictionCoef(0.95f);

		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColorTransparent(true);
		pieChart.setTransparentCircleColor(Color.WHITE);
		pieChart.setTransparentCircleAlpha(110);
		// The hole covers 40% of the radius and the translucent ring reaches 43%, so the ring is a
		// 3% band around the hole.
		pieChart.setHoleRadius(40f);
		pieChart.setTransparentCircleRadius(43f);

		pieChart.setDrawCenterText(false);

		pieChart.setDrawSliceText(false);

		pieChart.setRotationAngle(0);
		pieChart.setRotationEnabled(true);
		pieChart.setCenterText("中心");
		Legend l = pieChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
		l.setTextSize(getDimen(R.dimen.dimen_14dp));
	}

	private void setPieChartData() {
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		// Builds one label and one entry per value, with x index i. The modulo keeps the label
		// index inside mParties.
		for (int i = 0; i < val.length; i++) {
			xVals.add(getString(mParties[i % mParties.length]));
			yVals.add(new Entry(val[i], i));
		}

		// create pie data set
		PieDataSet dataSet = new PieDataSet(yVals, "");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);

		// Colors go to slices by index: azure for val[0], blue for val[1] and red for val[2].
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(getResColor(R.color.txt_azure));
		colors.add(getResColor(R.color.txt_bule));
		colors.add(getResColor(R.color.txt_red));
		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);
		// PercentFormatter adds a percent sign to the percentage values made by
		// setUsePercentValues.
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(getDimen(R.dimen.dimen_14dp));
		data.setValueTextColor(Color.WHITE);
		pieChart.setData(data);

		// undo all highlights
		pieChart.highlightValues(null);

		pieChart.invalidate();
		pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
	}

	@Override
	protected void onLoadData() {
		showLoadingDialog();
		// Formats with the default locale and time zone: a four-digit year and a zero-padded
		// month, for example month 3 becomes "03".
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		this.orderdateyear=yearFormat.format(new Date());
		
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		this.orderdatemonth=monthFormat.format(new Date());

		mService.getProfits(orderdateyear, orderdatemonth, mHandler);
		// Chart styling is set here, and data is added only when the profits reply is handled.
		setPieChartProperty();
	}

	@Override
	public void onVClick(View v) {
		super.onVClick(v);
		switch (v.getId()) {

		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 16773129:
			switch (msg.arg1) {
			case APIState.STATE_SUCCESS:
				response = (Profits.ProfitsResponse) msg.obj;
				// "0.00" gives two decimals, for example 12.5 becomes "12.50". The amount tab
				// shows the sum of the O2O and ZZ prices, for example 100.5 + 20 gives "120.50".
				txtTabOrderTotal.setText(new DecimalFormat("0.00").format(response.getZcprice()));
				txtTabOrderAmount.setText(new DecimalFormat("0.00").format(response.getSrO2OPrice() + response.getSrZZPrice()));

				// This order must match the colors list in setPieChartData: ZZ gets azure, O2O
				// gets blue and Zc gets red.
				val[0] = response.getSrZZPrice();
				val[1] = response.getSrO2OPrice();
				val[2] = response.getZcprice();

				setPieChartData();

				break;
			case APIState.STATE_NET_ERROR:
				showToast(msg.arg2);
				break;
			default:
				break;
			}
			break;
		}
	}
}
