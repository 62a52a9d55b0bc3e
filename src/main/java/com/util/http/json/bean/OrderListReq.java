/*
 * Query object for the paged order list, the argument of WebApiI.getOrderList. By default it
 * selects every source and status (-1) and page 1. type defaults to 0, the wholesale value.
 * pagesize has a getter but no setter, so every query asks for 10 rows.
 */
package com.util.http.json.bean;

/**
 * 订单列表的查询条件。pageno 从 1 开始，每页 10 条。
 */
public class OrderListReq {

	private int type;//订单类型 1零售 0批发
	private int operate = -1;//来源 -1全部 0代客 1会员
	private int status = -1;//订单状态 -1全部
	/**
	 * Plain int that defaults to 0; this class defines no set of allowed values.
	 */
	private int sType;//搜索方式
	private String key;//搜索关键字(订单号)
	private String begintime;//下单时间起
	private String endtime;//下单时间止
	/**
	 * The amount bounds are kept as strings with no range check, so a start above the end is not
	 * rejected here.
	 */
	private String sprice;//金额起
	private String eprice;//金额止
	/**
	 * Page n covers rows (n−1)×10+1 to n×10; for example, page 3 is rows 21–30. Increase this by
	 * one and send the query again to load more.
	 */
	private int pageno = 1;//页码
	private int pagesize = 10;//每页条数

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOperate() {
		return operate;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getsType() {
		return sType;
	}

	public void setsType(int sType) {
		this.sType = sType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getSprice() {
		return sprice;
	}

	public void setSprice(String sprice) {
		this.sprice = sprice;
	}

	public String getEprice() {
		return eprice;
	}

	public void setEprice(String eprice) {
		this.eprice = eprice;
	}

	public int getPageno() {
		return pageno;
	}

	public void setPageno(int pageno) {
		this.pageno = pageno;
	}

	public int getPagesize() {
		return pagesize;
	}

}
