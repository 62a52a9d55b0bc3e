/*
 * List adapter over its own copy of the data that builds each row through BaseAdapterHelper and
 * passes it to the subclass's convert with a flag saying whether the row now shows a different
 * item. The mutators change that copy and then call notifyDataSetChanged, so the list passed to
 * the constructor is never modified by the adapter.
 */
package android.osm.shop.shopboss.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一行布局的列表适配器，子类在convert中把数据填到行上。
 * 构造时复制传入的列表(null为空列表)，之后通过add、addAll、clear、replaceAll修改。
 */
public abstract class EnhancedQuickAdapter<T> extends BaseAdapter {
	private final Context context;
	private final int layoutResId;
	private final List<T> data;

	public EnhancedQuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
		T item = getItem(position);
		// Passed to convert so it can leave a row's content as is when the same item is drawn
		// again.
		boolean itemChanged = helper.associate(item);
		convert(helper, item, itemChanged);
		return helper.getView();
	}

	/**
	 * 填充一行
	 * @param helper 行视图持有者
	 * @param item 这一行的数据
	 * @param itemChanged 复用的行是否改为显示另一条数据(新建的行为true)
	 */
	protected abstract void convert(BaseAdapterHelper helper, T item, boolean itemChanged);

	public void add(T elem) {
		data.add(elem);
		notifyDataSetChanged();
	}

	public void addAll(List<T> items) {
		// addAll and replaceAll need a non-null list, since ArrayList.addAll throws on null.
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public void replaceAll(List<T> items) {
		data.clear();
		data.addAll(items);
		notifyDataSetChanged();
	}
}
