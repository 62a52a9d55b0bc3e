/*
 * Shows a retail order summary screen with status counters, a monthly order bar chart and a top
 * products pie chart. onLoadRes binds the views, and onLoadData shows a loading dialog, asks
 * mService for the retail consume data with mHandler as the reply target, and sets up both charts'
 * appearance. The reply arrives in handleMessage, which fills the counters, stores the month list
 * and top product list in fields, and builds chart data from them. Tab clicks open
 * RetailBillListActivity with an order type and state pair, and a pie slice click opens
 * WebActivity for the matching product.
 */
package android.osm.shop.shopboss.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.util.http.json.bean.RetailConsume;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data flows one way: the service reply fills the fields in handleMessage, the set*Data methods
 * read those fields, and the pie click listener reads topFiveProducts again later by slice index.
 */
public class RetailBillActivity extends OSMBaseActivity {
    private LinearLayout lloTabOrderTotal;
    private LinearLayout lloTabOrderAmount;
    private LinearLayout lloTabOrders2;
    private LinearLayout lloTabOrdersSelf;
    private LinearLayout lloTabNotPaid;
    private LinearLayout lloTabDelivering;
    private LinearLayout lloTabDelivered;
    private LinearLayout lloTabServed;
    private LinearLayout lloTabTradingSuccess;
    private TextView txtTabOrderTotal;
    private TextView txtTabOrderAmount;
    private TextView txtTabOrders2;
    private TextView txtTabOrdersSelf;
    private TextView txtTabNotPaid;
    private TextView txtTabDelivering;
    private TextView txtTabDelivered;
    private TextView txtTabServed;
    private TextView txtTabTradingSuccess;
    /**
     * Set from the year part of the first month entry after the month list is reversed in
     * handleMessage.
     */
    private TextView txtBarChartDescription;
    /**
     * Passed unchanged to getRetailConsume in onLoadData; no code in this class assigns it again.
     */
    private String orderdate = "";
    private BarChart barChart;
    private PieChart pieChart;
    /**
     * Both lists are replaced on each response. ymOrders is reversed in place after the bar chart
     * is built, so after that its order is the opposite of the bars.
     */
    private List<RetailConsume.YMOrder> ymOrders;
    /**
     * Null until a successful reply sets it, and set again (possibly to null) by each later one;
     * the pie click handler indexes it directly by slice index.
     */
    private List<RetailConsume.TopFiveProduct> topFiveProducts;

    @Override
    protected void onLoadRes() {
        setContentView(R.layout.a_retail_bill);
        initActivityHead(R.string.ling_shou_ding_dan);
        lloTabOrderTotal = (LinearLayout) find(R.id.lloTabOrderTotal);
        lloTabOrderAmount = (LinearLayout) find(R.id.lloTabOrderAmount);
        lloTabOrders2 = (LinearLayout) find(R.id.lloTabOrders2);
        lloTabOrdersSelf = (LinearLayout) find(R.id.lloTabOrdersSelf);
        lloTabNotPaid = (LinearLayout) find(R.id.lloTabNotPaid);
        lloTabDelivering = (LinearLayout) find(R.id.lloTabDelivering);
        lloTabDelivered = (LinearLayout) find(R.id.lloTabDelivered);
        lloTabServed = (LinearLayout) find(R.id.lloTabServed);
        txtTabOrderTotal = (TextView) find(R.id.txtTabOrderTotal);
        txtTabOrderAmount = (TextView) find(R.id.txtTabOrderAmount);
        txtTabOrders2 = (TextView) find(R.id.txtTabOrders2);
        txtTabOrdersSelf = (TextView) find(R.id.txtTabOrdersSelf);
        txtTabNotPaid = (TextView) find(R.id.txtTabNotPaid);
        txtTabDelivering = (TextView) find(R.id.txtTabDelivering);
        txtTabDelivered = (TextView) find(R.id.txtTabDelivered);
        txtTabServed = (TextView) find(R.id.txtTabServed);
        txtTabTradingSuccess = (TextView) find(R.id.txtTabTradingSuccess);
        txtBarChartDescription = (TextView) find(R.id.txtBarChartDescription);
        barChart = (BarChart) find(R.id.barChart);
        pieChart = (PieChart) find(R.id.pieChart);
    }

    /**
     * Sets only appearance and behaviour of the bar chart; data is attached separately by
     * setBarChartData once a reply arrives. The value listener is empty, so selecting a bar has no
     * effect beyond the chart's own highlight.
     */
    private void setBarChartProperty() {
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
        barChart.setScaleEnabled(false);
        barChart.setNoDataText(getString(R.string.zan_wu_shu_ju));// 设置空表提示文字
        barChart.setDrawGridBackground(false);// 是否绘制背景
        barChart.setDrawBarShadow(false);// 每个BarEntry的背景（可用来作为阴影效果）
        barChart.setDrawValueAboveBar(true);// 值绘制在顶部还是底部(即柱状条的顶端或者底端)
        barChart.setDrawBorders(false);// 是否绘制整个Chart的边框
        barChart.setMaxVisibleValueCount(60);// 设置最大可见数量值，当超过这个数量时值将不会再绘制在柱状条上
        barChart.setPinchZoom(true); // 如果禁用,扩展可以在x轴和y轴分别完成,如果启用,将同时保持x轴Y轴的比例
        barChart.setDescription("");// 设置描述文字
        barChart.setDescriptionPosition(getDimenPixel(R.dimen.dimen_250dp),
                getDimenPixel(R.dimen.dimen_30dp));// 设置描述文字位置
        barChart.setDescriptionTextSize(getDimen(R.dimen.dimen_14dp));// 设置描述文字大小
        barChart.setDescriptionColor(getResColor(R.color.red));// 设置描述文字颜色
        barChart.setDoubleTapToZoomEnabled(false);// 设置是否双击缩放图表
        barChart.fitScreen();// 恢复图表缩放

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 设置X轴位置
        xAxis.setDrawGridLines(false);// X轴网格
        xAxis.setSpaceBetweenLabels(2); // 设置标签之间的间隔
        xAxis.setTextSize(getDimen(R.dimen.dimen_14dp));// 设置文本大小
        // Rounds axis values to whole numbers with thousands grouping, using DecimalFormat's
        // default half-even rounding: 12345.6 becomes "12,346". The same instance is shared by
        // both Y axes.
        final ValueFormatter custom = new ValueFormatter() {// 设置值格式化
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat decimalFormat = new DecimalFormat(
                        "###,###,###,##0");
                return decimalFormat.format(value);
            }
        };

        // Y轴在图表的左侧
        YAxis leftAxis = barChart.getAxisLeft();// 有双Y轴概念
        // Passing false lets the chart choose near five labels instead of forcing exactly five
        // evenly spaced ones.
        leftAxis.setLabelCount(5, false);// 设置Y轴标签数量
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);// 设置Y轴位置,OUTSIDE_CHART表示显示在柱状图外侧
        leftAxis.setSpaceTop(15f);// 设置的图表顶部头部空间空格所占的为Y轴范围的百分比（值区间(0-100)）
        leftAxis.setTextSize(getDimen(R.dimen.dimen_14dp));// 设置文本大小

        // Y轴在图表的右侧(不显示标签)
        YAxis rightAxis = barChart.getAxisRight();// 有双Y轴概念
        rightAxis.setDrawGridLines(false);// 设置Y轴网格线
        rightAxis.setLabelCount(5, false);// 设置Y轴标签数量
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);// 设置的图表顶部头部空间空格所占的为Y轴范围的百分比（值区间(0-100)）
        // The right axis keeps the same scale settings as the left but hides its labels, so only
        // the left side shows values.
        rightAxis.setDrawLabels(false);// 设置坐标文本显示
        rightAxis.setTextSize(getDimen(R.dimen.dimen_14dp));// 设置文本大小

        Legend l = barChart.getLegend();// 获取描述对象（图表左下小框）
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);// 图例形状
        l.setFormSize(9f);
        l.setTextSize(getDimen(R.dimen.dimen_14dp));
        l.setXEntrySpace(4f);
    }

    /**
     * Configures the pie chart and its click behaviour; slice data comes later from
     * setPieChartData.
     */
    private void setPieChartProperty() {
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // e.getXIndex() is the loop index i from setPieChartData, so it indexes
                // topFiveProducts in the same order the slices were built. The list must not be
                // reordered or replaced without rebuilding the pie data.
                Intent it = new Intent(ME, WebActivity.class);
                // The product page address is built by placing the tapped product's ID between a
                // fixed prefix and ".html", and is passed with the wvType extra to WebActivity.
                it.putExtra("wvType", 0);
                it.putExtra("URL", "http://o2o.store.example/products/product-"
                        + topFiveProducts.get(e.getXIndex()).getProductID()
                        + ".html");
                startActivity(it);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        pieChart.setNoDataText(getString(R.string.zan_wu_shu_ju));// 设置空表提示文字
        // With percent values on, slice values show each product's share of the total rather than
        // its raw totalNum; for totals 30 and 10 the slices read 75.0 and 25.0 after the one
        // decimal formatter set in setPieChartData.
        pieChart.setUsePercentValues(true);// 内容区域为百分比
        pieChart.setDescription("");// 设置描述文字
        pieChart.setDragDecelerationFrictionCoef(0.95f);// 设置饼图的减摩
        pieChart.setDrawHoleEnabled(true);// 中心是否设置为一个圆
        pieChart.setHoleColorTransparent(true);// 孔是否为透明色

        pieChart.setTransparentCircleColor(Color.WHITE);// 透明指环的颜色
        pieChart.setTransparentCircleAlpha(110);// 透明指环的透明度
        pieChart.setHoleRadius(40f);// 中心孔的半径
        // Hole radius 40 and ring radius 43 keep the ring at least as wide as the hole, as the
        // existing note requires.
        pieChart.setTransparentCircleRadius(43f);// 透明指环的半径,必须大于或等于孔的半径

        pieChart.setDrawCenterText(false);// 是否绘制中心文本
        pieChart.setDrawSliceText(false);// 是否绘制饼图块标签
        pieChart.setRotationAngle(0);// 饼图的起始角度
        pieChart.setRotationEnabled(true);// 是否可以手动旋转
        pieChart.setCenterText("中心");

        Legend l = pieChart.getLegend();// 获取描述对象
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);// 图例在图表右侧
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        l.setTextSize(getDimen(R.dimen.dimen_14dp));
    }

    /**
     * Builds one slice per entry of topFiveProducts; the caller only invokes it when that list is
     * non-null and non-empty.
     */
    private void setPieChartData() {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        final int count = topFiveProducts.size();
        for (int i = 0; i < count; i++) {
            String productName = topFiveProducts.get(i).getProductName();
            // Names longer than 10 characters are cut to their first 7 characters plus "...", so a
            // 12-character name becomes 10 characters; a name of exactly 10 stays whole. A null
            // name would throw NullPointerException here.
            if (productName.length() > 10)
                productName = productName.substring(0, 7) + "...";
            xVals.add(productName);
            // The x index i ties this slice to xVals.get(i) and to topFiveProducts.get(i) in the
            // click handler.
            yVals.add(new Entry(topFiveProducts.get(i).getTotalNum(), i));
        }

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(3f);// 设置彼此之间饼状图的间距
        dataSet.setSelectionShift(5f);// 设置选中的饼状图离整体之间的距离 突出该饼图块
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Several library palettes and one extra blue are concatenated, and the slices take
        // colours from this list in order, starting with the VORDIPLOM colours.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);// 设置饼图块颜色
        final ValueFormatter custom = new ValueFormatter() {// 设置值格式化
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat decimalFormat = new DecimalFormat(
                        "###,###,###,##0.0");
                return decimalFormat.format(value);
            }
        };

        // Slice text is turned off in setPieChartProperty, so these shortened names are seen only
        // in the legend to the right of the chart.
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(custom);
        data.setValueTextSize(getDimen(R.dimen.dimen_14dp));
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);// 显示对应饼图
        // Clearing highlights after setData keeps a slice selected in earlier data from staying
        // highlighted on the new slices.
        pieChart.highlightValues(null);// 撤销所有高亮显示饼图块
        pieChart.invalidate();
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Builds one bar per month from ymOrders in its current order; handleMessage calls this before
     * reversing the list, so bars follow the order the reply gave.
     */
    private void setBarChartData() {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        int count = ymOrders.size();
        for (int i = 0; i < count; i++) {
            // substring(5) drops the first five characters of the YM value, so a seven-character
            // value yields a two-character label followed by the month suffix string; a value
            // shorter than five characters would throw StringIndexOutOfBoundsException.
            xVals.add(ymOrders.get(i).getYM().substring(5)
                    + getString(R.string.yue));
            // Bar i pairs with label xVals.get(i). Bars keep the order ymOrders has at this point.
            yVals.add(new BarEntry(ymOrders.get(i).getNum(), i));
        }

        BarDataSet set1 = new BarDataSet(yVals, getString(R.string.shu_liang));
        // Half of each bar's slot is left as space, making bars narrower than the default.
        set1.setBarSpacePercent(50f);// 每个集合中柱状条之间的空间
        set1.setColors(new int[] { getResColor(R.color.txt_azure) });
        set1.setValueTextColor(getResColor(R.color.txt_azure));// 设置值的字体颜色
        set1.setValueTextSize(getDimen(R.dimen.dimen_14dp));// 设置文本大小

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        // Shows bar values with one decimal and grouping, half-even rounded: 12 becomes "12.0" and
        // 1234.56 becomes "1,234.6". This differs from the whole-number formatter used on the
        // axes.
        final ValueFormatter custom = new ValueFormatter() {// 设置值格式化
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat decimalFormat = new DecimalFormat(
                        "###,###,###,##0.0");
                return decimalFormat.format(value);
            }
        };

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(getDimen(R.dimen.dimen_14dp));
        data.setValueFormatter(custom);

        barChart.setData(data);// 显示对应柱图数据

        barChart.animateXY(700, 700, Easing.EasingOption.EaseInCubic,
                Easing.EasingOption.EaseInCubic);
    }

    @Override
    protected void onLoadData() {
        showLoadingDialog();
        mService.getRetailConsume(orderdate, mHandler);
        setBarChartProperty();
        setPieChartProperty();
    }

    @Override
    public void onVClick(View v) {
        super.onVClick(v);
        switch (v.getId()) {
        case R.id.lloTabOrderTotal:
            startActivity(getString(R.string.lin_shou_ding_dan) + "-"
                    + getString(R.string.quan_bu), -1, -1);
            break;
        case R.id.lloTabOrderAmount:
            startActivity(getString(R.string.lin_shou_ding_dan) + "-"
                    + getString(R.string.quan_bu), -1, -1);
            break;
        case R.id.lloTabOrders2:
            startActivity(getString(R.string.lin_shou_ding_dan) + "-"
                    + getString(R.string.quan_bu), 0, -1);
            break;
        case R.id.lloTabOrdersSelf:
            startActivity(getString(R.string.lin_shou_ding_dan) + "-"
                    + getString(R.string.quan_bu), 1, -1);
            break;
        case R.id.lloTabNotPaid:// 未支付
            startActivity(getString(R.string.lin_shou_ding_dan) + "-"
                    + getString(R.string.wei_zhi_fu), -1, 0);
            break;
        case R.id.lloTabDelivering:// 未发货
            startActivity(getString(R.string.lin_shou_ding_dan) + "-"
                    + getString(R.string.wei_fa_huo), -1, 2);
            break;
        case R.id.lloTabDelivered:// 已发货
            startActivity(getString(R.string.lin_shou_ding_dan) + "-"
                    + getString(R.string.yi_fa_huo), -1, 6);
            break;
        case R.id.lloTabServed:// 已送达
            startActivity(getString(R.string.lin_shou_ding_dan) + "-"
                    + getString(R.string.yi_song_da), -1, 7);
            break;
        case R.id.lloTabTradingSuccess:
            startActivity(getString(R.string.lin_shou_ding_dan) + "-"
                    + getString(R.string.jiao_yi_cheng_gong), -1, 12);
            break;
        default:
            break;
        }
    }

    /**
     * Packs the three values as extras under the keys title, orderType and orderState;
     * RetailBillListActivity must read the same keys.
     */
    private void startActivity(String title, int orderType, int orderState) {
        Intent it = new Intent(ME, RetailBillListActivity.class);
        it.putExtra("title", title);
        it.putExtra("orderType", orderType);
        it.putExtra("orderState", orderState);
        startActivity(it);

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 16773127:
            switch (msg.arg1) {
            case APIState.STATE_SUCCESS:
                RetailConsume.RetailConsumeResponse entity = (RetailConsume.RetailConsumeResponse) msg.obj;
                // DecimalFormat("#") rounds to a whole number with no grouping, half-even: 1234.5
                // becomes "1234" and 1235.5 becomes "1236".
                txtTabOrderTotal.setText(new DecimalFormat("#")
                        .format(entity.getLszsNum()));
                // "#.00" always shows two decimals but no forced integer digit, so 5 becomes
                // "5.00" and 0.5 becomes ".50".
                txtTabOrderAmount.setText(new DecimalFormat("#.00")
                        .format(entity.getTotalPrice()));
                txtTabOrders2.setText(new DecimalFormat("#")
                        .format(entity.getO2ototalMember()));
                txtTabOrdersSelf.setText(new DecimalFormat("#")
                        .format(entity.getSelftotalMember()));
                txtTabNotPaid.setText(new DecimalFormat("#")
                        .format(entity.getWzftotalMember()));
                txtTabDelivering.setText(new DecimalFormat("#")
                        .format(entity.getWfhtotalMember()));
                txtTabDelivered.setText(new DecimalFormat("#")
                        .format(entity.getYfhtotalMember()));
                txtTabServed.setText(new DecimalFormat("#")
                        .format(entity.getYsdtotalMember()));
                txtTabTradingSuccess.setText(new DecimalFormat("#")
                        .format(entity.getJycgtotalMember()));
                // Both fields are replaced before the checks below, even with null; the charts are
                // rebuilt only when a list is non-empty.
                ymOrders = entity.getYMOrder();
                topFiveProducts = entity.getTopFiveProduct();
                if (ymOrders != null && ymOrders.size() > 0) {
                    // setBarChartData must run before the reverse so bars keep the reply's order.
                    // After reversing, get(0) is the last element of that order: for months A, B,
                    // C the bars read A, B, C and the description takes its first four characters
                    // from C.
                    setBarChartData();
                    Collections.reverse(ymOrders);
                    txtBarChartDescription.setText(ymOrders.get(0).getYM()
                            .substring(0, 4)
                            + getString(R.string.nian)
                            + getString(R.string.ding_dan_shu_liang));
                }
                // The pie is rebuilt only when there is at least one product, which keeps
                // setPieChartData and its loop from running on a null list.
                if (topFiveProducts != null && topFiveProducts.size() > 0) {
                    setPieChartData();
                }
                break;
            // A network error skips all field and chart updates, so the previous counters and
            // charts stay on screen.
            case APIState.STATE_NET_ERROR:
                showToast(msg.arg2);
                break;
            }
            break;
        }
    }
}
