/*
 * Beans for the commission summary. The outer class has no fields and only groups the nested
 * types. FinanceCountResponse adds to BaseJson four float totals and three lists: products ranked
 * by units sold, products ranked by commission, and per-period commission. In that last list the
 * final element is an estimate rather than a settled amount.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

import java.util.List;

/**
 * 佣金统计
 */
public class FinanceCount {

	/**
	 * 热销商品
	 */
	public static class hotproduct {
		private int productid;//商品ID
		private String name;//商品名称
		/**
		 * An integer count of units sold, unlike the float money amounts in the other types here.
		 */
		private int num;//销量

		public int getProductid() {
			return productid;
		}
		public void setProductid(int productid) {
			this.productid = productid;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getNum() {
			return num;
		}
		public void setNum(int num) {
			this.num = num;
		}
	}

	/**
	 * 佣金最多的商品
	 */
	public static class hotyongjinproduct {
		private int productid;//商品ID
		private String name;//商品名称
		/**
		 * A float amount, so it keeps about seven significant digits; values far above a few
		 * hundred thousand no longer hold exact cents.
		 */
		private float price;//佣金

		public int getProductid() {
			return productid;
		}
		public void setProductid(int productid) {
			this.productid = productid;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public float getPrice() {
			return price;
		}
		public void setPrice(float price) {
			this.price = price;
		}
	}

	/**
	 * 每期佣金，最后一项为本期预计
	 */
	public static class yongjingatbycount {
		/**
		 * Period number. The order of elements, not this value, decides which one is the estimate,
		 * because the last element is treated that way.
		 */
		private int qishu;//期号
		private float price;//佣金

		public int getQishu() {
			return qishu;
		}
		public void setQishu(int qishu) {
			this.qishu = qishu;
		}
		public float getPrice() {
			return price;
		}
		public void setPrice(float price) {
			this.price = price;
		}
	}

	public static class FinanceCountResponse extends BaseJson {

		/**
		 * All four totals are float and pick up rounding when added together: summing 0.1f ten
		 * times gives 1.0000001f, not 1.0f.
		 */
		private float zongshouru;//累计收入
		private float yijiesuan;//已结算
		private float weijiesuan;//待结算
		private float weiwancheng;//未完成订单
		/**
		 * The field has the same name as its element type. This still compiles because the name in
		 * List<hotproduct> is read as a type, while this.hotproduct is read as the field.
		 */
		private List<hotproduct> hotproduct;
		private List<hotyongjinproduct> hotyongjingbyproduct;
		/**
		 * A screen that totals only settled periods must leave out the final element.
		 */
		private List<yongjingatbycount> sixgat;//最近六期

		public float getZongshouru() {
			return zongshouru;
		}
		public void setZongshouru(float zongshouru) {
			this.zongshouru = zongshouru;
		}
		public float getYijiesuan() {
			return yijiesuan;
		}
		public void setYijiesuan(float yijiesuan) {
			this.yijiesuan = yijiesuan;
		}
		public float getWeijiesuan() {
			return weijiesuan;
		}
		public void setWeijiesuan(float weijiesuan) {
			this.weijiesuan = weijiesuan;
		}
		public float getWeiwancheng() {
			return weiwancheng;
		}
		public void setWeiwancheng(float weiwancheng) {
			this.weiwancheng = weiwancheng;
		}
		public List<hotproduct> getHotproduct() {
			return hotproduct;
		}
		public void setHotproduct(List<hotproduct> hotproduct) {
			this.hotproduct = hotproduct;
		}
		public List<hotyongjinproduct> getHotyongjingbyproduct() {
			return hotyongjingbyproduct;
		}
		public void setHotyongjingbyproduct(List<hotyongjinproduct> hotyongjingbyproduct) {
			this.hotyongjingbyproduct = hotyongjingbyproduct;
		}
		public List<yongjingatbycount> getSixgat() {
			return sixgat;
		}
		public void setSixgat(List<yongjingatbycount> sixgat) {
			this.sixgat = sixgat;
		}
	}
}
