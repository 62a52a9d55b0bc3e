/*
 * Fetches this month's profit figures with HttpCommon.profits, then opens the profit report and
 * checks that its totals and pie match them. The pie has three slices in a fixed order: member
 * income, shop-placed income and wholesale spending. Each slice value must equal the matching
 * field.
 */
package android.osm.shop.shopboss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.ShopTestBase;
import android.osm.shop.shopboss.http.HttpCommon;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.util.http.json.bean.Profits;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;

/** The profit report from smcadmin.profits for this year and month. */
public class ProfitReportTest extends ShopTestBase {

	@Test
	public void reportShowsTotalsAndThreePartPie() throws Exception {
		loginAdmin();
		LocalDate today = LocalDate.now();
		// The month is zero-padded to two digits, so month 3 is sent as 03.
		Profits.ProfitsResponse month = HttpCommon.profits(String.valueOf(today.getYear()),
				String.format("%02d", today.getMonthValue()));
		// today's retail order 10259 (by the shop, 代客) always falls in this month
		assertTrue(month.getSrO2OPrice() > 0);
		final ProfitReportActivity a = open(ProfitReportActivity.class);
		final PieChart pie = (PieChart) a.findViewById(R.id.pieChart);
		waitFor(() -> pie.getData() != null);

		DecimalFormat money = new DecimalFormat("0.00");
		assertEquals(money.format(month.getZcprice()), text(a, R.id.txtTabOrderTotal));
		// The income total is the sum of both income fields, so for example 120.00 + 30.50 shows
		// as 150.50.
		assertEquals(money.format(month.getSrO2OPrice() + month.getSrZZPrice()), text(a, R.id.txtTabOrderAmount));
		PieData data = pie.getData();
		assertEquals(Arrays.asList("会员下单收入", "代客下单收入", "批发支出"), data.getXVals());
		float[] parts = { month.getSrZZPrice(), month.getSrO2OPrice(), month.getZcprice() };
		for (int i = 0; i < 3; i++) {
			// The pie values are floats, so a small tolerance is allowed.
			assertEquals(parts[i], data.getDataSet().getYVals().get(i).getVal(), 0.001f);
		}
	}
}
