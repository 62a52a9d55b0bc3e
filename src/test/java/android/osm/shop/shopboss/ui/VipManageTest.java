/*
 * Checks the VIP report screen against the answer the server gives when asked directly.
 * HttpCommon.memberConsume("2015") is fetched first as the expected data. The screen is then
 * opened, and its two bar charts and two totals are compared with that answer. A tap on the member
 * tab must then start the member list screen.
 */
package android.osm.shop.shopboss.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.ShopTestBase;
import android.osm.shop.shopboss.http.HttpCommon;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.util.http.json.bean.MemberConsume;

import java.text.DecimalFormat;
import java.util.List;

import org.junit.Test;

/** The VIP report from smcadmin.memberconsume. */
public class VipManageTest extends ShopTestBase {

	@Test
	public void reportShowsCountMoneyMonthsAndTopFive() throws Exception {
		loginAdmin();
		MemberConsume.MemberConsumeResponse answer = HttpCommon.memberConsume("2015");
		final VipManageActivity a = open(VipManageActivity.class);
		final BarChart months = (BarChart) a.findViewById(R.id.barChart);
		final BarChart top = (BarChart) a.findViewById(R.id.horizontalBarChart);
		// Both charts are filled asynchronously, so the test waits until each has data.
		waitFor(() -> months.getData() != null && top.getData() != null);

		assertEquals("25", text(a, R.id.txtTabVip)); // members in shop-data.json
		// The "#.00" pattern always gives two decimals and no leading zero: 1234.5 becomes
		// "1234.50" and 0.5 becomes ".50".
		assertEquals(new DecimalFormat("#.00").format(answer.getTotalPrice()), text(a, R.id.txtTabMoney));

		// one bar per month, each under its own month's label
		List<MemberConsume.YMJoinMember> joins = answer.getYMJoinMember();
		BarData data = months.getData();
		List<BarEntry> bars = data.getDataSetByIndex(0).getYVals();
		assertEquals(joins.size(), bars.size());
		for (int i = 0; i < joins.size(); i++) {
			BarEntry bar = bars.get(i);
			// The member count must match the bar value exactly, so the delta is zero.
			assertEquals(joins.get(i).getNum(), bar.getVal(), 0f);
			// The label is looked up through the bar's x index. For a YM such as "2015-03",
			// substring(5) gives "03", and the label must be "03月".
			assertEquals(joins.get(i).getYM().substring(5) + "月", data.getXVals().get(bar.getXIndex()));
		}
		// The year in the title comes from the first month's first four characters.
		assertEquals(joins.get(0).getYM().substring(0, 4) + "年加入VIP人数", text(a, R.id.txtjoinMembersTitle));

		// the top five spenders by name and amount
		List<MemberConsume.TopFiveMember> five = answer.getTopFiveMember();
		BarData topData = top.getData();
		assertEquals(5, five.size());
		for (int i = 0; i < 5; i++) {
			BarEntry bar = topData.getDataSetByIndex(0).getYVals().get(i);
			assertEquals(five.get(i).getMemberName(), topData.getXVals().get(bar.getXIndex()));
			// The delta allows for the total being held as a float in the bar.
			assertEquals(five.get(i).getTotalConsume(), bar.getVal(), 0.001f);
		}

		click(a, R.id.lloTabVip);
		// waitForStarted returns the intent that the activity started, and only its target class
		// is checked.
		Intent list = waitForStarted(a);
		assertEquals(VipManageListActivity.class.getName(), list.getComponent().getClassName());
	}
}
