/*
 * Shows a pull-to-refresh list of orders filtered by a status taken from the fragment arguments.
 * Pages are fetched through mActivity.mService.getOrderList, and the results come back on
 * mHandler. onCreateView builds the adapter, wires the refresh layout and sends the first request.
 * onRefresh, refresh and onLoadMore change the shared orderListReq and resend it. handleMessage
 * stops the spinner, then either replaces or appends the returned orders depending on isLoadMore,
 * and hides load-more once the last page arrives.
 */
package android.osm.shop.shopboss.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.osm.shop.shopboss.BaseFragment;
import android.osm.shop.shopboss.R;
import android.osm.shop.shopboss.adapter.base.BaseAdapterHelper;
import android.osm.shop.shopboss.adapter.base.EnhancedQuickAdapter;
import android.osm.shop.shopboss.config.APIState;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.util.http.json.bean.OrderListReq;
import com.util.http.json.bean.RetailOrder;
import com.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 批发单
 *
 */
public class WholesaleBillFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {


    private View view;
    private ListView plv;
    private PullToRefreshLayout prfLayout;
    private boolean isfirst;
    /**
     * One request object is shared by every fetch, and refresh, search and load-more change its
     * key and pageno in place before resending it.
     */
    private OrderListReq orderListReq;
    private List<RetailOrder> mRetailOrder;
    private EnhancedQuickAdapter<RetailOrder> adapter;
    /**
     * onLoadMore sets this to true and onRefresh sets it to false; handleMessage reads it to
     * choose which spinner to stop and whether to clear rows before adding new ones.
     */
    private boolean isLoadMore;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        view = mActivity.inflate(R.layout.f_wholesale_bill);
        mRetailOrder = new ArrayList<RetailOrder>();
        adapter = new EnhancedQuickAdapter<RetailOrder>(mActivity, R.layout.item_wholesale_bill, mRetailOrder) {
            @Override
            protected void convert(BaseAdapterHelper helper, RetailOrder item, boolean itemChanged) {
                helper.setText(R.id.txtBillID, WholesaleBillFragment.this.getString(R.string.ding_dan_hao_) + item.getOrderno());
                // Html.fromHtml turns the big red font tags around the amount into styled text,
                // and the status line below is styled the same way.
                helper.setText(R.id.txtBillMoney, Html.fromHtml(WholesaleBillFragment.this.getString(R.string.ding_dan_jin_e_) + "<big><font color='red'>" + item.getTotalPrice() + WholesaleBillFragment.this.getString(R.string.yuan) + "</font></big>"));
                helper.setText(R.id.txtBillStatu, Html.fromHtml(WholesaleBillFragment.this.getString(R.string.zhuang_tai_) + "<big><font color='red'>" + item.getStatus() + "</font></big>"));
                helper.setText(R.id.txtBillTime, WholesaleBillFragment.this.getString(R.string.xia_dan_shi_jian_) + item.getOrdertime());
                // The pay view is tagged with the row's order number on every bind, so a reused
                // row never keeps an older order number.
                helper.getView(R.id.txtBillPay).setTag(item.getOrderno());
                helper.getView(R.id.txtBillPay).setOnClickListener(ME);
            }
        };

        prfLayout = (PullToRefreshLayout) find(R.id.refreshView, view);
        prfLayout.setCanPullDown(true);
        prfLayout.setCanPullUp(true);
        prfLayout.setOnRefreshListener(this);

        plv = (ListView) find(R.id.plv, view);
        plv.setAdapter(adapter);

        orderListReq = new OrderListReq();
        orderListReq.setBegintime("");
        orderListReq.setEndtime("");
        orderListReq.setSprice("");
        orderListReq.setEprice("");
        orderListReq.setType(0);
        orderListReq.setsType(1);
        orderListReq.setKey("");
        // Status comes from the argument billStatu and is -1 when that argument is missing;
        // getArguments() must not be null or this line throws.
        orderListReq.setStatus(getArguments().getInt("billStatu", -1));
        // The first page is requested right away without setting pageno, so it uses the page
        // number OrderListReq already holds. isLoadMore is still false here, so the reply replaces
        // the list.
        mActivity.mService.getOrderList(orderListReq, mHandler);

        return view;
    }

    /**
     * Applies a new search key and goes through onRefresh, so the search restarts from page 1
     * after the same delay as a pull-down.
     */
    public void refresh(String text) {
        orderListReq.setKey(text);
        onRefresh(prfLayout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    @Override
    protected void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // The spinner is stopped before the message type is checked, so it also ends on errors and
        // on messages this switch ignores.
        if (!isLoadMore) {
            prfLayout.refreshFinish(0);
        } else {
            prfLayout.loadmoreFinish(0);
        }
        switch (msg.what) {
            case 16773128:
                switch (msg.arg1) {
                    case APIState.STATE_SUCCESS:
                        RetailOrder.RetailOrderResponse response = (RetailOrder.RetailOrderResponse) msg.obj;
                        mRetailOrder = response.getOrderslist();
                        if (mRetailOrder != null && mRetailOrder.size() > 0) {
                            prfLayout.setLayout(false);
                            prfLayout.setLoadmoreView(true);
                            prfLayout.setEmtpyData(true);
                            // A refresh replaces the rows with the new page, while a load-more
                            // appends them after the rows already shown.
                            if (!isLoadMore) {
                                adapter.clear();
                            }
                            adapter.addAll(mRetailOrder);
                        } else {
                            // For an empty page, the empty-state and load-more flags are set to
                            // false and a refresh clears the old rows; notifyDataSetChanged
                            // redraws because nothing is added.
                            prfLayout.setLayout(false);
                            prfLayout.setEmtpyData(false);
                            prfLayout.setLoadmoreView(false);
                            if (!isLoadMore) {
                                adapter.clear();
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Hides load-more once the requested page equals totalpage, for example
                        // pageno 3 with totalpage 3. This also runs after a non-empty page and
                        // overrides the setLoadmoreView(true) call above.
                        if (orderListReq.getPageno() == response.totalpage) {
                            prfLayout.setLoadmoreView(false);
                        }
                        break;
                    case APIState.STATE_NET_ERROR:
                        showToast(msg.arg2);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        if (isNetAvailable()) {
            // The request is sent 500 ms later from a one-off Handler on the calling thread's
            // looper, and page 1 and isLoadMore false are set only when it fires.
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message msg) {
                    orderListReq.setPageno(1);
                    isLoadMore = false;
                    mActivity.mService.getOrderList(orderListReq, mHandler);
                    return false;
                }
            }).sendEmptyMessageDelayed(-1, 500);
        } else {
            prfLayout.refreshFinish(1);
        }
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        if (isNetAvailable()) {
            isLoadMore = true;
            // Advances one page past the last one requested, so pageno 1 becomes 2, and keeps
            // every other filter from the previous request.
            orderListReq.setPageno(orderListReq.getPageno() + 1);
            mActivity.mService.getOrderList(orderListReq, mHandler);
        } else {
            prfLayout.loadmoreFinish(1);
        }
    }
}
