/*
 * Store profile that the server returns on login. LoginResponse adds the store to BaseJson's
 * common fields in its public info field. Read info only after checking the reply state, because
 * the two error states listed on LoginResponse do not carry a store.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

/**
 * 门店(自提点)资料，登录成功时返回
 */
public class ShoBossDetail {

	private String ztdno;//自提点编号
	private String adminName;//管理员账号(门店编号)
	private String ztdName;//门店名称
	private String linkman;//联系人
	private String linkmobile;//联系电话
	private String address;//门店地址

	public String getZtdno() {
		return ztdno;
	}

	public void setZtdno(String ztdno) {
		this.ztdno = ztdno;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public String getZtdName() {
		return ztdName;
	}

	public void setZtdName(String ztdName) {
		this.ztdName = ztdName;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkmobile() {
		return linkmobile;
	}

	public void setLinkmobile(String linkmobile) {
		this.linkmobile = linkmobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * state 1: info holds the shop; -201 unknown admin; -202 wrong password.
	 */
	public static class LoginResponse extends BaseJson {

		/**
		 * A public field with no getter or setter, unlike every other member here. It is null
		 * until filled.
		 */
		public ShoBossDetail info;

	}
}
