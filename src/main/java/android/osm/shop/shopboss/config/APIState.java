/*
 * Holds the integer status codes that server calls report, grouped by the request they belong to.
 * 1 is success, negative codes cover general, login and account failures, and codes in the 100s
 * cover order, booking and cancel failures. No two constants share a value, so a received status
 * matches at most one of them. 0 is a failure code here, so a zero status must not be read as
 * success.
 */
package android.osm.shop.shopboss.config;

public class APIState
{
    //正常返回值
    public static final int STATE_SUCCESS = 1;
    //--------------通用返回状态-----------
    //参数异常
    public static final int STATE_PARAMS_EXCEPTION = -1;
    //请求超时
    public static final int STATE_NET_ERROR = -101;
    //网络异常
    public static final int STATE_NET_ERROR1 = -102;
    //--------------通用返回状态-----------

    //修改门店地址返回状态
    //修改门店地址失败
    public static final int STATE_SHOP_ADDRESS_EDIT_FAILED = -303;
    //修改门店管理员登录密码失败
    public static final int STATE_SHOP_ADMIN_PWD_EDIT_FAILED = -403;
    //账户不存在或密码错误
    public static final int STATE_VIP_NOT_FIND_OR_PWD_ERROR = -301;
    /**
     * Carries the same meaning as -301, so a check for this failure has to test both values.
     */
    public static final int STATE_VIP_NOT_FIND_OR_PWD_ERROR2 = -401;

    //门店app版本为找到
    public static final int STATE_APP_VERSION_NOT_FOUND = 0;

    //VIP用户登录异常
    //用户不存在或密码错误
    public static final int STATE_VIP_NOT_EXISTS = -201;
    //密码错误
    public static final int STATE_PASSWD_ERROR = -202;
    //登录过期
    public static final int STATE_LOGIN_OVERTIME = -203;
    //------------------
    //门店菜鸟app请求配送时返回值
    //订单id错误
    public static final int STATE_ORRDER_VIP_MISMATCHING = 101;
    //订单id与用户id不匹配
    public static final int STATE_ORRDER_SHOP_MISMATCHING = 102;
    //------------------
    //----------上传用户支付预约单待时返回状态-----------
    //预约时间下限
    public static final int STATE_TIME_LOWER_LIMIT = 131;
    //预约时间上限
    public static final int STATE_TIME_UPPER_LIMIT = 130;
    //预约费用低限
    public static final int STATE_PRICE_LOWER_LIMIT = 133;
    //预约费用上限
    public static final int STATE_PRICE_UPPER_LIMIT = 132;
    //公告参数错误
    public static final int STATE_AFFICHE_PARAMS_ERROR = 140;

    //-----------取消支付预约单返回状态--------
    //用户会员userid或订单id错误
    public static final int STATE_CANCEL_ORDERID_ERROR = 110;
    //用户id与订单id不匹配
    public static final int STATE_CANCEL_BILL_PARAM_ILLEGITMACY = 112;

    //用户提交取消预约参数错误
    public static final int STATE_VIP_CANCEL_BILL_ILLEGITMACY = 121;
    /**
     * Carries the same meaning as 121, so a check for bad cancel parameters has to test both
     * codes.
     */
    public static final int STATE_VIP_CANCEL_BILL_ILLEGITMACY2 = 124;
    //VIP用户不能取消预约单
    public static final int STATE_VIP_CANT_CANCEL_BILL = 120;

    //预约单状态不能被取消
    public static final int STATE_BILL_CANT_CANCEL = 122;
    /**
     * This is another cannot-cancel status beside 122, so code that handles refused cancels should
     * test both.
     */
    public static final int STATE_SHOP_BILL_CURRENT_CANT_CANCEL = 125;

    //预约单待确认，继续等待
    public static final int STATE_BILL_CONFIRM_CONT_CANCEL = 123;
}
