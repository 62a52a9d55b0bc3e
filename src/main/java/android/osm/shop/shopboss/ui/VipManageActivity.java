/*
 * Shows member statistics: the total member count and total spending, a vertical bar chart of
 * members who joined per month, and a horizontal bar chart of the top members' consumption.
 * onLoadRes binds the views. onLoadData shows a loading dialog, requests the consumption data for
 * the year field, and configures both charts. Charts receive data only later, when handleMessage
 * gets a successful response, stores the two member lists in fields and fills each chart whose
 * list is non-empty. Tapping the member tab opens VipManageListActivity.
 */
package android.osm.shop.shopboss.ui;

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
import com.util.http.json.bean.MemberConsume;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员管理
 */
public class VipManageActivity extends OSMBaseActivity {

	private LinearLayout lloTabVip, lloTabMoney;
	private TextView txtTabVip, txtTabMoney ;
	
	private TextView txtjoinMembersTitle;
	private BarChart barChart;
	private HorizontalBarChart horizontalBarChart;
	
	/**
	 * Sent as the only request parameter; the value is fixed in code and nothing here changes it.
	 */
	private String year = "2015";
	/**
	 * Null until the first successful response; setHorizontalBarChartData reads it without a null
	 * check, so it is only called after handleMessage has checked it.
	 */
	private List<MemberConsume.TopFiveMember> topFiveMembers;
	/**
	 * Set from the same response; setBarChartData and the chart title both assume every element's
	 * getYM() is at least five characters long, or substring throws.
	 */
	private List<MemberConsume.YMJoinMember> joinMembers;
	
	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_vip_manage);
		initActivityHead(R.string.vip_management);

		lloTabVip = (LinearLayout)find(R.id.lloTabVip);
		lloTabMoney = (LinearLayout)find(R.id.lloTabMoney);
		txtTabVip = (TextView)find(R.id.txtTabVip);
		txtTabMoney = (TextView)find(R.id.txtTabMoney);
		
		txtjoinMembersTitle = (TextView)find(R.id.txtjoinMembersTitle);
		barChart = (BarChart)find(R.id.barChart);
		horizontalBarChart = (HorizontalBarChart)find(R.id.horizontalBarChart);
		
	}

	/**
	 * 加入会员人数的图表项目设置
	 */
	private void setBarChartProperty() { 
		
		// The registered selection callbacks take no action.
		barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
			}
			@Override
			public void onNothingSelected() {
			}
		});
		
		// With scaling off and double-tap zoom off below, the pinch-zoom setting has no zoom to
		// apply.
		barChart.setScaleEnabled(false);
		barChart.setNoDataText(getString(R.string.zan_wu_shu_ju)); //如果没有数据显示
		barChart.setDrawGridBackground(false);
		barChart.setDrawBarShadow(false);
		barChart.setDrawValueAboveBar(true);
		barChart.setDrawBorders(false);		//图表边框
		// Value labels above bars are drawn only while fewer than this many entries are visible.
		barChart.setMaxVisibleValueCount(60);
		barChart.setPinchZoom(true);		//为true时x轴和y轴同时缩放

		// An empty description means the position, size and colour below have no visible text to
		// style.
		barChart.setDescription("");		//设置描述表说明的文字
		barChart.setDescriptionPosition(250, 30);
		barChart.setDescriptionTextSize(15);
		barChart.setDescriptionColor(getResColor(R.color.red));
		
		barChart.setDoubleTapToZoomEnabled(false);
		barChart.fitScreen();		//图表在x轴和y轴上缩放重置为1区。所有的缩放被重置为默认缩放级别
		
//		设置x轴属性
		XAxis xAxis = barChart.getXAxis(); 
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); 		//设置x轴上的刻度的位置。顶部或底部
		xAxis.setDrawGridLines(false);					//禁用或启用网格线
		xAxis.setSpaceBetweenLabels(2);					//设置相邻的x轴标签之间的间隔
		xAxis.setTextSize(this.getDimen(R.dimen.dimen_14dp));
		
//		Value Format显示整数，加千位分割符
		ValueFormatter custom = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) { 
				return new DecimalFormat("###,###,###,##0").format(value);
			}
		};
				
//		设置左y轴属性
		YAxis leftAxis = barChart.getAxisLeft(); 
		// Five labels requested but not forced, so the library may choose fewer for a better fit.
		leftAxis.setLabelCount(5, false); 		//该值是y轴线的数量。
		leftAxis.setValueFormatter(custom); 	//显示格式
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART); //确定y轴标签绘制的位置
		// For example, if the highest bar is 100, the axis extends to about 115.
		leftAxis.setSpaceTop(15f); 				//y轴上的轴空间的顶部占总轴范围的比例空间
		leftAxis.setTextSize(this.getDimen(R.dimen.dimen_14dp));
		
//		设置右y轴属性
		YAxis rightAxis = barChart.getAxisRight(); 
		rightAxis.setDrawGridLines(false); 		//禁用或启用网格线
		rightAxis.setLabelCount(5, false);
		rightAxis.setValueFormatter(custom); 
		rightAxis.setSpaceTop(15f); 
		// Only the left axis shows labels on this chart; the horizontal chart does the reverse.
		rightAxis.setDrawLabels(false);//禁用或启用轴标签
		rightAxis.setTextSize(this.getDimen(R.dimen.dimen_14dp));
		
//		设置说明文字的相关属性
		Legend l = barChart.getLegend(); 
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT); 	//图例在图表上的位置
		l.setForm(Legend.LegendForm.SQUARE); 						//设置图例窗体的形状
		l.setFormSize(9f); 									//设置图例形状大小
		l.setTextSize(11f);	//设置图例文字大小
		l.setXEntrySpace(4f);
		// This call replaces the 11f size set two lines above.
		l.setTextSize(this.getDimen(R.dimen.dimen_14dp));
		
	}

	/**
	 * 会员消费的统计表设置
	 */
	private void setHorizontalBarChartProperty() { 
		// Same setup as setBarChartProperty, but the left axis labels are hidden and the right
		// axis keeps its labels and gridlines.
		horizontalBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
			}

			@Override
			public void onNothingSelected() {
			}
		});
		
		horizontalBarChart.setScaleEnabled(false);
		horizontalBarChart.setNoDataText(getString(R.string.zan_wu_shu_ju)); //如果没有数据显示
		horizontalBarChart.setDrawGridBackground(false);
		horizontalBarChart.setDrawBarShadow(false);
		horizontalBarChart.setDrawValueAboveBar(true);
		horizontalBarChart.setDrawBorders(false);		//图表边框
		horizontalBarChart.setMaxVisibleValueCount(60);
		horizontalBarChart.setPinchZoom(true);		//为true时x轴和y轴同时缩放

		horizontalBarChart.setDescription("");		//设置描述表说明的文字
		horizontalBarChart.setDescriptionPosition(250, 30);
		horizontalBarChart.setDescriptionTextSize(15);
		horizontalBarChart.setDescriptionColor(getResColor(R.color.red));
		
		horizontalBarChart.setDoubleTapToZoomEnabled(false);
		horizontalBarChart.fitScreen();		//图表在x轴和y轴上缩放重置为1区。所有的缩放被重置为默认缩放级别
		
//		设置x轴属性
		XAxis xAxis = horizontalBarChart.getXAxis(); 
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); 		//设置x轴上的刻度的位置。顶部或底部
		xAxis.setDrawGridLines(false);					//禁用或启用网格线
		xAxis.setSpaceBetweenLabels(2);					//设置相邻的x轴标签之间的间隔
		xAxis.setTextSize(this.getDimen(R.dimen.dimen_14dp));
		
//		Value Format显示整数，加千位分割符
		ValueFormatter custom = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) { 
				return new DecimalFormat("###,###,###,##0").format(value);
			}
		};
				
//		设置左y轴属性
		YAxis leftAxis = horizontalBarChart.getAxisLeft(); 
		leftAxis.setLabelCount(5, false); 		//该值是y轴线的数量。
		leftAxis.setValueFormatter(custom); 	//显示格式
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART); //确定y轴标签绘制的位置
		leftAxis.setSpaceTop(15f); 				//y轴上的轴空间的顶部占总轴范围的比例空间
		// On a horizontal bar chart the value axis runs horizontally, so this hides one of its two
		// label rows.
		leftAxis.setDrawLabels(false);//禁用或启用轴标签
		leftAxis.setTextSize(this.getDimen(R.dimen.dimen_14dp));
		
//		设置右y轴属性
		YAxis rightAxis = horizontalBarChart.getAxisRight(); 
		rightAxis.setDrawGridLines(false); 		//禁用或启用网格线
		rightAxis.setLabelCount(5, false);
		rightAxis.setValueFormatter(custom); 
		rightAxis.setSpaceTop(15f); 
		rightAxis.setTextSize(this.getDimen(R.dimen.dimen_14dp));
		
//		设置说明文字的相关属性
		Legend l = horizontalBarChart.getLegend(); 
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT); 	//图例在图表上的位置
		l.setForm(Legend.LegendForm.SQUARE); 						//设置图例窗体的形状
		l.setFormSize(9f); 									//设置图例形状大小
		l.setTextSize(11f);	//设置图例文字大小
		l.setXEntrySpace(4f);
		l.setTextSize(this.getDimen(R.dimen.dimen_14dp));
	}
	
	
	/**
	 * 获取数据并显示在图表
	 */
	private void setHorizontalBarChartData() {
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		// The caller only runs this when the list is non-null and non-empty.
		int count = topFiveMembers.size(); //显示的总数
		for (int i = 0; i < count; i++) {
			// Labels and entries are filled in the same loop, so entry i lines up with label i;
			// member names become the category labels.
			xVals.add(topFiveMembers.get(i).getMemberName()); // X轴的提示文字
			// 添加Y轴的数据
			yVals.add(new BarEntry(topFiveMembers.get(i).getTotalConsume(), i)); 
		}

		BarDataSet set1;
		// A single data set labelled with the amount string, shown in the legend.
		set1 = new BarDataSet(yVals, getString(R.string.jin_e)); // barchar提示

		// Half of each slot is gap, so bars take up 50% of their category width.
		set1.setBarSpacePercent(50f); // 柱形图间隔宽度

		set1.setColors(new int[] { getResColor(R.color.txt_azure), });
		set1.setValueTextColor(getResColor(R.color.txt_azure));		//柱上数值的颜色
		
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>(); // 图表的数据结合
		dataSets.add(set1);
		
//		Value Format显示一位小数，加千位分割符
		ValueFormatter custom = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) { 
				return new DecimalFormat("###,###,###,##0.0").format(value);
			}
		};
		
		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(this.getDimen(R.dimen.dimen_14dp));//设置柱上数值字体大小
		data.setValueFormatter(custom); 
		
		horizontalBarChart.setData(data);
		// Each call replaces the chart's previous data and replays the animation.
		horizontalBarChart.animateY(700, Easing.EasingOption.EaseInCubic); 	//给Y轴添加动画
	}
	
	/**
	 * 填充加入会员人数的柱状图数据
	 */
	private void setBarChartData() {
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		int count = joinMembers.size(); //显示的总数
		for (int i = 0; i < count; i++) {
			// Drops the first five characters of the year-month string, keeping its month part,
			// and adds the month suffix string. A seven-character value keeps its last two
			// characters.
			xVals.add(joinMembers.get(i).getYM().substring(5) + getString(R.string.yue)); // X轴的提示文字
			// 添加Y轴的数据
			yVals.add(new BarEntry(joinMembers.get(i).getNum(), i)); 
		}

		BarDataSet set1;
		set1 = new BarDataSet(yVals, getString(R.string.ren_shu)); // barchar提示

		set1.setBarSpacePercent(50f); // 柱形图间隔宽度

		set1.setColors(new int[] { getResColor(R.color.txt_azure), });
		set1.setValueTextColor(getResColor(R.color.txt_azure));		//柱上数值的颜色
		
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>(); // 图表的数据结合
		dataSets.add(set1);
		
//		Value Format显示一位小数，加千位分割符
		ValueFormatter custom = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) { 
				return new DecimalFormat("###,###,###,##0.0").format(value);
			}
		};
		
		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(this.getDimen(R.dimen.dimen_14dp));//设置柱上数值字体大小
		// Counts are also shown with one decimal, so a count of 3 is drawn as "3.0".
		data.setValueFormatter(custom); 
		barChart.setData(data);
		// Animates both axes over 700 ms, while the horizontal chart animates only Y.
		barChart.animateXY(700, 700, Easing.EasingOption.EaseInCubic, Easing.EasingOption.EaseInCubic);		//给X轴和Y轴添加动画
	}

	@Override
	protected void onLoadData() {
		showLoadingDialog();
		// The response arrives later through mHandler and is handled in handleMessage; the chart
		// styling below does not depend on it.
		mService.getMemberConsume(year, mHandler);	//获取会员总数和各信息
		setBarChartProperty();
		setHorizontalBarChartProperty();
	}
	
	@Override
	public void onVClick(View v) {
		super.onVClick(v);
		switch (v.getId()) {
		// Only the member tab has a case; other clicks go only to the base class.
		case R.id.lloTabVip:
			startActivity(VipManageListActivity.class);
			break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Only this message code is handled; arg1 carries the API state, and arg2 carries a
		// message passed to showToast on network error.
		case 16773122:	//商家对应的会员信息
			switch (msg.arg1) {
			case APIState.STATE_NET_ERROR:
				showToast(msg.arg2);
				break;
			case APIState.STATE_SUCCESS:
				MemberConsume.MemberConsumeResponse response = (MemberConsume.MemberConsumeResponse) msg.obj;
				txtTabVip.setText(response.getTotalMember() + ""); 	//总会员数量
				// Two fixed decimals with no forced integer digit, so 12.5 becomes "12.50" and 0.5
				// becomes ".50".
				txtTabMoney.setText(new DecimalFormat("#.00").format(response.getTotalPrice()) + ""); 	//总会员消费金额
				topFiveMembers = response.getTopFiveMember();
				joinMembers = response.getYMJoinMember();
				
				// A missing or empty list leaves the chart empty and clears the title instead of
				// throwing in setBarChartData.
				if(joinMembers !=null && joinMembers.size() > 0){
					setBarChartData();
					// The title takes the first four characters (the year) of the first entry's
					// year-month string, then the year suffix and the heading text.
					txtjoinMembersTitle.setText(joinMembers.get(0).getYM().substring(0, 4) + getString(R.string.nian) +
							getString(R.string.jia_ru_vip_ren_shu)); 
				}
				else {
					txtjoinMembersTitle.setText("");
				}
				
				// With no top members the horizontal chart is not updated and keeps any earlier
				// data, or shows its no-data text.
				if(topFiveMembers !=null && topFiveMembers.size()>0){
					setHorizontalBarChartData();
				}
				break;
			}
			break;

		}
	}

	
}
