/*
 * Resolves a shopboss view link through the package manager to check which activity claims it,
 * then opens that activity with the link and reads the query's name and age off the screen.
 */
package android.osm.shop.shopboss;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.osm.shop.shopboss.test.TestActivity;

import org.junit.Test;

/** The screen that a shopboss://test link opens. */
public class LinkScreenTest extends ShopTestBase {

	@Test
	public void linkShowsNameAndAge() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shopboss://test?name=Tom&age=20"));
		ResolveInfo found = app.getPackageManager().resolveActivity(link, 0);
		assertEquals(TestActivity.class.getName(), found.activityInfo.name);
		link.setClassName(app, found.activityInfo.name);
		TestActivity a = open(TestActivity.class, link);
		assertEquals("name:Tom,age:20", text(a, R.id.txtShow));
	}
}
