/*
 * Row holder for list adapters: get either inflates a new row that stores this holder as its tag,
 * or recovers the holder from a recycled row's tag and updates its position. getView(id) caches
 * findViewById results by id, and the setters cast those views and return this for chaining.
 * associate records which item the row shows, so the adapter can tell whether a recycled row
 * switched to another item.
 */
package android.osm.shop.shopboss.adapter.base;

import android.content.Context;
import android.osm.shop.shopboss.App;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表行的视图持有者：加载行布局，按id缓存子控件，自身作为行视图的tag以便复用
 */
public class BaseAdapterHelper {
	/** 已查找过的子控件 */
	private final SparseArray<View> mViews;
	/** 行视图 */
	private final View mConvertView;
	/** 当前显示的数据位置 */
	private int mPosition;
	/** 当前行显示的数据 */
	private Object mAssociatedObject;
	/**
	 * False until the first associate call, which lets a new row report a change even when its
	 * first item is null.
	 */
	private boolean isAssociated;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
		mViews = new SparseArray<View>();
		mPosition = position;
		// attachToRoot is false: the list adds the row itself, while parent still supplies the
		// layout params.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 取得行视图的持有者：convertView为空时新建行，否则复用它的持有者
	 */
	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new BaseAdapterHelper(context, parent, layoutId, position);
		}
		// Recycled rows must come from this class, whose constructor set the tag.
		BaseAdapterHelper helper = (BaseAdapterHelper) convertView.getTag();
		helper.mPosition = position;
		return helper;
	}

	/**
	 * 行改为显示item
	 * @return 与之前显示的数据是否不同(新建的行总是true)
	 */
	boolean associate(Object item) {
		// Compared with equals, not identity: a row that showed item A and now gets an equal copy
		// of A reports false, and null after null also reports false.
		boolean changed = !isAssociated
				|| (mAssociatedObject == null ? item != null : !mAssociatedObject.equals(item));
		isAssociated = true;
		mAssociatedObject = item;
		return changed;
	}

	/** 行视图 */
	public View getView() {
		return mConvertView;
	}

	/** 行内的控件 */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id is searched again on every call, because a stored null looks the same
			// as no entry.
			mViews.put(viewId, view);
		}
		return view;
	}

	/** 当前显示的数据位置 */
	public int getPosition() {
		return mPosition;
	}

	public BaseAdapterHelper setText(int viewId, CharSequence text) {
		TextView view = (TextView) getView(viewId);
		view.setText(text);
		return this;
	}

	public BaseAdapterHelper setTextColor(int viewId, int textColor) {
		TextView view = (TextView) getView(viewId);
		view.setTextColor(textColor);
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
		ImageView view = (ImageView) getView(viewId);
		view.setImageResource(imageResId);
		return this;
	}

	/** 加载网络图片 */
	public BaseAdapterHelper setImageUrl(int viewId, String imageUrl) {
		ImageView view = (ImageView) getView(viewId);
		App.setImage(view, imageUrl);
		return this;
	}

	/** true显示，false隐藏(GONE) */
	public BaseAdapterHelper setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
