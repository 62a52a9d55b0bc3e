/*
 * Shows a commission summary screen with four totals, a vertical bar chart of per-period
 * commission and a horizontal bar chart of products. onLoadRes binds the views, then onLoadData
 * shows a loading dialog, calls getFinanceCount with mHandler and configures both charts. When
 * handleMessage receives a successful reply, it writes the totals, stores the lists in fields and
 * fills each chart only if its list is non-empty. The chart click listeners read those same
 * fields, so they depend on a reply having arrived first. The tabs open
 * CommissionManageListActivity with a state code, or open CommissionManagePeriodListActivity
 * directly.
 */
package android.osm.shop.shopboss.ui;

import android.content.Intent;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.util.http.json.bean.FinanceCount;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 佣金管理首页
 * 
 **/
public class CommissionManageActivity extends OSMBaseActivity {

	// 已结算
	private TextView txtTabSettlemented;
	// 待结算
	private TextView txtTabSettlementing;
	// 未完成订单
	private TextView txtTabSettlementNone;
	// 累计收入
	private TextView txtAllSettlement;
	
	/**
	 * Tab containers whose ids are matched in onVClick; lloAllSettlement is looked up but has no
	 * case there.
	 */
	private LinearLayout lloTabSettlemented, lloTabSettlementing, lloTabSettlementNone,lloAllSettlement;
	
	private BarChart barChart;
	private HorizontalBarChart horizontalBarChart;
	
	/**
	 * X-axis labels for the vertical chart, indexed by bar position in setBarChartData; index 5 is
	 * kept for whichever bar is drawn last.
	 */
	String[] barLabels = new String[] {"1期", "2期", "3期", "4期", "5期",
	"本期预计"};
	/**
	 * Period names indexed by bar position in the vertical chart's click handler and used in the
	 * title passed to the period list.
	 */
	String[] periodLabels = new String[] {"第1期", "第2期", "第3期", "第4期", "第5期",
	"第6期"};
	
	private List<FinanceCount.hotproduct> hotproduct;
	/**
	 * Products behind the horizontal chart; bar i is element i of this list, and the click handler
	 * relies on that.
	 */
	private List<FinanceCount.hotyongjinproduct> hotyongjinproduct;
	/**
	 * Per-period commission behind the vertical chart, in bar order; null until the first
	 * successful reply.
	 */
	private List<FinanceCount.yongjingatbycount> yongjingatbycount;

	
	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_commission_manage);
		initActivityHead(R.string.commission_management);
		
		lloAllSettlement = (LinearLayout) find(R.id.lloAllSettlement);
		lloTabSettlemented = (LinearLayout) find(R.id.lloTabSettlemented);
		lloTabSettlementing = (LinearLayout) find(R.id.lloTabSettlementing);
		lloTabSettlementNone = (LinearLayout) find(R.id.lloTabSettlementNone);
		
		txtAllSettlement = (TextView) find(R.id.txtAllSettlement);
		txtTabSettlemented = (TextView) find(R.id.txtTabSettlemented);
		txtTabSettlementing = (TextView) find(R.id.txtTabSettlementing);
		txtTabSettlementNone = (TextView) find(R.id.txtTabSettlementNone);
		
		barChart = (BarChart) find(R.id.barChart);
		horizontalBarChart = (HorizontalBarChart) find(R.id.horizontalBarChart);
	}

	// BarChart的属性
	private void setBarChartProperty(){
		// The listener reads yongjingatbycount by x index, and handleMessage assigns that list
		// before any bars are set on the chart.
		barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				int position = e.getXIndex();
				
				// 最后一项为本期预计，不可点击
				if(position < yongjingatbycount.size() - 1){
					int issueNo = yongjingatbycount.get(position).getQishu();
					String issue = issueNo + "";
					Calendar calendar = Calendar.getInstance();
					String year = calendar.get(Calendar.YEAR) + "";
					// Calendar.MONTH is zero-based, so 1 is added to make the fallback month read
					// 1 to 12.
					String month = (calendar.get(Calendar.MONTH) + 1) + "";
					// The issue number carries the year and month in its leading digits: with more
					// than 4 digits the first four are the year, and with more than 6 digits the
					// fifth and sixth are the month. Otherwise the current calendar values are
					// kept; for example 12345678 gives year 1234 and month 56, while 12345 gives
					// year 1234 and the current month.
					if(issue.length() > 4)
						year = issue.substring(0 , 4);
					if(issue.length() > 6)
						month = issue.substring(4, 6);
					Intent i = new Intent(ME, CommissionManagePeriodListActivity.class);
					// The period label comes from periodLabels by bar position, not from the issue
					// number.
					i.putExtra("title", year + "年" + month + "月 " + periodLabels[position]);
					// The period list receives the raw issue number, not the parsed year and
					// month.
					i.putExtra("Issue", issueNo);
					startActivity(i);
				}
			}
			
			@Override
			public void onNothingSelected() {
				
			}
		});
		// Scaling and double-tap zoom are turned off and fitScreen resets any zoom, which keeps
		// all bars in view.
		barChart.setScaleEnabled(false);
		barChart.setNoDataText(getString(R.string.zan_wu_shu_ju));
		barChart.setDrawGridBackground(false);
		barChart.setDrawBarShadow(false);
		barChart.setDrawValueAboveBar(true);
		barChart.setDrawBorders(false);
		barChart.setMaxVisibleValueCount(60);
		barChart.setPinchZoom(true);
		// The description text is empty, so its position, size and colour settings below only show
		// if text is set later.
		barChart.setDescription("");
		barChart.setDescriptionPosition(250, 30);
		barChart.setDescriptionTextSize(15f);
		barChart.setDescriptionColor(getResColor(R.color.red));
		barChart.setDoubleTapToZoomEnabled(false);
		barChart.fitScreen();
		XAxis xAxis = barChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);
		xAxis.setTextSize(getDimen(R.dimen.dimen_14dp));

		// 将数据转换成指定格式
		ValueFormatter custom = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return new DecimalFormat("###,###,###,##0").format(value);
			}
		};
		
		// 左侧  Y-ticks
		YAxis leftAxis = barChart.getAxisLeft();
		// Passing false lets the chart choose about five evenly spaced labels instead of forcing
		// exactly five.
		leftAxis.setLabelCount(5, false);
		leftAxis.setValueFormatter(custom);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(15f);
		leftAxis.setTextSize(getDimen(R.dimen.dimen_14dp));
		
		// 右侧 Y-ticks
		YAxis rightAxis = barChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setLabelCount(5, false);
		rightAxis.setValueFormatter(custom);
		rightAxis.setSpaceTop(15f);
		// The right axis keeps its range and formatter but hides its labels, so values are read
		// from the left side.
		rightAxis.setDrawLabels(false);
		rightAxis.setTextSize(getDimen(R.dimen.dimen_14dp));
		
		Legend legend = barChart.getLegend();
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setFormSize(9f);
		legend.setTextSize(getDimen(R.dimen.dimen_14dp));
		legend.setXEntrySpace(4f);
	}
	
	// HorizontalBarChart的属性
	private void setHorizontalBarChartProperty(){
		// A tap on a bar opens a web page for the product at the same index in hotyongjinproduct,
		// built by appending that product's id to a fixed product path.
		horizontalBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				int position = e.getXIndex();
				Intent i = new Intent(ME, WebActivity.class);
				i.putExtra("wvType", 0);
				i.putExtra("URL", "http://shop.example/products/product-" + hotyongjinproduct.get(position).getProductid() + ".html");
				startActivity(i);
			}

			@Override
			public void onNothingSelected() {

			}
		});
		horizontalBarChart.setScaleEnabled(false);
		horizontalBarChart.setNoDataText(getString(R.string.zan_wu_shu_ju));
		horizontalBarChart.setDrawGridBackground(false);
		horizontalBarChart.setDrawBarShadow(false);
		horizontalBarChart.setDrawValueAboveBar(true);
		horizontalBarChart.setDrawBorders(false);
		horizontalBarChart.setMaxVisibleValueCount(60);
		horizontalBarChart.setPinchZoom(true);
		horizontalBarChart.setDescription("");
		horizontalBarChart.setDescriptionPosition(250, 30);
		horizontalBarChart.setDescriptionTextSize(15f);
		horizontalBarChart.setDescriptionColor(getResColor(R.color.red));
		horizontalBarChart.setDoubleTapToZoomEnabled(false);
		horizontalBarChart.fitScreen();
		XAxis xAxis = horizontalBarChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);
		xAxis.setTextSize(getDimen(R.dimen.dimen_14dp));

		// 将数据转换成指定格式
		ValueFormatter custom = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return new DecimalFormat("###,###,###,##0").format(value);
			}
		};
		
		// 左侧  Y-ticks
		YAxis leftAxis = horizontalBarChart.getAxisLeft();
		leftAxis.setLabelCount(5, false);
		leftAxis.setValueFormatter(custom);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(15f);
		// Here the left axis labels are hidden and only the right axis shows values, the reverse
		// of the vertical chart.
		leftAxis.setDrawLabels(false);
		leftAxis.setTextSize(getDimen(R.dimen.dimen_14dp));
		
		// 右侧 Y-ticks
		YAxis rightAxis = horizontalBarChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setLabelCount(5, false);
		rightAxis.setValueFormatter(custom);
		rightAxis.setSpaceTop(15f);
		rightAxis.setTextSize(getDimen(R.dimen.dimen_14dp));
		
		Legend legend = horizontalBarChart.getLegend();
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setFormSize(9f);
		legend.setTextSize(getDimen(R.dimen.dimen_14dp));
		legend.setXEntrySpace(4f);
	}
	
	// 设置HorizontalBarChart的数据
	private void setHorizontalBarChartData(){
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		
		// Builds one label and one entry per product, using the list index as the x index so a
		// tapped bar maps back to its product.
		int count = hotyongjinproduct.size();
		String name;
		for (int i = 0; i < count; i++) {
			name = hotyongjinproduct.get(i).getName();
			// Names longer than 10 characters are cut to their first 7 plus "...", so the label
			// stays 10 characters long; a name of exactly 10 is kept whole.
			if(name.length() > 10){
				name = name.substring(0, 7);
				name += "...";
			}
			xVals.add(name);
			yVals.add(new BarEntry(hotyongjinproduct.get(i).getPrice(), i));
		}
		// All bars sit in a single data set, and the legend shows its jin_e label.
		BarDataSet set1 = new BarDataSet(yVals, getString(R.string.jin_e));
		set1.setBarSpacePercent(50f);
		set1.setColors(new int[]{getResColor(R.color.txt_azure)});
		set1.setValueTextColor(getResColor(R.color.txt_azure));

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		// Bar value labels keep one decimal, so 1234.56 shows as 1,234.6.
		ValueFormatter custom = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return new DecimalFormat("###,###,###,##0.0")
						.format(value);
			}
		};
		
		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(getDimen(R.dimen.dimen_14dp));
		data.setValueFormatter(custom);

		horizontalBarChart.setData(data);
		// Only the Y animation runs here, over 700 ms; the vertical chart animates both axes.
		horizontalBarChart.animateY(700, Easing.EasingOption.EaseInCubic);
	}
	
	// 设置BarChart的数据
	private void setBarChartData(){
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

		// At most six bars are drawn, one for each label in barLabels. The last bar drawn is always
		// labelled barLabels[5]. For example, 3 periods give "1期", "2期", "本期预计".
		int count = yongjingatbycount.size() > 6 ? 6 : yongjingatbycount.size();
		for (int i = 0; i < count; i++) {
			if(i < count - 1)
				xVals.add(barLabels[i]);
			else
				xVals.add(barLabels[5]);
			// Entry i takes the price of period i, so with more than six periods only the first
			// six are drawn.
			yVals.add(new BarEntry(yongjingatbycount.get(i).getPrice(), i));
		}
		BarDataSet set1 = new BarDataSet(yVals, getString(R.string.jin_e));
		set1.setBarSpacePercent(50f);
		set1.setColors(new int[]{getResColor(R.color.txt_azure)});
		set1.setValueTextColor(getResColor(R.color.txt_azure));

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		ValueFormatter custom = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return new DecimalFormat("###,###,###,##0.0")
						.format(value);
			}
		};
		
		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(getDimen(R.dimen.dimen_14dp));
		data.setValueFormatter(custom);

		barChart.setData(data);
		barChart.animateXY(700, 700, Easing.EasingOption.EaseInCubic, Easing.EasingOption.EaseInCubic);
	}
	
	@Override
	protected void onLoadData() {
		showLoadingDialog();
		// Both charts are configured right after the request is issued; their data is set later in
		// handleMessage, when the reply comes back through mHandler.
		mService.getFinanceCount(mHandler);
		setBarChartProperty();
		setHorizontalBarChartProperty();
	}

	
	@Override
	public void onVClick(View v) {
		super.onVClick(v);
		switch (v.getId()) {

		// 已结算
		case R.id.lloTabSettlemented:
			// State 1 opens the settled list and state 0 opens the unsettled one; the list screen
			// maps the code to status text and passes it to getFinanceList.
			startActivity(getString(R.string.yong_jin_guan_li) + "-" + getString(R.string.yi_jie_suan), 1);
			break;
			
		// 待结算
		case R.id.lloTabSettlementing:
			startActivity(getString(R.string.yong_jin_guan_li) + "-" + getString(R.string.wei_jie_suan), 0);
			break;
			
		// 未完成定单
		case R.id.lloTabSettlementNone:
			// Unfinished orders skip the list screen and open the period list with Issue 0.
			Intent i = new Intent(ME, CommissionManagePeriodListActivity.class);
			i.putExtra("title", getString(R.string.yong_jin_guan_li) + "-" + getString(R.string.wei_wan_cheng_din_dan));
			i.putExtra("Issue", 0);
			startActivity(i);
			break;
			
		default:
			break;
		}
	}
	
	// 启动页面
	private void startActivity(String title, int commissionState){
		// Overload that opens the list screen with a title and the state code as the
		// commissionState extra, which that screen reads with a default of 0.
		Intent intent = new Intent(ME, CommissionManageListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("commissionState", commissionState);
		startActivity(intent);
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Only messages with this what value are handled; on success, obj holds a
		// FinanceCountResponse.
		case 16773124:
			switch (msg.arg1) {
			case APIState.STATE_SUCCESS:

				FinanceCount.FinanceCountResponse response = (FinanceCount.FinanceCountResponse) msg.obj;
				// Totals show exactly two decimals and no grouping, so 3.5 becomes 3.50 and 1234
				// becomes 1234.00.
				txtAllSettlement.setText(new DecimalFormat("0.00").format(response.getZongshouru()) + "");
				txtTabSettlemented.setText(new DecimalFormat("0.00").format(response.getYijiesuan()) + "");
				txtTabSettlementing.setText(new DecimalFormat("0.00").format(response.getWeijiesuan()) + "");
				txtTabSettlementNone.setText(new DecimalFormat("0.00").format(response.getWeiwancheng()) + "");
				hotproduct = response.getHotproduct();
				hotyongjinproduct = response.getHotyongjingbyproduct();
				yongjingatbycount = response.getSixgat();
				
				// Each chart is filled only when its list is non-empty, so an empty or missing
				// list leaves that chart on its no-data text.
				if(hotyongjinproduct != null && hotyongjinproduct.size() > 0)
					setHorizontalBarChartData();
				
				if(yongjingatbycount != null && yongjingatbycount.size() > 0)
					setBarChartData();

				break;
				
			case APIState.STATE_NET_ERROR:

				// On a network error the toast content comes from arg2, and the totals and charts
				// keep their previous content.
				showToast(msg.arg2);

				break;

			default:
				break;
			}
			break;
		}
	}
	
}
