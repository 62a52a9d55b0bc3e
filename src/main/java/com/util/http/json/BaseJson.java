/*
 * Serializable base carrying a status code (0 until set), an error message (empty) and the local
 * time the object was created.
 */
package com.util.http.json;

import java.io.Serializable;
import java.util.Date;

public  class BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;
    /*
     * 【数据返回】 1 操作成功 0 操作失败
     */
    public int state = 0;
    /*
     * 【错误信息】 操作失败 返回的错误信息
     */
    public String errorMsg = "";
    
    /**记录到本地的时间*/
    public Date localAddtime = new Date();
}
