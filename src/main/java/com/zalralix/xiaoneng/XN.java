/*
 * Wraps the chat SDK's static entry points, Ntalker and XPush, behind one lazily created object
 * bound to the first context passed in. Creating that object also sets the push notification
 * target, registers three custom message layouts and requests runtime permissions, which needs an
 * Activity context. initSDK stores the site id and key that startSimpleChat later reuses. The
 * event methods route SDK callbacks to the single XNEventListener set through addXNEventListener;
 * every callback calls it directly, so it must be set before any event fires.
 */
package com.zalralix.xiaoneng;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.coreapi.ItemParamsBody;
import cn.xiaoneng.image.ImageShow;
import cn.xiaoneng.uiapi.EPlusFunctionType;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uiapi.OnChatmsgListener;
import cn.xiaoneng.uiapi.OnCustomMsgListener;
import cn.xiaoneng.uiapi.OnMsgUrlClickListener;
import cn.xiaoneng.uiapi.OnPlusFunctionClickListener;
import cn.xiaoneng.uiapi.OnUnreadmsgListener;
import cn.xiaoneng.uiapi.XNClickGoodsListener;
import cn.xiaoneng.uiapi.XNErrorListener;
import cn.xiaoneng.xpush.XPush;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 小能 SDK 封装
 *
 */
public class XN {
	
	// 对象
	private static XN instance;
	// 当前上下文
	private Context mContext;
	// 小能SIDE ID
	private String mSiteid;
	// 小能SDK KEY
	private String mSdkkey;
	// JS层回调
	private XNEventListener mXNEventListener;
	
	/**
	 * 初始化当前上下文
	 * @param context
	 */
	private XN(Context context) {
		mContext = context;
	}
	
	/**
	 * 小能接入
	 * @param context 上下文
	 * @param siteid 小能SIDEID
	 * @param sdkkey SDKKEY
	 */
	private XN(Context context ,String siteid, String sdkkey) {
		mContext = context;
		mSdkkey = sdkkey;
		mSiteid = siteid;
	}
	
	/**
	 * 获取XN对象实例
	 * @param context 当前上下文
	 */
	public static XN getInstance(Context context) {
		// Double-checked creation: the outer test skips the lock once the object exists, and the
		// inner test stops two threads that both passed the outer test from building two objects.
		// The context argument is only used on the first call.
		if (instance == null) {
			synchronized (XN.class) {
				if (instance == null) {
				    instance = new XN(context);
				    // init runs inside the lock, before the object is returned, so push setup,
				    // custom message layouts and the permission request happen once for the shared
				    // object.
				    instance.init();
				}
			    
			}
		}
		return instance;
	}
	
	/**
	 * Push settings and layouts are registered before permissions are requested;
	 * requestPermissions casts the context to Activity, so creation requires an Activity context.
	 */
	private void init() {
		setXPush();
		setCustomMsgListener();
		requestPermissions();
	}
	
	/**
	 * 初始化SDK, 设置SIDEID、SDKKEY
	 * @param siteid
	 * @param sdkkey
	 */
	public  int initSDK(String siteid, String sdkkey) {
		// Stores into the shared object so startSimpleChat can reuse the values; returns the SDK's
		// result code unchanged.
		instance.mSdkkey = sdkkey;
		instance.mSiteid = siteid;
		return Ntalker.getBaseInstance().initSDK(mContext,mSiteid,mSdkkey);
	}
	
	/**
	 * 开启/关闭SDK调试信息
	 * @param isDebug(true:开  false:关)
	 */
	public int enableDebug(boolean isDebug) {
		// Like the other wrappers, returns the SDK's int result without interpreting it.
		return Ntalker.getBaseInstance().enableDebug(isDebug);
	}
	
	/**
	 * 登录
	 * @param userid 用户id
	 * @param userNick 用户昵称
	 * @param type 登录方式
	 */
	public int login(String userid, String userNick, int type) {
		return Ntalker.getBaseInstance().login(userid, userNick, type);
	}
	
	/**
	 * 登出
	 */
	public  int logout() {
		return Ntalker.getBaseInstance().logout();
	}
	
	/**
	 * 启动会话
	 * @param targetName　客服id
	 * @param groupId 客服组
	 * @param params 键值对
	 */
	public int startChat(String targetName ,String groupId, ChatParamsBody params) {
		
		// Opens the chat through XNChatActivity, using the context bound at creation.
		return Ntalker.getBaseInstance().startChat(mContext
				, targetName
				, groupId
				, params
				, XNChatActivity.class);
	}
	
	/**
	 * 使用当前SIDEID、SDKKEY启动会话
	 * @param targetName　客服id
	 * @param groupId 客服组
	 * @param title 给定标题
	 */
	public int startSimpleChat(String targetName, String groupId, String title) {
		
		// Uses the site id and key saved by initSDK; before initSDK runs they are still null.
		return Ntalker.getSimpleInstance()
				.startChat(
						mContext 
						, mSiteid 
						, mSdkkey  
						, targetName 
						, groupId 
						, title  
						,XNChatActivity.class);
	}
	
	/**
	 * 设置聊天界面headbar返回按钮功能
	 */
	public void setBackButtonFunctions() {
		Ntalker.getExtendInstance()
		.chatHeadBar()
		.setBackButtonFunctions();
	}
	
	/**
	 * 设置聊天界面headbar结束会话按钮功能
	 */
	public void setFinishButtonFunctions() {
		Ntalker.getExtendInstance()
		.chatHeadBar()
		.setFinishButtonFunctions();
	}
	
	
	/**
	 * 打开视频
	 */
	public void openVideoPlus() {
		// Adds the SDK's built-in video entry to the plus panel.
		Ntalker.getExtendInstance()
		.extensionArea()
		.addPlusFunction(EPlusFunctionType.DEFAULT_VIDEO);
	}
	
	/**
	 * 增加自定义plus_function
	 * @param pluginName 显示在+号对话框中的名称
	 * @param drawable 图标
	 */
	public int addPlusFunction (String pluginName, Drawable drawable) {
		
		// Clicks on this self-defined entry reach the JS listener only after
		// addEventListener("PlusFunctionClick").
		return Ntalker.getExtendInstance()
				.extensionArea().addPlusFunction(EPlusFunctionType.SELFDEFINE, pluginName, drawable);
	}
	
	/**
	 * 设置自动关闭会话的时间
	 * @param seconds 秒
	 */
	public void setCloseChatSessionTime(int seconds) {
		Ntalker.getExtendInstance()
		.settings()
		.setCloseChatSessionTime(seconds);
	}
	
	/**
	 * 设置会话界面顶部visitcard是否显示
	 * @param isshow (true:显示  false:不显示)
	 */
	public void setShowCard(boolean isshow) {

		Ntalker.getExtendInstance()
		.settings()
		.setShowCard(isshow);
	}
	
	/**
	 * <P>设置会话界面用户侧头像</P>
	 * @param bitmap
	 */
	public void setUsersHeadIcon(Bitmap bitmap) {
		
		Ntalker.getExtendInstance()
		.settings()
		.setUsersHeadIcon(bitmap);
	}
	
	/**
	 * 设置会话界面头像是否为圆形
	 * @param isCircle (true:圆形  false:方形)
	 */
	public void setHeadIconCircle(boolean isCircle) {
		
		Ntalker.getExtendInstance()
		.settings()
		.setHeadIconCircle(mContext, isCircle);
	}
	
	
	/**
	 * 发送自定义消息
	 * @param msgType 自定义消息种类(注册监听类型一致)
	 * @param data 消息内容
	 */
	public void sendCustomMsg(int msgType, String[] data) {
		
		Ntalker.getExtendInstance().message().sendCustomMsg(msgType, data);
	}
	
	/**
	 * 获取会话列表
	 * @param type 1:用户设置信息列表  其它:会话列表
	 */
	public List<Map<String, Object>> getConversationList(int type){

		// Type 1 reads the settings info list from the main instance; any other value, including 0
		// or negatives, returns the conversation list.
		if (type == 1) {
			return Ntalker.getInstance().getSettingInfoList();
		}
		return Ntalker.getExtendInstance().conversation().getList();
	}
	
	/**
	 * 删除列表中的item
	 * @param settingInfoId (conversationList中获取到的settinginfo的值)
	 */
	public void deleteConversationItem (String settingInfoId) {
		Ntalker.getBaseInstance().deleteSettingInfoItem(settingInfoId);
	}
	

	/**
	 * 请求运行时权限
	 */
	private void requestPermissions() {
		
		 // Phone state, audio, storage and camera permissions are requested together through the
		 // SDK's helper.
		 String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
		 
		 Ntalker.getExtendInstance().ntalkerSystem().requestPermissions((Activity) mContext, permissions);
	}
	
	/**
	 * 设置小能事件回调
	 * @param listener 监听接口
	 */
	public void addXNEventListener(XNEventListener listener) {
		// Only one listener is kept. A second call replaces it for every event already hooked,
		// because the SDK callbacks read this field when they fire.
		this.mXNEventListener = listener;
	}
	
	/**
	 * 注册监听
	 * @param eventName（ UnreadMsg ：未读消息监听
						 *ChatMsg ：聊天消息监听
						 *MsgUrlClick ：链接点击监听 *
						 *ClickShowGoods ：商品点击监听 *
						 *Error ：错误监听 *
						 *PlusFunctionClick ：添加自定义+功能监听）
	 */
	public void addEventListener(String eventName) {
		
		// Names are matched exactly and case-sensitively, and an unknown name registers nothing.
		// Each call installs a fresh SDK listener for that event that forwards to
		// mXNEventListener; eventName must not be null.
		if (eventName.equals("UnreadMsg")) {
			Ntalker.getExtendInstance().message().setOnUnreadmsgListener(new OnUnreadmsgListener() {
				
				@Override
				public void onUnReadMsg(String settingInfoId, String userName, String content, int count) {
					mXNEventListener.onUnReadMsg(settingInfoId, userName, content, count);
				}
			});
		} else if (eventName.equals("ChatMsg")) {
			Ntalker.getExtendInstance().message().setOnChatmsgListener(new OnChatmsgListener() {

				@Override
				public void onChatMsg(boolean isStaff, String settingInfoId, String sNickName, String sMsg,
						long sDatetime, boolean has_more_tempmsg, int newMsgCount, String extra) {
					mXNEventListener.onChatMsg(isStaff, settingInfoId, sNickName, sMsg, sDatetime, has_more_tempmsg, newMsgCount, extra);
				}
			});

		} else if (eventName.equals("MsgUrlClick")) {
			Ntalker.getExtendInstance().message().setOnMsgUrlClickListener(new OnMsgUrlClickListener() {
				
				@Override
				public void onClickUrlorEmailorNumber(int type, String url) {
					mXNEventListener.onClickUrlorEmailorNumber(type, url);
				}
			});

		} else if (eventName.equals("ClickShowGoods")) {
			// Goods clicks are registered through onClickShowGoods rather than a setter.
			Ntalker.getExtendInstance().message().onClickShowGoods(new XNClickGoodsListener() {
				
				@Override
				public void onClickShowGoods(ItemParamsBody param) {
					mXNEventListener.onClickShowGoods(param);
				}
			});

		} else if (eventName.equals("Error")) {
			// Error callbacks are set on the base instance, not the extended one.
			Ntalker.getBaseInstance().setOnErrorListener(new XNErrorListener() {
				
				@Override
				public void onErrorCode(int code) {
					mXNEventListener.onErrorCode(code);
				}
			});

		} else if (eventName.equals("PlusFunctionClick")) {
			Ntalker.getExtendInstance().extensionArea().setOnPlusFunctionClickListener(new OnPlusFunctionClickListener() {
				
				@Override
				public void onPlusFunctionClick(String plusName) {
					mXNEventListener.onPlusFunctionClick(plusName);
				}
			});

		} else if (eventName.equals("CustomMsgClick")) {
			/**
			 * 自定义消息 点击事件
			 */
		}
	}
		
	/**
	 * XPush 推送
	 */
	private void setXPush() {
		
		//设置是通知栏跳转类型
		XPush.setNotificationClickToActivity(mContext, XNChatActivity.class);
		XPush.setNotificationShowIconId(mContext, 0); 
	}
	
	/**
	 * xpush设置通知名称
	 * @param app_name 通知名称
	 */
	public void setNotificationShowTitleHead(String app_name) {
		
		XPush.setNotificationShowTitleHead(mContext, app_name);
	}
	
	/**
	 * 自定义消息默认显示项 （商品 订单 标题栏）
	 * 对消息分类 根据分类处理不同的业务
	 */
	private void setCustomMsgListener() {
		// Registers one layout per custom message type: 1 with xn_customgoods_demo, 2 with
		// xn_customorder_demo, 3 with xn_customtitlebar_demo. The SDK supplies the view, type and
		// message data, which setCustomView fills in.
		Ntalker.getExtendInstance().message().setOnCustomMsgListener(1, UZResourcesIDFinder.getResLayoutID("xn_customgoods_demo"),
                new OnCustomMsgListener(){ 
                    @Override
                    public void setCustomViewFromDB(View view, int msgType, String[] data) { 
                    	
                    	setCustomView(view, msgType, data);
                    } });
		
		Ntalker.getExtendInstance().message().setOnCustomMsgListener(2, UZResourcesIDFinder.getResLayoutID("xn_customorder_demo"),
                new OnCustomMsgListener(){ 
                    @Override
                    public void setCustomViewFromDB(View view, int msgType, String[] data) { 
                
                    	setCustomView(view, msgType, data);
                    } });
		
		Ntalker.getExtendInstance().message().setOnCustomMsgListener(3, UZResourcesIDFinder.getResLayoutID("xn_customtitlebar_demo"),
                new OnCustomMsgListener(){ 
                    @Override
                    public void setCustomViewFromDB(View view, int msgType, String[] data) { 
                
                		setCustomView(view, msgType, data);
                    } });
		
		
	}
	
	/**
	 * 自定义监听
	 * @param view 自定义对话框
	 * @param msgType 自定义消息类型
	 * @param data 根据需求自行处理每个自定义对话框的显示/隐藏/值/事件
	 */
	private void setCustomView(View view, int msgType, String[] data) {
     	
    	// data[0] is never read and the shown fields start at index 1. A type 1 or type 3 message
    	// needs at least 4 entries and a type 2 message at least 6, or the indexing throws
    	// ArrayIndexOutOfBoundsException.
    	if (msgType == 1) {
			TextView tv_title = (TextView) view.findViewById(UZResourcesIDFinder.getResIdID("tv_goodstitle"));
        	TextView tv_price = (TextView) view.findViewById(UZResourcesIDFinder.getResIdID("tv_orderprice_demo"));
        	ImageView iv_icon = (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("iv_goodsicon_demo"));
        	RelativeLayout customLayout = (RelativeLayout)view.findViewById(UZResourcesIDFinder.getResIdID("rl_goodscustom"));
        	
        	// Type 1: title from data[1], price from data[2], image source from data[3].
        	tv_title.setText(data[1]);
        	tv_price.setText(data[2]);
        	ImageShow.getInstance(view.getContext()).DisplayImage(4, null, data[3]
                        	, iv_icon, null, UZResourcesIDFinder.getResDrawableID("pic_icon"), UZResourcesIDFinder.getResDrawableID("pic_icon"), null);
        	
        	Map<String, String> goodsMap = new HashMap<String, String>();
        	
        	// The click listener captures msgType and data, both effectively final parameters, and
        	// hands them back to the JS listener.
        	customLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mXNEventListener.onCustomMsgClick(msgType, data);
				}
			});
		} else if (msgType == 2) {
			TextView tv_orderid = (TextView) view.findViewById(UZResourcesIDFinder.getResIdID("tv_orderid_demo"));
			TextView tv_ordernum = (TextView) view.findViewById(UZResourcesIDFinder.getResIdID("tv_ordernum_demo"));
			TextView tv_orderprice = (TextView) view.findViewById(UZResourcesIDFinder.getResIdID("tv_orderprice_demo"));
			TextView tv_ordertime = (TextView) view.findViewById(UZResourcesIDFinder.getResIdID("tv_ordertime_demo"));
			ImageView iv_icon = (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("iv_icon_demo"));
			RelativeLayout customLayout = (RelativeLayout)view.findViewById(UZResourcesIDFinder.getResIdID("rl_custom"));
			
			// Type 2: order id, number, time and price come from data[1] to data[4], and the image
			// source from data[5].
			tv_orderid.setText(data[1]);
        	tv_ordernum.setText(data[2]);
        	tv_ordertime.setText(data[3]);
        	tv_orderprice.setText(data[4]);
        	ImageShow.getInstance(view.getContext()).DisplayImage(4, null, data[5]
					, iv_icon, null, UZResourcesIDFinder.getResDrawableID("pic_icon"), UZResourcesIDFinder.getResDrawableID("pic_icon"), null);
        	
        	customLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mXNEventListener.onCustomMsgClick(msgType, data);
				}
			});
    	} else if (msgType == 3) {
    		TextView tv_titlebar_price = (TextView) view.findViewById(UZResourcesIDFinder.getResIdID("tv_titlebar_price"));
			TextView tv_titlebar_title = (TextView) view.findViewById(UZResourcesIDFinder.getResIdID("tv_titlebar_title"));
			ImageView iv_titlebar = (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("iv_titlebar_icon"));
			RelativeLayout customLayout = (RelativeLayout)view.findViewById(UZResourcesIDFinder.getResIdID("rl_titlebarcustom"));
			
			
			// Type 3 uses the same indices as type 1: title data[1], price data[2], image source
			// data[3].
			tv_titlebar_title.setText(data[1]);
			tv_titlebar_price.setText(data[2]);
			ImageShow.getInstance(view.getContext()).DisplayImage(4, null, data[3]
					, iv_titlebar, null, UZResourcesIDFinder.getResDrawableID("pic_icon"), UZResourcesIDFinder.getResDrawableID("pic_icon"), null);
			
			customLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mXNEventListener.onCustomMsgClick(msgType, data);
				}
			});
    	}
         
    }
}
