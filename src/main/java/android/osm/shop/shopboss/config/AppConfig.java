/*
 * Gathers app-wide constants: a debug switch, intervals in milliseconds, server and download
 * addresses, storage paths and broadcast action names. As interface fields they are all implicitly
 * public static final. The backup directory is computed from the external storage directory once,
 * when the interface is initialized. The auto-update interval works out to 2 × 60 × 60 × 1000 =
 * 7,200,000 ms, which fits comfortably in an int.
 */
package android.osm.shop.shopboss.config;

import android.os.Environment;

import java.io.File;

public interface AppConfig
{
    //调试开关
    boolean isDebug = true;
    //应用更新检测标识
    String APP_UPDATE_KEY = "门店APP";
    //本地数据库名
    String LOCAL_DB_NAME = "user_data.db";
    //欢迎界面展示时间
    int WELCOME_WAIT_TIME = 1000;
    //广告切换时间
    int ADV_SWITCH_INTERVAL = 2000;
    //公告切换时间
    int AFFICHE_SWITCH_INTERVAL = 4000;
    //后台服务中自动更新检测时间间隔
    int APP_AUTO_UPDATE_INTERVAL = 2 * 60 * 60 * 1000;
    //消息分类获取文章数量
    int MAX_GET_ATARTICLE_COUNT = 20;
    //支付返回地址
    String APP_RETURN_URL = "http://o2o.shopserver.example";
    /**
     * This is 6000 ms, in milliseconds like the other intervals here.
     */
    int NET_TEST_DELAY = 6 * 1000;
    //app远程服务相关配置
    String HTTP_SERVER_HOST = "api.shopserver.example";
    /**
     * Built from the host above, so changing the host also changes this full API address.
     */
    String HTTP_SERVER_API_URL = "http://" + HTTP_SERVER_HOST + "/AppServer.ashx";
    //门店管理系统app下载路径
    String APP_DOWN_URL = "http://api.shopserver.example/download.aspx?appType=OSMFisherman";
    //快递100接口地址
     String APP_KUAIDI100_API = "http://api.kuaidi100.com/api";
    //快递100接口key
    String APP_KUAIDI100_KEY = "YOUR_KUAIDI100_KEY";

    //----------本地存储配置相关------------
    //数据库备份目录
    String EXTERNAL_DATABASE_BACKUP_DIR = Environment.getExternalStorageDirectory() + File.separator + "shopdata" + File.separator + "backup" + File.separator;
    //数据库备份路径
    String EXTERNAL_DATABASE_BACKUP_PATH = EXTERNAL_DATABASE_BACKUP_DIR + LOCAL_DB_NAME;
    //广播活动定义
    //主服务回调方法组调完成时的广播标识
    String ACTION_MAIN_SERVICE = "android.osm.shop.shopboss.MainService";
    //----------本地存储配置相关------------

    //----------全局配置----------
    byte A5 = (byte)0xA5;
    /**
     * The cast keeps the 0xA3 bit pattern, whose signed byte value is -93.
     */
    byte A3 = (byte)0xA3;
    /**
     * As a byte, 0xFF is -1, so widen it with & 0xFF before comparing it to 255.
     */
    byte FF = (byte)0xFF;
    //----------全局配置----------
}
