/*
 * Describes one flash ad entry, built either from remote data (title, image address, link, sort
 * key) or from a local resource id, plus a paged response that holds a list of them.
 */
package com.util.http.json.bean;

import com.util.http.json.BasePageJson;

import java.util.List;

public class FlashAD {

	private String flashname;//标题
    private String flashimg;//链接图片
    private String flashlink;//链接地址
    private String sort;//排序
    /**
     * -1 means no resource id was given; only the int constructor or setImgResId changes it, so
     * entries built from an image address or the four strings keep -1 and leave the strings unset
     * stay null.
     */
    private int imgResId = -1;//资源 ID


	public FlashAD(){
 		
 	}
	
	public FlashAD(int imgResId){
		this.imgResId = imgResId;
	}
	 
	public FlashAD(String flashimg) {
		this.flashimg = flashimg;
	}
	
	public FlashAD(String flashname, String flashimg, String flashlink,
			String sort) {
		this.flashname = flashname;
		this.flashimg = flashimg;
		this.flashlink = flashlink;
		this.sort = sort;
	}

	@Override
	public String toString() {
		// imgResId is left out, so two entries differing only in resource id print the same text.
		return "FlashAD [flashname=" + flashname + ", flashimg=" + flashimg
				+ ", flashlink=" + flashlink + ", sort=" + sort + "]";
	}

	public String getFlashname() {
		return flashname;
	}

	public void setFlashname(String flashname) {
		this.flashname = flashname;
	}

	public String getFlashimg() {
		return flashimg;
	}

	public void setFlashimg(String flashimg) {
		this.flashimg = flashimg;
	}

	public String getFlashlink() {
		return flashlink;
	}

	public void setFlashlink(String flashlink) {
		this.flashlink = flashlink;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	/**
	 * Through BasePageJson the list arrives with current page, total pages and total count besides
	 * the status fields.
	 */
	public static class FlashADResponse extends BasePageJson{
		
		private List<FlashAD> flashlist;

		public List<FlashAD> getFlashlist() {
			return flashlist;
		}

		public void setFlashlist(List<FlashAD> flashlist) {
			this.flashlist = flashlist;
		}
		
	}
}
