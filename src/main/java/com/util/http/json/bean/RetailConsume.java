/*
 * Plain data holders for a retail consumption result, with no logic beyond getters and setters.
 * RetailConsumeResponse adds counters, a total price and two lists to what BaseJson provides. Its
 * list elements are YMOrder, which pairs a YM string with a count, and TopFiveProduct, which holds
 * a product id, name and total. Fields nobody sets keep Java defaults: ints stay 0, floats 0.0,
 * and strings and lists null, so readers must check the lists before iterating.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

import java.util.List;

public class RetailConsume {

	public static class RetailConsumeResponse extends BaseJson {

		private int lszsNum;

		public int getLszsNum() {
			return lszsNum;
		}

		public void setLszsNum(int lszsNum) {
			this.lszsNum = lszsNum;
		}
		
		/**
		 * Stored as a float, so it carries about seven significant digits and binary rounding.
		 */
		private float totalPrice;

		public float getTotalPrice() {
			return totalPrice;
		}

		public void setTotalPrice(float totalPrice) {
			this.totalPrice = totalPrice;
		}
		
		private int o2ototalMember;

		public int getO2ototalMember() {
			return o2ototalMember;
		}

		public void setO2ototalMember(int o2ototalMember) {
			this.o2ototalMember = o2ototalMember;
		}

		private int selftotalMember;

		public int getSelftotalMember() {
			return selftotalMember;
		}

		public void setSelftotalMember(int selftotalMember) {
			this.selftotalMember = selftotalMember;
		}

		private int wzftotalMember;

		public int getWzftotalMember() {
			return wzftotalMember;
		}

		public void setWzftotalMember(int wzftotalMember) {
			this.wzftotalMember = wzftotalMember;
		}

		private int wfhtotalMember;

		public int getWfhtotalMember() {
			return wfhtotalMember;
		}

		public void setWfhtotalMember(int wfhtotalMember) {
			this.wfhtotalMember = wfhtotalMember;
		}

		private int yfhtotalMember;

		public int getYfhtotalMember() {
			return yfhtotalMember;
		}

		public void setYfhtotalMember(int yfhtotalMember) {
			this.yfhtotalMember = yfhtotalMember;
		}

		private int ysdtotalMember;

		public int getYsdtotalMember() {
			return ysdtotalMember;
		}

		public void setYsdtotalMember(int ysdtotalMember) {
			this.ysdtotalMember = ysdtotalMember;
		}

		private int jycgtotalMember;

		public int getJycgtotalMember() {
			return jycgtotalMember;
		}

		public void setJycgtotalMember(int jycgtotalMember) {
			this.jycgtotalMember = jycgtotalMember;
		}
		
		/**
		 * The field shares its name with the nested type; Java keeps type and variable names in
		 * separate namespaces, so this compiles and the setter can assign it without this.
		 */
		private List<YMOrder> YMOrder;

		public List<YMOrder> getYMOrder() {
			return YMOrder;
		}

		public void setYMOrder(List<YMOrder> yMOrder) {
			YMOrder = yMOrder;
		}
		/**
		 * Same name sharing as YMOrder above; the getter returns the stored list reference itself.
		 */
		private List<TopFiveProduct> TopFiveProduct;

		public List<TopFiveProduct> getTopFiveProduct() {
			return TopFiveProduct;
		}

		public void setTopFiveProduct(List<TopFiveProduct> topFiveProduct) {
			TopFiveProduct = topFiveProduct;
		}
	}

	/**
	 * Each entry pairs the YM string with its own count, num.
	 */
	public class YMOrder {
		private String YM;
		private int num;

		public String getYM() {
			return YM;
		}

		public void setYM(String yM) {
			YM = yM;
		}

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}
	}
	
	/**
	 * ProductID is an int while totalNum is a float, so the total can hold fractions.
	 */
	public class TopFiveProduct {
		private int ProductID;
		private String ProductName;
		private float totalNum;

		public int getProductID() {
			return ProductID;
		}

		public void setProductID(int productID) {
			ProductID = productID;
		}

		public String getProductName() {
			return ProductName;
		}

		public void setProductName(String productName) {
			ProductName = productName;
		}

		public float getTotalNum() {
			return totalNum;
		}

		public void setTotalNum(float totalNum) {
			this.totalNum = totalNum;
		}
	}
}
