/*
 * Shows a paged, searchable member list with pull-to-refresh and load-more. The fields likeName,
 * pageNo and isLoadMore are shared state for every request. Search and refresh reset to page 1
 * with isLoadMore false, while load-more advances pageNo and sets isLoadMore true. handleMessage
 * reads isLoadMore to finish the matching indicator and to decide whether to clear the adapter
 * before appending. A failed load-more steps pageNo back.
 */
package android.osm.shop.shopboss.ui;

import android.os.Handler;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.config.APIState;
import android.osm.shop.shopboss.adapter.base.BaseAdapterHelper;
import android.osm.shop.shopboss.adapter.base.EnhancedQuickAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.util.http.json.bean.MemberStore;
import com.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员管理
 */
public class VipManageListActivity extends OSMBaseActivity implements PullToRefreshLayout.OnRefreshListener{

	/**
	 * The name filter sent with every request; an empty string is the initial value.
	 */
	private String likeName = "";
	private int pageNo = 1;
	/**
	 * The number of members requested per page.
	 */
	private int pageSize = 10;
	private EnhancedQuickAdapter<MemberStore> adapter;
	
	public List<MemberStore> memberstoreslist;
	private EditText edtVID;
	private PullToRefreshLayout prfLayout;
	private ListView plv;
	/**
	 * Set true only by onLoadMore; search and refresh set it false before their requests.
	 */
	private boolean isLoadMore;//是否为加载更多
	
	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_vip_manage_list);
		initActivityHead(R.string.hui_yuan_lie_biao);

		edtVID = (EditText)find(R.id.edtVID);
		prfLayout = (PullToRefreshLayout)find(R.id.refreshView);
		plv=(ListView)find(R.id.plv);
	}

	@Override
	protected void onLoadData() {
		showLoadingDialog();
		memberstoreslist = new ArrayList<MemberStore>();
		// Each row shows the member's account, real name, phone, address and spending, each after
		// its label string.
		adapter = new EnhancedQuickAdapter<MemberStore>(this, R.layout.item_vip_manage, memberstoreslist) {
			@Override
			protected void convert(BaseAdapterHelper helper, MemberStore data,boolean isOpen) {
				helper.setText(R.id.txtVID, getString(R.string.hui_yuan_zhang_hao_) + data.getName());
				helper.setText(R.id.txtVipName,getString(R.string.zhen_shi_xing_ming_) + data.getRealname());
				helper.setText(R.id.txtVipPhone, getString(R.string.lian_xi_dian_hua_) + data.getPhone());
				helper.setText(R.id.txtVipAddress, getString(R.string.lian_xi_di_zhi_) + data.getAddress());
				helper.setText(R.id.txtVipConsumptionMoney,getString(R.string.xiao_fei_jin_e_) + data.getSpending());
			}
		};
		
		prfLayout.setCanPullDown(true);
		prfLayout.setCanPullUp(true);
		prfLayout.setOnRefreshListener(this);
		plv.setAdapter(adapter);
		// The first page is requested with the empty filter.
		mService.getMemberList(likeName, pageNo, pageSize, mHandler);		
	}
	

	@Override
	public void onVClick(View v) {
		super.onVClick(v);
		switch (v.getId()) {
		case R.id.txtSearh:
			// Concatenating with "" turns the field's Editable content into a String.
			likeName = edtVID.getText() + "";
			isLoadMore = false;
			pageNo = 1;//搜索从第一页开始
			// Clearing before the request means old rows disappear even if the search then fails.
			adapter.clear();
			mService.getMemberList(likeName, pageNo, pageSize, mHandler);
			break;
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 0 表示成功
		if (!isLoadMore) {
			prfLayout.refreshFinish(0);
		} else {
			prfLayout.loadmoreFinish(0);			
		}
		
		switch (msg.what) {
		case 16773123:	//商家请求个人所有会员数据
			// A failed load-more asks for the same page next time.
			if (msg.arg1 != APIState.STATE_SUCCESS && isLoadMore) {
				// For example, after pages 1 and 2 load, load-more asks for page 3; if that fails,
				// pageNo goes back to 2, so the next load-more asks for page 3 again.
				pageNo = pageNo - 1;
			}
			switch (msg.arg1) {
			case APIState.STATE_NET_ERROR:
				showToast(msg.arg2);
				break;
			case APIState.STATE_SUCCESS:
				MemberStore.MemberStoresListResponse response = (MemberStore.MemberStoresListResponse) msg.obj;
				// The response list replaces the field, then its items are copied into the
				// adapter.
				memberstoreslist = response.getMemberstoreslist();
				if (memberstoreslist != null && memberstoreslist.size() > 0) {
					prfLayout.setLayout(false);
					prfLayout.setLoadmoreView(true);
					prfLayout.setEmtpyData(true);
					// A refresh or search replaces the rows, while load-more appends the new page
					// after them.
					if (!isLoadMore) {
						adapter.clear();
					}
					adapter.addAll(memberstoreslist);
				} else {
					// An empty or null page hides the load-more view; after load-more the adapter's
					// current items stay, after a refresh none do.
					prfLayout.setLayout(false);
					prfLayout.setEmtpyData(false);
					prfLayout.setLoadmoreView(false);
					if (!isLoadMore) {
						adapter.clear();
					}
					adapter.notifyDataSetChanged();
				}
				
				break;

			}
			break;

		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (isNetAvailable) {
			// The reload runs 500 ms later on a new Handler; the -1 message only triggers the
			// callback. The state reset happens inside it, not at pull time.
			new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					isLoadMore = false;
					pageNo = 1;//重新加载第一页
					mService.getMemberList(likeName, pageNo, pageSize, mHandler);
					return false;
				}
			}).sendEmptyMessageDelayed(-1, 500);
		}else {
			// 1 表示失败
			prfLayout.refreshFinish(1);
		}
	}
	
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (isNetAvailable) {
			isLoadMore = true;
			// pageNo is advanced before the response; handleMessage undoes it on failure.
			pageNo = pageNo + 1;
			mService.getMemberList(likeName, pageNo, pageSize, mHandler);			
		} else {
			// With no network, the indicator finishes with code 1 and pageNo is not changed.
			prfLayout.loadmoreFinish(1);
		}
	}

}
