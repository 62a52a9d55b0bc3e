/*
 * Holds the request defaults and local settings: API method-name strings, the parameter map sent
 * with every request, SharedPreferences keys, QR-code and download-file settings, and a default
 * top advert. Static fields and the static block run in text order the first time the class is
 * used. The map and the advert therefore already exist when the block fills them. Any static
 * access triggers that block first, so no caller ever sees the map without its sign entry or the
 * advert without its two images.
 */
package android.osm.shop.shopboss.config;

import android.osm.shop.shopboss.R;

import com.util.http.json.bean.AD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultConfig
{
	//--------api接口请求的参数相关方法配置--------
	//request请求默认参数集
	public static final Map<String, Object> DEFAULT_HTTP_PARAMS = new HashMap<String, Object>();
   //方法名配置
	//API接口相关-----------
	public static final String API_CODE_API_APPVERSIONBYAPPNAME = "API.AppVersionByAppname";//判断app版本号
	
	//账号相关接口--------------
	public static final String API_CODE_ADMIN_LOGIN = "smcadmin.login";//登录
	public static final String API_CODE_ADMIN_MODIFYPASSWORD = "smcadmin.modifypassword";//修改管理员密码
	public static final String API_CODE_ADMIN_MODIFYADDRESS = "smcadmin.modifyaddress";//修改门店地址
	
	//广告------------
	public static final String API_CODE_ADMIN_ADLIST = "smcadmin.adlist";//广告列表
	public static final String API_CODE_ADMIN_FLASHADLISTE = "smcadmin.flashadlist";//开屏广告列表
	public static final String API_CODE_ADMIN_LINKURL = "smcadmin.linkurl";//广告链接
		
	//交易管理----------------
	public static final String API_CODE_ADMIN_ORDERLIST= "smcadmin.orderlist";//交易管理-交易列表
	public static final String API_CODE_ADMIN_ORDERDETAIL= "smcadmin.orderdetail";//交易管理-交易详情
	public static final String API_CODE_ADMIN_CANCELORDER= "smcadmin.cancelorder";//交易管理-取消订单
	
	//资金管理----------------
	public static final String API_CODE_ADMIN_FINANCELIST= "smcadmin.financelist";//资金管理-资金流水列表
	public static final String API_CODE_ADMIN_FINANCECOUNT= "smcadmin.financecount";//资金管理-合计
	public static final String API_CODE_ADMIN_FINANCEORDERDETAIL= "smcadmin.financeorderdetail";//资金流水详情
	
	//会员管理-----------------
	public static final String API_CODE_ADMIN_RETAILCONSUME = "smcadmin.retailconsume";//会员管理-零售消费统计
	public static final String API_CODE_ADMIN_MEMBERSTORESLIST = "smcadmin.memberstoreslist";//会员管理-会员门店列表
	public static final String API_CODE_ADMIN_MEMBERCONSUME = "smcadmin.memberconsume";//会员管理-会员消费统计
	
	//消息管理--------------------
	public static final String API_CODE_ADMIN_GETARTICLELIST = "smcadmin.getarticleList";//信息列表
	
	//首页统计
	public static final String API_CODE_ADMIN_PROFITS = "smcadmin.profits";//首页统计
	
	
	//本地SharePreferences数据存取配置-----------
	public static final String SP_IS_AUTO_LOGIN = "isAutoLogin";//是否自动登录
	/**
	 * These are only keys, so renaming one loses whatever was saved under the old name.
	 */
	public static final String SP_USER_NAME = "uname";//用户登录名
	public static final String SP_PASSWD = "pwd";//用户登录密码
	
	//app下载文件相关配置
	public static String appUpdateFilePath;//下载的文件路径设置
	/**
	 * These are neither final nor set here, so they stay null or 0 until something assigns them.
	 */
	public static String userQRCodePath;//二维码文件路径设置
	public static int userQRCodeHeight;//二维码高度设置
	public static int userQRCodeWidth;//二维码宽度设置
	
	/**
	 * The reference is final but the object is not; the static block gives it its list of images.
	 */
	public static final AD DEFAULT_MAIN_TOP_ADV = new AD();
	
	static
	{
		//默认请求参数配置
		DEFAULT_HTTP_PARAMS.put("sign", "YOUR_SIGN");
		// Entries are added in display order: flash_1 first, then flash_2, both as local drawable
		// ids.
		List<AD.ADContent> adcontents = new ArrayList<AD.ADContent>();
		adcontents.add(new AD.ADContent(R.drawable.flash_1));
		adcontents.add(new AD.ADContent(R.drawable.flash_2));
		// Hands the two local image entries to the default advert.
		DEFAULT_MAIN_TOP_ADV.setAdList(adcontents);
	}
}
