/*
 * Wraps each server call as one static method that fills a fresh HashMap with the call's
 * parameters plus an apiCode naming the operation. The map and the expected response class go to
 * Common, and the method returns what Common gives back as that class. Most calls go through
 * Common.postVerify. login, modifyPassword and getVersionByAppName use Common.post, and getKD100
 * uses Common.getVerify. No state is kept between calls, since each builds its own map; only
 * modifyPassword depends on a value stored elsewhere, the admin name in DefaultConfig.
 */
package android.osm.shop.shopboss.http;

import android.osm.shop.shopboss.config.AppConfig;
import android.osm.shop.shopboss.config.DefaultConfig;

import com.util.MD5Util;
import com.util.http.Common;
import com.util.http.json.BaseJson;
import com.util.http.json.bean.AD;
import com.util.http.json.bean.AppVersion;
import com.util.http.json.bean.Article;
import com.util.http.json.bean.FinanceCount;
import com.util.http.json.bean.FinanceList;
import com.util.http.json.bean.FinanceOrderDetail;
import com.util.http.json.bean.FlashAD;
import com.util.http.json.bean.KuaiDiRequst;
import com.util.http.json.bean.LinkUrl;
import com.util.http.json.bean.MemberConsume;
import com.util.http.json.bean.MemberStore;
import com.util.http.json.bean.OrderDetail;
import com.util.http.json.bean.OrderListReq;
import com.util.http.json.bean.Profits;
import com.util.http.json.bean.RetailConsume;
import com.util.http.json.bean.RetailOrder;
import com.util.http.json.bean.ShoBossDetail;

import java.util.HashMap;
import java.util.Map;

public class HttpCommon {

    /**
     * The password is sent exactly as given, with no hashing here, through plain Common.post
     * rather than postVerify.
     */
    public static ShoBossDetail.LoginResponse login(String uname, String pwdMd5) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("adminname", uname);
        params.put("password", pwdMd5);
        params.put("apiCode", "smcadmin.login");
        return Common.post(params, ShoBossDetail.LoginResponse.class);
    }

    public static Article.ArticleResponse getArticleList() {
        Map<String, Object> params = new HashMap<String, Object>();
        // AppConfig.MAX_GET_ATARTICLE_COUNT caps how many articles come back, and there is no
        // paging argument.
        params.put("topNum", AppConfig.MAX_GET_ATARTICLE_COUNT);
        params.put("apiCode", "smcadmin.getarticleList");
        return Common.postVerify(params, Article.ArticleResponse.class);
    }

    /**
     * Only the address and apiCode are sent; unlike modifyPassword, no account name is put in the
     * map.
     */
    public static BaseJson modifyAddress(String address) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("address", address);
        params.put("apiCode", "smcadmin.modifyaddress");
        return Common.postVerify(params, BaseJson.class);
    }

    public static BaseJson modifyPassword(String oldPwd, String newPwd) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The account name is read from DefaultConfig.DEFAULT_HTTP_PARAMS rather than passed in,
        // so it must be present there before this is called.
        params.put("adminname", DefaultConfig.DEFAULT_HTTP_PARAMS.get("adminname"));
        // Only the old password is hashed with MD5Util.MD516, and the new one is sent exactly as
        // passed, so callers decide its form.
        params.put("oldPassword", MD5Util.MD516(oldPwd));
        params.put("newPassword", newPwd);
        params.put("apiCode", "smcadmin.modifypassword");
        return Common.post(params, BaseJson.class);
    }

    /**
     * Every filter and paging field of orderListReq is copied into the map, including operate and
     * pagesize, which WholesaleBillFragment never sets.
     */
    public static RetailOrder.RetailOrderResponse orderList(OrderListReq orderListReq) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", orderListReq.getType());
        params.put("operate", orderListReq.getOperate());
        params.put("status", orderListReq.getStatus());
        params.put("sType", orderListReq.getsType());
        params.put("key", orderListReq.getKey());
        params.put("begintime", orderListReq.getBegintime());
        params.put("endtime", orderListReq.getEndtime());
        params.put("sprice", orderListReq.getSprice());
        params.put("eprice", orderListReq.getEprice());
        // pageno and pagesize come straight from the request, so the caller drives paging by
        // changing them between calls.
        params.put("pageno", orderListReq.getPageno());
        params.put("pagesize", orderListReq.getPagesize());
        params.put("apiCode", "smcadmin.orderlist");
        return Common.postVerify(params, RetailOrder.RetailOrderResponse.class);
    }


    /**
     * The order id is passed as a String under orderid, the same key cancelOrder uses below.
     */
    public static OrderDetail.OrderDetailResponse orderDetail(String orderid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderid", orderid);
        params.put("apiCode", "smcadmin.orderdetail");
        return Common.postVerify(params, OrderDetail.OrderDetailResponse.class);
    }

    public static BaseJson cancelOrder(String orderid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderid", orderid);
        params.put("apiCode", "smcadmin.cancelorder");
        return Common.postVerify(params, BaseJson.class);
    }

    public static FlashAD.FlashADResponse flashAdlist(int pageno, int pagesize) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageno", pageno);
        params.put("pagesize", pagesize);
        params.put("apiCode", "smcadmin.flashadlist");
        return Common.postVerify(params, FlashAD.FlashADResponse.class);
    }

    public static AD.ADResponse adList(int adid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("adid", adid);
        params.put("apiCode", "smcadmin.adlist");
        return Common.postVerify(params, AD.ADResponse.class);
    }

    public static MemberStore.MemberStoresListResponse memberStoresList(String name, int pageno, int pagesize) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("pageno", pageno);
        params.put("pagesize", pagesize);
        params.put("apiCode", "smcadmin.memberstoreslist");
        return Common.postVerify(params, MemberStore.MemberStoresListResponse.class);
    }


    public static FinanceCount.FinanceCountResponse financeCount() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("apiCode", "smcadmin.financecount");
        return Common.postVerify(params, FinanceCount.FinanceCountResponse.class);
    }

    /**
     * status is the only filter here, and no paging parameters are sent.
     */
    public static FinanceList.FinanceListResponse financeList(int status) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("apiCode", "smcadmin.financelist");
        params.put("status", status);
        return Common.postVerify(params, FinanceList.FinanceListResponse.class);
    }

    /**
     * The map key is Issue with a capital I, matching the argument name.
     */
    public static FinanceOrderDetail.FinanceOrderDetailResponse financeOrderDetail(int Issue, String orderno) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("apiCode", "smcadmin.financeorderdetail");
        params.put("Issue", Issue);
        params.put("orderno", orderno);
        return Common.postVerify(params, FinanceOrderDetail.FinanceOrderDetailResponse.class);
    }


    /**
     * The spelling menberjoinyear is both the argument and the map key, so renaming the key
     * changes what the server receives.
     */
    public static MemberConsume.MemberConsumeResponse memberConsume(String menberjoinyear) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("menberjoinyear", menberjoinyear);
        params.put("apiCode", "smcadmin.memberconsume");
        return Common.postVerify(params, MemberConsume.MemberConsumeResponse.class);
    }


    public static RetailConsume.RetailConsumeResponse retailConsume(String orderdate) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderdate", orderdate);
        params.put("apiCode", "smcadmin.retailconsume");
        return Common.postVerify(params, RetailConsume.RetailConsumeResponse.class);
    }


    /**
     * Year and month go as separate strings, and no format is checked here.
     */
    public static Profits.ProfitsResponse profits(String orderdateyear, String orderdatemonth) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderdateyear", orderdateyear);
        params.put("orderdatemonth", orderdatemonth);
        params.put("apiCode", "smcadmin.profits");
        return Common.postVerify(params, Profits.ProfitsResponse.class);
    }


    /**
     * Uses the apiCode prefix API instead of smcadmin, and returns AppVersion itself rather than a
     * nested Response type.
     */
    public static AppVersion getVersionByAppName(String name) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("apiCode", "API.AppVersionByAppname");
        params.put("appName", name);
        return Common.post(params, AppVersion.class);
    }


    /**
     * This is the only request with no apiCode. It copies the seven KuaiDiRequst fields into the
     * map and sends them with Common.getVerify, returning a String instead of a bean class.
     */
    public static String getKD100(KuaiDiRequst kuaiDiRequst) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", kuaiDiRequst.id);
        params.put("com", kuaiDiRequst.com);
        params.put("nu", kuaiDiRequst.nu);
        params.put("valicode", kuaiDiRequst.valicode);
        params.put("show", kuaiDiRequst.show);
        params.put("muti", kuaiDiRequst.muti);
        params.put("order", kuaiDiRequst.order);
        return Common.getVerify(params);
    }


    /**
     * jumpurl is passed through unchanged as the only parameter besides apiCode.
     */
    public static LinkUrl.LinkUrlResponse getLinkUrl(String jumpurl) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("apiCode", "smcadmin.linkurl");
        params.put("jumpurl", jumpurl);
        return Common.postVerify(params, LinkUrl.LinkUrlResponse.class);
    }

}
