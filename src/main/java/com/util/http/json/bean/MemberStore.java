/*
 * One row of the store's member list, with account name, real name, phone, address and total
 * spending. MemberStoresListResponse adds a list of these rows to BasePageJson's paging fields.
 */
package com.util.http.json.bean;

import com.util.http.json.BasePageJson;

import java.util.List;

/**
 * 门店会员
 */
public class MemberStore {

	private String name;//会员账号
	private String realname;//真实姓名
	private String phone;//联系电话
	private String address;//联系地址
	/**
	 * A float keeps about seven significant digits: 123456.78 is stored as 123456.78125, so round
	 * to cents before display.
	 */
	private float spending;//消费金额

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getSpending() {
		return spending;
	}

	public void setSpending(float spending) {
		this.spending = spending;
	}

	public static class MemberStoresListResponse extends BasePageJson {

		/**
		 * Null until setMemberstoreslist is called, so check it before binding a list view.
		 */
		private List<MemberStore> memberstoreslist;

		public List<MemberStore> getMemberstoreslist() {
			return memberstoreslist;
		}

		public void setMemberstoreslist(List<MemberStore> memberstoreslist) {
			this.memberstoreslist = memberstoreslist;
		}

	}
}
