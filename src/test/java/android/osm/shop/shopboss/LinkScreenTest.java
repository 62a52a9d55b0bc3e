package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.osm.shop.shopboss.test.TestActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.view.AutoLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 21: the screen that a shopboss://test link opens. */
public class LinkScreenTest extends ShopTestBase {

	@Test
	public void linkShowsNameAndAgeAndAutoLayoutWraps() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shopboss://test?name=Tom&age=20"));
		ResolveInfo found = app.getPackageManager().resolveActivity(link, 0);
		assertEquals(TestActivity.class.getName(), found.activityInfo.name);
		link.setClassName(app, found.activityInfo.name);
		TestActivity a = open(TestActivity.class, link);
		assertEquals("name:Tom,age:20", text(a, R.id.txtShow));

		// children go left to right and wrap to a new row when the width is used up
		AutoLayout auto = (AutoLayout) a.findViewById(R.id.autoLayout);
		auto.setPadding(0, 0, 0, 0);
		for (int i = 0; i < 5; i++) {
			View child = new View(RuntimeEnvironment.getApplication());
			child.setLayoutParams(new ViewGroup.LayoutParams(40, 10 + i));
			auto.addView(child);
		}
		auto.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		auto.layout(0, 0, 100, auto.getMeasuredHeight());
		// rows of two: heights 11, 13 and 14
		assertEquals(11 + 13 + 14, auto.getMeasuredHeight());
		int[][] at = { { 0, 0 }, { 40, 0 }, { 0, 11 }, { 40, 11 }, { 0, 24 } };
		for (int i = 0; i < 5; i++) {
			assertEquals(at[i][0], auto.getChildAt(i).getLeft());
			assertEquals(at[i][1], auto.getChildAt(i).getTop());
		}
	}
}
