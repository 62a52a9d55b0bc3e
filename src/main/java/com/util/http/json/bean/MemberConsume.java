/*
 * Groups member-consumption figures returned in one response: total member count, total spend
 * including voucher card balance, per-month join counts (YMJoinMember) and a list of top spenders
 * (TopFiveMember) with id, name and total. Only MemberConsumeResponse is static and extends
 * BaseJson; the two row types are inner classes.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

import java.util.List;

public class MemberConsume {

	/**
	 * Non-static inner class, so creating one directly needs an enclosing MemberConsume instance,
	 * as in outer.new YMJoinMember(); the same holds for TopFiveMember.
	 */
	public class YMJoinMember {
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

	public class TopFiveMember {
		/**会员ID*/
		private int MemberID;
		/**姓名*/
		private String MemberName;
		/**消费总金额*/
		private float totalConsume;
		
		public int getMemberID() {
			return MemberID;
		}
		public void setMemberID(int memberID) {
			MemberID = memberID;
		}
		public String getMemberName() {
			return MemberName;
		}
		public void setMemberName(String memberName) {
			MemberName = memberName;
		}
		public float getTotalConsume() {
			return totalConsume;
		}
		public void setTotalConsume(float totalConsume) {
			this.totalConsume = totalConsume;
		}
		
	}

	/**
	 * Static nested, so no MemberConsume instance is needed; totalPrice is a float with about
	 * seven significant digits, so 123456.78 is stored as 123456.78125.
	 */
	public static class MemberConsumeResponse extends BaseJson{
		   
		private int totalMember;
		/**总消费金额，含代金卡余额*/
		private float totalPrice;
		/**YM:WMM月,num:人数*/
		private List<YMJoinMember> YMJoinMember;
		 
		//会员ID、姓名、消费总金额
		private List<TopFiveMember> topFiveMember;
		
		public int getTotalMember() {
			return totalMember;
		}
		public void setTotalMember(int totalMember) {
			this.totalMember = totalMember;
		}
		public float getTotalPrice() {
			return totalPrice;
		}
		public void setTotalPrice(float totalPrice) {
			this.totalPrice = totalPrice;
		}
		public List<YMJoinMember> getYMJoinMember() {
			return YMJoinMember;
		}
		public void setYMJoinMember(List<YMJoinMember> yMJoinMember) {
			YMJoinMember = yMJoinMember;
		}
		public List<TopFiveMember> getTopFiveMember() {
			return topFiveMember;
		}
		public void setTopFiveMember(List<TopFiveMember> topFiveMember) {
			this.topFiveMember = topFiveMember;
		}
		
		
		
	}
	
}
