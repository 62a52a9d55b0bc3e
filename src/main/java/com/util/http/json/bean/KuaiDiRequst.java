/*
 * Request bean: the two-argument constructor sets com and nu, while id, valicode, show, muti and
 * order keep their declared defaults.
 */
package com.util.http.json.bean;

import com.util.http.json.BaseJson;

public class KuaiDiRequst extends BaseJson {
    public String com; 
	public String nu;	
	public String id = "YOUR_KUAIDI_APP_ID";
	public String valicode="";
	public int show=2;
	public int muti=1;
	public String order = "desc";
	public KuaiDiRequst(){
		
	}
	public KuaiDiRequst(String com,String nu) {
		this.com = com;
		this.nu = nu;
	}
	
	
}
