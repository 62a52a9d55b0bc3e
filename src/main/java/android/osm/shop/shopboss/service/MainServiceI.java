package android.osm.shop.shopboss.service;

import android.os.Handler;
import android.os.Message;

/**
 * @descrpation Service 接口
 *
 */
public interface MainServiceI extends WebApiI {	
	/** Binds a dispatcher to the service tag.*/
	public abstract void bind(String serviceTag, Dispatcher client);
	/**
	 * unbind the dispatcher of the service tag.
	 */
	public abstract void unbind(String serviceTag);
	/*
	 * Login the servcie.
	 * @param username
	 * @param password
	 * @return true if successfully.
	 */
	public abstract boolean login(String username, String password, Handler autoHandler);
	/**
	 * Login out the service.
	 */
	public abstract boolean loginout();
	/**
	 * 
	 * @return true if it was logined.
	 */
	public abstract boolean isLogin();
	/** 
	 * @return true if system was initialized
	 */
	public abstract boolean isInitialized();
	/**
	 * Dispatches a message for the requester.
	 * @param requester
	 * @param msg
	 * @param tag request tag
	 */
	@Override
	public abstract boolean dispatchMsg(Class<?> requester, int msg, Object tag);
	/**
	 * Same dispatch as the Object-tag form, but the request tag is an int.
	 */
	@Override
	public abstract boolean dispatchMsg(Class<?> requester, int msg, int tag);
	
	/**
	 * Dispatches an already built Message for the requester instead of building one from a message
	 * code and tag.
	 */
	@Override
	public abstract boolean dispatchMsg(Class<?> requester, Message msg);
	
	/** 
	 * 自动登录
	 */
	public abstract boolean autoLogin(Handler statusHandler);	
	/** 
	 * @return true if it was auto logined.
	 * 
	 */
	public abstract boolean isAutoLogin();	
	/** 
	 * 判断网络是否可联接
	 * @return
	 */
	public abstract boolean isNetAvailable();
	/**
	 * 更新应用
	 */
	public abstract void updateApp(Handler autoHandler);	
	/**
	 * 后台下载
	 */
	public abstract void downloadInBackground(Handler autoHandler);
	/**
	 * 停止下载
	 */
	public abstract void cancelUpdateApp();	
	/**
	 * 停止联接
	 */
	public abstract void stopConnect();
	/** 
	 * 停止服务 
	 */
	public abstract void stopService();	
	
}
