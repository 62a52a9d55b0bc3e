/*
 * Declares how a list item, given its position and value, picks its layout and view type.
 */
package android.osm.shop.shopboss.adapter.base;

public interface MultiItemTypeSupport<T>
{
	int getLayoutId(int position, T t);
	int getViewTypeCount();
	int getItemViewType(int postion, T t);
}
