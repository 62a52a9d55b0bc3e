/*
 * One row of the order list, used for retail and wholesale orders alike. It carries two
 * identifiers, the source type, a float total, a status already in display text, the order time,
 * the receiver's contact details and shipping records. RetailOrderResponse adds the rows to
 * BasePageJson's paging fields.
 */
package com.util.http.json.bean;

import com.util.http.json.BasePageJson;

import java.util.List;

/**
 * 订单列表的一行(零售单、批发单)
 */
public class RetailOrder {

	/**
	 * This value has the same name as the String parameter of WebApiI.getOrderDetail and
	 * cancelorder.
	 */
	private String orderid;//订单ID
	private String orderno;//订单号
	/**
	 * Only the value 7 means an order placed for a customer. Any other value, including the int
	 * default 0 when the field is missing, counts as a member order.
	 */
	private int type;//订单来源 7代客下单，其他为会员下单
	/**
	 * A float total; for example, 0.1f + 0.2f gives 0.3f only after rounding, so format it for
	 * display instead of comparing for equality.
	 */
	private float totalPrice;//订单金额
	/**
	 * The server sends the status as display text, not as the status code.
	 */
	private String status;//订单状态
	/**
	 * Kept as the server's text. Sorting these strings gives time order only if every value has
	 * the same year-first, fixed-width format.
	 */
	private String ordertime;//下单时间
	private String receiverName;//收货人
	private String receiverMobile;//收货人电话
	private String receiverAddress;//收货地址
	/**
	 * Null until setShippingInfo is called, so check it before reading entries.
	 */
	private List<ShippingInfo> shippingInfo;//物流信息

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public List<ShippingInfo> getShippingInfo() {
		return shippingInfo;
	}

	public void setShippingInfo(List<ShippingInfo> shippingInfo) {
		this.shippingInfo = shippingInfo;
	}

	/**
	 * totalpage comes from BasePageJson. The list is null until set.
	 */
	public static class RetailOrderResponse extends BasePageJson {

		private List<RetailOrder> orderslist;

		public List<RetailOrder> getOrderslist() {
			return orderslist;
		}

		public void setOrderslist(List<RetailOrder> orderslist) {
			this.orderslist = orderslist;
		}

	}
}
