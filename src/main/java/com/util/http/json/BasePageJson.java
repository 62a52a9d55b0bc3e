package com.util.http.json;

/**
 * Adds paging data: pageCur counts from 0, and totalpage and totalCount stay 0 until set.
 */
public class BasePageJson extends BaseJson {

	/*
	 * 【返回数据 当前页 index:0
	 */
	public int pageCur = 0;
	/*
	 * 返回数据总页数
	 */
	public int totalpage;
	
	public int totalCount;
	
}
