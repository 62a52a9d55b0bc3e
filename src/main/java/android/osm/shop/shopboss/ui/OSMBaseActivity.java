/*
 * Abstract base for these screens that adds short helpers to read colors, strings and drawables
 * from the activity's Resources by id.
 */
package android.osm.shop.shopboss.ui;

import android.graphics.drawable.Drawable;
import android.osm.shop.shopboss.BaseActivity;

public abstract class OSMBaseActivity extends BaseActivity{

	protected int getResColor(int id){
		return getResources().getColor(id);
	}

	@Deprecated
	protected String getResString(int id){
		return getResources().getString(id);
	}
	
	@Deprecated
	protected Drawable getResDrawable(int id){
		return getResources().getDrawable(id);
	}

}
