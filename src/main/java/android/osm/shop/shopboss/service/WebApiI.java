/*
 * Declares the store-side server API that screens call. Each query or edit method returns void and
 * takes a Handler, so its result reaches the caller only through that Handler. The three
 * dispatchMsg overloads post a message to a requester named by its Class, with an Object tag, an
 * int tag or a ready-built Message, and each returns a boolean. getmShoBossDetail is the only
 * method that hands back data directly, as a ShoBossDetail.
 */
package android.osm.shop.shopboss.service;

import android.os.Handler;
import android.os.Message;

import com.util.http.json.bean.KuaiDiRequst;
import com.util.http.json.bean.OrderListReq;
import com.util.http.json.bean.ShoBossDetail;

/**
 * @descrpation 门店服务端接口：每个请求在服务线程中执行，结果以Message发给传入的Handler
 *
 */
public interface WebApiI {
	/**
	 * Dispatches a message for the requester.
	 * @param requester
	 * @param msg
	 * @param tag request tag
	 */
	public abstract boolean dispatchMsg(Class<?> requester, int msg, Object tag);
	/**
	 * An int argument picks this overload over the Object one without boxing, because Java tries
	 * overloads that need no boxing first; for example, dispatchMsg(cls, 5, 0) comes here.
	 */
	public abstract boolean dispatchMsg(Class<?> requester, int msg, int tag);
	/**
	 * Dispatches an already built Message for the requester.
	 */
	public abstract boolean dispatchMsg(Class<?> requester, Message msg);
	/**
	 * 开屏广告列表
	 */
	public abstract void getFlashadList(Handler hdl);
	/**
	 * 首页广告位1~3
	 */
	public abstract void getAdlist(Handler hdl);
	/**
	 * 修改门店地址
	 */
	public abstract void editAddress(String newAddr, Handler hdl);
	/**
	 * 修改管理员密码
	 */
	public abstract void editPwd(String oldPwd, String newPwd, Handler hdl);
	/**
	 * 交易管理-交易列表
	 */
	public abstract void getOrderList(OrderListReq orderListReq, Handler hdl);
	/**
	 * 交易管理-交易详情
	 */
	public abstract void getOrderDetail(String orderid, Handler hdl);
	/**
	 * 交易管理-取消订单
	 */
	public abstract void cancelorder(String orderid, Handler hdl);
	/**
	 * 信息列表
	 */
	public abstract void getArticleList(Handler hdl);
	/**
	 * 信息详情
	 */
	public abstract void getArticleById(String articleId, Handler hdl);
	/**
	 * 会员管理-会员门店列表
	 */
	public abstract void getMemberList(String likeName, int pageno, int pagesize, Handler hdl);
	/**
	 * 资金管理-合计
	 */
	public abstract void getFinanceCount(Handler hdl);
	/**
	 * 资金管理-资金流水列表
	 */
	public abstract void getFinanceList(int status, Handler hdl);
	/**
	 * 资金流水详情
	 */
	public abstract void getFinanceOrderDetail(int Issue, String orderno, Handler hdl);
	/**
	 * 会员管理-会员消费统计
	 */
	public abstract void getMemberConsume(String year, Handler hdl);
	/**
	 * 会员管理-零售消费统计
	 */
	public abstract void getRetailConsume(String orderdate, Handler hdl);
	/**
	 * 首页统计
	 */
	public abstract void getProfits(String orderdateyear, String orderdatemonth, Handler hdl);
	/**
	 * app版本信息
	 */
	public abstract void getAppVersionInfo(Handler handler);
	/**
	 * @return 登录后的门店信息
	 */
	public abstract ShoBossDetail getmShoBossDetail();
	/**
	 * 快递查询
	 */
	public abstract void getKD100(KuaiDiRequst kuaiDiRequst, Handler handler);
	/**
	 * 广告链接
	 */
	public abstract void getLinkUrl(String jumpurl, Handler handler);
	/**
	 * 门店二维码
	 */
	public abstract void getUserQRCode(Handler handler);
}
