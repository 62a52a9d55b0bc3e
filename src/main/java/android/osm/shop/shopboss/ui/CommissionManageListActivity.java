/*
 * Lists commission periods for one settlement state in a pull-to-refresh list. onLoadData reads
 * the state code from the intent, sets up the row adapter and the click handler, then requests the
 * list with getFinanceList, and handleMessage fills the adapter from the reply. The isLoadMore
 * flag, set by onRefresh and onLoadMore, tells handleMessage whether to replace or append rows and
 * which indicator to finish. Tapping a row opens CommissionManagePeriodListActivity for that
 * issue.
 */
package android.osm.shop.shopboss.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.adapter.base.BaseAdapterHelper;
import android.osm.shop.shopboss.adapter.base.EnhancedQuickAdapter;
import android.osm.shop.shopboss.config.APIState;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.util.http.json.bean.FinanceList;
import com.view.pulltorefresh.PullToRefreshLayout;

import java.util.Calendar;
import java.util.List;

/**
 * 期数列表
 * 
 **/
public class CommissionManageListActivity extends OSMBaseActivity implements
		PullToRefreshLayout.OnRefreshListener {

	// 期数列表
	private List<FinanceList> mPeriodList;
	private EnhancedQuickAdapter<FinanceList> adapter;
	
	// 下拉刷新，上拉加载
	private PullToRefreshLayout prfLayout;
	// 数据是否为加载更多
	private boolean isLoadMore;
	// 列表控件
	private ListView plv;
	// 数据起始页
	private int pageNo = 1;
	// 每页显示的数据
	private int pageSize = 10;

	private int commissionState;
	
	/**
	 * Status text shared by setCommissionStateTxt and the row binder; each bound row overwrites
	 * it.
	 */
	private String commissionStateTxt;

	@Override
	protected void onLoadRes() {
		setContentView(R.layout.a_commission_manage_list);
		initActivityHead(getIntent().getStringExtra("title"));

		prfLayout = (PullToRefreshLayout) find(R.id.refreshView);
		plv = (ListView) find(R.id.plv);
	}

	private void setCommissionStateTxt(int commissionState){
		// Codes 0, 1 and 2 map to unsettled, settled and unfinished; any other code leaves the
		// previous text in place.
		switch (commissionState) {
		case 0: //未结算
			commissionStateTxt = getString(R.string.wei_jie_suan);
			break;
		case 1: //已结算
			commissionStateTxt = getString(R.string.yi_jie_suan);
			break;
		case 2: //未完成
			commissionStateTxt = getString(R.string.wei_wan_cheng_din_dan);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onLoadData() {
		// A missing extra defaults to 0, the unsettled state.
		commissionState = getIntent().getIntExtra("commissionState", 0);
		
		setCommissionStateTxt(commissionState);
		
		// mPeriodList has not been assigned yet at this point; rows arrive later through addAll in
		// handleMessage.
		adapter = new EnhancedQuickAdapter<FinanceList>(this,
				R.layout.item_commission_manage, mPeriodList) {
			@Override
			protected void convert(BaseAdapterHelper helper, FinanceList item, boolean itemChanged) {
			
				// Each row resets the shared text from its own status before using it, so the
				// row's label follows the item rather than the screen's state code.
				setCommissionStateTxt(item.getResultsStatus());
				helper.setText(R.id.txtPeriods, getString(R.string.qi_shu_) + item.getIssue());
				helper.setText(R.id.txtKnotState,
						getString(R.string.jie_kuan_zhuang_tai_) + commissionStateTxt);
				helper.setText(R.id.txtAllMoney,
						getString(R.string.zong_jin_e_) + item.getLumpSum() + getString(R.string.yuan));
				helper.setText(R.id.txtAllCommission,
						getString(R.string.zong_yong_jin_) + item.getZtdBrokerage() + getString(R.string.yuan));
			}
		};
		prfLayout.setCanPullDown(true);
		prfLayout.setCanPullUp(true);
		prfLayout.setOnRefreshListener(this);
		plv.setAdapter(adapter);

		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Year and month come from the issue number as on the summary screen, and the
				// period in the title is the row position plus one, so the first row reads 1期.
				int issueNo = adapter.getItem(position).getIssue();
				String issue = issueNo + "";
				Calendar calendar = Calendar.getInstance();
				String year = calendar.get(Calendar.YEAR) + "";
				String month = (calendar.get(Calendar.MONTH) + 1) + "";
				if(issue.length() > 4)
					year = issue.substring(0 , 4);
				if(issue.length() > 6)
					month = issue.substring(4, 6);
				Intent i = new Intent(ME, CommissionManagePeriodListActivity.class);
				i.putExtra("title", year + "年" + month + "月 " + (position + 1) + "期");
				i.putExtra("Issue", issueNo);
				startActivity(i);
			}
		});
		mService.getFinanceList(commissionState, mHandler);
	}

	@Override
	public void onVClick(View v) {
		super.onVClick(v);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// isLoadMore false means a pull-down refresh and true means a load-more. The matching
		// indicator is finished with code 0 on every message before it is handled.
		if (!isLoadMore) {
			prfLayout.refreshFinish(0);
		} else {
			prfLayout.loadmoreFinish(0);
		}
		switch (msg.what) {
		case 16773125:
			switch (msg.arg1) {
			case APIState.STATE_SUCCESS:
				FinanceList.FinanceListResponse response = (FinanceList.FinanceListResponse) msg.obj;

				mPeriodList = response.getFinanceList();
				if (mPeriodList != null && mPeriodList.size() > 0) {

					prfLayout.setLayout(false);
					prfLayout.setCanPullUp(false);
					prfLayout.setEmtpyData(true);

					// A pull-down refresh replaces the rows, while a load-more keeps them and
					// appends the new ones.
					if (!isLoadMore) {
						adapter.clear();
					}

					adapter.addAll(mPeriodList);

				} else {
					// When the reply has no rows, the adapter keeps what it already shows and is
					// only asked to redraw.
					prfLayout.setLayout(false);
					prfLayout.setEmtpyData(false);
					prfLayout.setCanPullUp(false);
					adapter.notifyDataSetChanged();
				}

				break;

			case APIState.STATE_NET_ERROR:

				showToast(msg.arg2);

				break;

			default:
				break;
			}
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (isNetAvailable) {
			// The request is posted after 500 ms through a one-off Handler, and the flag and page
			// are reset inside the callback just before the request goes out.
			new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					isLoadMore = false;
					pageNo = 1;
					mService.getFinanceList(commissionState, mHandler);
					return false;
				}
			}).sendEmptyMessageDelayed(-1, 500);
		} else {
			// Without a network connection, the refresh indicator is finished at once with code 1
			// instead of 0.
			prfLayout.refreshFinish(1);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (isNetAvailable) {
			// isLoadMore must be set before the request so that handleMessage appends rather than
			// clears.
			isLoadMore = true;
			pageNo++;
			mService.getFinanceList(commissionState, mHandler);
		} else {
			prfLayout.loadmoreFinish(1);
		}
	}
}
