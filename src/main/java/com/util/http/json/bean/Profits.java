/*
 * Response bean holding three float income figures, the total, the self-pickup amount and the
 * other amount, plus BaseJson status; nothing here ties the total to the parts.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

public class Profits {
   
	public static class ProfitsResponse extends BaseJson {
		private float zcprice;//总共
		private float srO2OPrice;//自提金额
		private float srZZPrice;//其他金额
		public float getZcprice() {
			return zcprice;
		}
		public void setZcprice(float zcprice) {
			this.zcprice = zcprice;
		}
		public float getSrO2OPrice() {
			return srO2OPrice;
		}
		public void setSrO2OPrice(float srO2OPrice) {
			this.srO2OPrice = srO2OPrice;
		}
		public float getSrZZPrice() {
			return srZZPrice;
		}
		public void setSrZZPrice(float srZZPrice) {
			this.srZZPrice = srZZPrice;
		}
		
	}

}
