/*
 * Beans for the orders inside one commission period. FinanceOrderDetailResponse adds a list of
 * Order to BaseJson. Each Order has its number, a numeric status, a time string and its Goods
 * lines. A Goods line holds product identity, quantity, unit price, and the pickup-point
 * commission rate as unparsed text.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

import java.util.List;

/**
 * 佣金一期的订单及其商品
 */
public class FinanceOrderDetail {

	public static class Order {
		private String orderno;//订单号
		/**
		 * A numeric status code, unlike RetailOrder.status, which the server sends as display
		 * text.
		 */
		private int status;//订单状态
		private String orderTime;//下单时间
		private List<Goods> goodsList;//商品

		public String getOrderno() {
			return orderno;
		}
		public void setOrderno(String orderno) {
			this.orderno = orderno;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getOrderTime() {
			return orderTime;
		}
		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}
		public List<Goods> getGoodsList() {
			return goodsList;
		}
		public void setGoodsList(List<Goods> goodsList) {
			this.goodsList = goodsList;
		}
	}

	public static class Goods {
		/**
		 * The product id is a String here, while hotproduct and hotyongjinproduct in FinanceCount
		 * hold it as an int.
		 */
		private String productid;//商品ID
		private String productName;//商品名称
		private String productNo;//商品编号
		private int quantity;//数量
		/**
		 * A float price; for example, 19.99f is stored as about 19.9899998, so format it to two
		 * decimals for display.
		 */
		private float unitPrice;//单价
		/**
		 * ztdRate is a string, so callers parse it before multiplying.
		 */
		private String ztdRate;//自提点佣金比例

		public String getProductid() {
			return productid;
		}
		public void setProductid(String productid) {
			this.productid = productid;
		}
		public String getProductName() {
			return productName;
		}
		public void setProductName(String productName) {
			this.productName = productName;
		}
		public String getProductNo() {
			return productNo;
		}
		public void setProductNo(String productNo) {
			this.productNo = productNo;
		}
		public int getQuantity() {
			return quantity;
		}
		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}
		public float getUnitPrice() {
			return unitPrice;
		}
		public void setUnitPrice(float unitPrice) {
			this.unitPrice = unitPrice;
		}
		public String getZtdRate() {
			return ztdRate;
		}
		/**
		 * Stored as text without checks. Float.parseFloat throws NullPointerException on null and
		 * NumberFormatException on text that is not a number, so callers must handle both.
		 */
		public void setZtdRate(String ztdRate) {
			this.ztdRate = ztdRate;
		}
	}

	public static class FinanceOrderDetailResponse extends BaseJson {

		/**
		 * Null until setOrderList is called; a period with no orders may reach callers as null
		 * rather than as an empty list.
		 */
		private List<Order> orderList;

		public List<Order> getOrderList() {
			return orderList;
		}

		public void setOrderList(List<Order> orderList) {
			this.orderList = orderList;
		}

	}
}
