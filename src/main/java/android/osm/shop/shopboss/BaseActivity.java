/*
 * Base screen that makes each activity wait for the app's service before its subclass loads views
 * and data. It routes toasts, loading dialogs, network-state changes and service messages through
 * one Handler. onCreate registers the screen with App and posts the init message, either at once
 * or after App.init calls back. When that message is handled, the screen takes the service, binds
 * under TAG, and calls onLoadRes and then onLoadData. The public helpers such as showToast and
 * showLoadingDialog only post messages. Any message the handler does not know goes to the
 * overridable handleMessage until finish is called, and onDestroy undoes the registration and the
 * binding.
 */
package android.osm.shop.shopboss;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.osm.shop.shopboss.service.Dispatcher;
import android.osm.shop.shopboss.service.MainServiceI;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.AndBaseUtil;
import com.util.DensityUtils;
import com.util.PromptTool;
import com.view.SwipeBackLayout;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,Dispatcher{
	private static final long serialVersionUID = 1L;
	/**
	 * Public so that outside code can post a toast with obtainMessage. When obj is null, arg1
	 * holds a string resource id; otherwise obj.toString() is shown.
	 */
	public static final int HANDLER_MSG_TOAST = 0xff00;
	/**
	 * The private what codes sit next to HANDLER_MSG_TOAST in the 0xff00 block; any code not
	 * listed in the handler's switch falls through to the handleMessage hook.
	 */
	private final int HANDLER_MSG_INITED=0xff01;
	private final int HANDLER_MSG_SHOW_LOADING=0xff02;
	private final int HANDLER_MSG_HIDE_LOADING=0xff03;
	/** 其他 */
	protected final String TAG = getClass().getSimpleName();
	/**
	 * Outer reference for use inside anonymous classes, where this would mean the inner object.
	 */
	protected final BaseActivity ME = this;
	/**
	 * Set in finish; once it is true, the handler stops passing unknown messages to handleMessage.
	 */
	protected boolean isFinished;
	protected App mApp;
	/** 服务对象 */
	public MainServiceI mService;
	/** 网络是否可用 */
	protected boolean isNetAvailable;
	/** 加载提示 */
	protected Dialog mProDialog;
	/**
	 * Animation of the current loading dialog's image, stopped before that dialog is dismissed.
	 */
	protected AnimationDrawable animationDrawable;
	/** 公共控件 */
	protected HeadField mHeadField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp=(App) getApplication();
		mApp.launchActivity(ME);
		// The message is queued rather than handled here, so a subclass onCreate that calls super
		// first still runs its own setContentView before onLoadRes.
		if(mApp.isInitialized()){
			mHandler.sendEmptyMessage(HANDLER_MSG_INITED);
		}else{
			// Until App.init calls back, only the welcome layout is shown and no subclass loading
			// runs.
			setContentView(R.layout.l_welcome);
			mApp.init(new App.InitCallback() {
				@Override
				public void inited() {
					// A screen destroyed while the service started is not loaded.
					if (!isDestroyed()) {
						// Posting instead of loading here keeps onLoadRes and onLoadData on the
						// handler's thread, whatever thread calls inited.
						mHandler.sendEmptyMessage(HANDLER_MSG_INITED);
					}
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	protected final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_INITED:
				// mService stays null until this point, so subclass code may use it only from
				// onLoadRes onward; onDestroy's null check relies on this.
				mService = mApp.getService();
				/**服务与当前ACTIVITY绑定**/
				mService.bind(TAG,ME);
				// Seeds the flag from the service; later MSG_NET_STATE_CHANGE messages keep it
				// current.
				isNetAvailable=mService.isNetAvailable();
				onLoadRes();
				onLoadData();
				//初始化滑动返回
				if(isSwipeBack){
					// A subclass that sets isSwipeBack to false before this message is handled,
					// for example in its onCreate, skips this step.
					initSwipeBack();
				}
				break;
			case Dispatcher.MSG_NET_STATE_CHANGE://网络状态变化
				// obj must be a Boolean: a null obj fails on unboxing, and any other type fails on
				// the cast.
				boolean netAvailble=(Boolean)msg.obj;
				isNetAvailable=netAvailble;
				if(mHeadField!=null){
					// The banner is hidden while the network is available and shown when it is
					// not, but only once initActivityHead has created mHeadField.
					mHeadField.lloNetState.setVisibility(netAvailble?View.GONE:View.VISIBLE);
				}
				break;
			case HANDLER_MSG_TOAST://弹出提示
				if(msg.obj==null){
					PromptTool.showToast(msg.arg1);
				}else{
					PromptTool.showToast(msg.obj.toString());
				}
				break;
			case HANDLER_MSG_SHOW_LOADING:
				// obj may be null, which gives a dialog with no cancel listener.
				DialogInterface.OnCancelListener listener=(DialogInterface.OnCancelListener) msg.obj;
				// A dialog still shown for an earlier request is closed first.
				hideLoadingDialog_();
				mProDialog = new Dialog(ME, R.style.DialogTheme);
				View v = inflate(R.layout.d_loading);
				ImageView imageView=find(R.id.proLoading,v);
				TextView textView=find(R.id.txtLoading,v);
				// The text stored by showLoadingDialog may be null; the layout's own text then
				// stays.
				if(msg.getData()!=null&&msg.getData().getString("text")!=null){
					textView.setText(msg.getData().getString("text"));
				}
				// 加载动画
				animationDrawable = (AnimationDrawable) imageView.getDrawable();
				animationDrawable.start();
				mProDialog.setContentView(v);
				mProDialog.setOnCancelListener(listener);
				// Only outside touches are blocked; the back key can still cancel the dialog and
				// so fire the listener.
				mProDialog.setCanceledOnTouchOutside(false);
				mProDialog.show();
				break;
			case HANDLER_MSG_HIDE_LOADING:
				hideLoadingDialog_();
				break;
			default:
				//若当前ACTIVITY未注销
				if (!isFinished) {
					ME.handleMessage(msg);
				}
				break;
			}
		}
	};
	/**
	 * Read when the init message is handled, so subclasses must change it before then.
	 */
	protected boolean isSwipeBack=true;
	private void initSwipeBack() {
		SwipeBackLayout layout=new SwipeBackLayout(ME,null);
		layout.attachToActivity(ME);
	}

	/**
	 * Every message built here targets mHandler, so calling sendToTarget on the result routes it
	 * through the switch above.
	 */
	public final Message obtainMessage(int what,int arg1,int arg2,Object obj){
		return mHandler.obtainMessage(what, arg1, arg2,obj);
	}
	public final Message obtainMessage(int what,int arg1,int arg2){
		return mHandler.obtainMessage(what, arg1, arg2);
	}
	public final Message obtainMessage(int what,Object obj){
		return mHandler.obtainMessage(what, obj);
	}
	public final Message obtainMessage(int what){
		return mHandler.obtainMessage(what);
	}
	/** 
	 * 设置控件 
	 *  
	 */
	protected abstract void onLoadRes();

	/**
	 * 加载数据
	 */
	protected abstract void onLoadData();
	
	@Override
	public void onClick(View v) {
		hideKeybroad();
		switch (v.getId()) {
		case R.id.lloTitleBack:
			finish();
			break;
		default:
			break;
		}
		// With no network, onVClick is skipped and a toast is shown instead; the back view also
		// reaches this check after finish has been called.
		if(isNetAvailable){
			onVClick(v);
		}else{
			showToast(R.string.net_error_txt);
		}
	}
	/**
	 * Subclass hook for clicks, reached only while isNetAvailable is true.
	 */
	public void onVClick(View view){};
	/** Handler回调 */
	protected void handleMessage(Message msg) {
		// Default for unhandled messages: a one-off Handler on the current thread hides the
		// loading dialog 500 ms later. Overrides that skip super lose this delayed hide.
		new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			hideLoadingDialog_();
			return false;
		}
			
		}).sendEmptyMessageDelayed(-1, 500);
	}

	/**
	 * 消息提示
	 * 
	 * @param textId
	 *            提示内容
	 */
	public void showToast(int textId) {
		// Both messages go to the same handler in order, so any loading dialog is dismissed before
		// the toast appears; the hide case ignores arg1.
		obtainMessage(HANDLER_MSG_HIDE_LOADING,textId,-1).sendToTarget();
		obtainMessage(HANDLER_MSG_TOAST,textId,-1).sendToTarget();
	}

	/**
	 * 消息提示
	 * 
	 * @param text
	 *            提示内容
	 */
	public void showToast(String text) {
		// Same order as the resource-id version: hide first, then show the text.
		obtainMessage(HANDLER_MSG_HIDE_LOADING,text).sendToTarget();
		obtainMessage(HANDLER_MSG_TOAST,text).sendToTarget();
	}

	/** 加载视图转换器 **/
	public View inflate(int resid) {
		return inflate(resid, null);
	}

	/** 加载视图转换器 **/
	public View inflate(int resid, ViewGroup root) {
		return getLayoutInflater().inflate(resid, root);
	}

	@Override
	public void finish() {
		synchronized (this) {
			// Set before the dialog is closed, so messages already queued no longer reach
			// handleMessage.
			isFinished = true;
		}
		if (mProDialog != null) {
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
			// Once this is null, later hideLoadingDialog_ calls do nothing.
			mProDialog = null;
		}
		hideKeybroad();
		super.finish();
	}
	/**
	 * The cast is unchecked: a wrong type fails with ClassCastException at the caller's
	 * assignment, and an unknown id yields null.
	 */
	public final <T> T find(int viewResId) {
		return (T) findViewById(viewResId);
	}
	public final <T> T find(int viewResId, View view) {
		return (T) view.findViewById(viewResId);
	}
	/**
	 * 显示加载动画
	 */
	public void showLoadingDialog() {
		showLoadingDialog(null, null);
	}
	/**
	 * 加载动画
	 * @param text 提示信息
	 */
	public void showLoadingDialog(String text) {
		showLoadingDialog(text, null);
	}
	/**
	 * 加载动画
	 * @param listener 取消事件
	 */
	public void showLoadingDialog(DialogInterface.OnCancelListener listener) {
		showLoadingDialog(null, listener);
	}
	/**
	 * 显示加载动画
	 * @param listener 取消事件 
	 */
	public void showLoadingDialog(String text,DialogInterface.OnCancelListener listener) {
		// text may be null; it is stored anyway and checked when the message is handled.
		Bundle data=new Bundle();
		data.putString("text", text);
		Message message=mHandler.obtainMessage(HANDLER_MSG_SHOW_LOADING);
		message.obj=listener;
		message.setData(data);
		message.sendToTarget();
	}
	/** 隐藏加载动画 **/
	public void hideLoadingDialog() {
		obtainMessage(HANDLER_MSG_HIDE_LOADING).sendToTarget();
	}
	/** 隐藏加载动画 **/
	public void hideLoadingDialog_() {
		// Touches the dialog directly, so it must run on the handler's thread; hideLoadingDialog
		// is the variant that posts instead. Nothing happens when no dialog is showing.
		if (mProDialog != null && mProDialog.isShowing()) {
			if(animationDrawable!=null&&animationDrawable.isRunning()){
				animationDrawable.stop();
			}
			mProDialog.dismiss();
        }
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event == null) {
			return false;
		} else {
			// Only touches that no view consumed arrive here. A press on empty space hides the
			// keyboard and fires onKeybroadHide, but only while a focused view is attached to a
			// window.
			if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					hideKeybroad();
					onKeybroadHide();
				}
			}
			return super.onTouchEvent(event);
		}
	}

	/** 输入法关闭时回调 */
	protected void onKeybroadHide() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** 清除消息队列 **/
	@Override
	protected void onDestroy() {
		// Drops a pending init message, so a screen destroyed before it ran never binds to the
		// service or loads.
		mHandler.removeMessages(HANDLER_MSG_INITED);
		if(mApp!=null){
			mApp.finishActivity(ME);
		}
		// mService is still null when the init message was never handled, and then there is
		// nothing to unbind.
		if(mService!=null){
			mService.unbind(TAG);
		}
		super.onDestroy();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(ME, cls));
	}

	/** 调整界面的头栏目 **/
	protected HeadField initActivityHead(int titleResId) {
		return initActivityHead(getString(titleResId));
	}

	/** 调整界面的头栏目 **/
	protected HeadField initActivityHead(String titleStr) {
		HeadField headField = initActivityHead();
		headField.txtTitleContent.setText(titleStr);
		return headField;
	}

	/** 调整界面的头栏目 **/
	protected HeadField initActivityHead() {
		// The content view must include the header ids. lloNetState is used below without a check,
		// so a layout without it throws NullPointerException.
		LinearLayout lloTitleBack = (LinearLayout) find(R.id.lloTitleBack);
		ImageView ibtnTitleBack = (ImageView) find(R.id.ibtnTitleBack);
		TextView txtTitleBack = (TextView) find(R.id.txtTitleBack);
		LinearLayout lloTitleCenter = (LinearLayout) find(R.id.lloTitleCenter);
		TextView txtTitleContent = (TextView) find(R.id.txtTitleContent);
		LinearLayout lloTitleFunction = (LinearLayout) find(R.id.lloTitleFunction);
		TextView txtTitleRight = (TextView) find(R.id.txtTitleRight);
		TextView txtTitleRight2 = (TextView) find(R.id.txtTitleRight2);
		ImageButton ibtnTitleRight = (ImageButton) find(R.id.ibtnTitleRight);
		ImageButton ibtnTitleRight2 = (ImageButton) find(R.id.ibtnTitleRight2);
		View lloNetState =  find(R.id.lloNetState);
		mHeadField = new HeadField(lloTitleBack, ibtnTitleBack, txtTitleBack,
				lloTitleCenter, txtTitleContent, lloTitleFunction, txtTitleRight,
				txtTitleRight2, ibtnTitleRight, ibtnTitleRight2,lloNetState);
		lloNetState.setVisibility(isNetAvailable?View.GONE:View.VISIBLE);
		lloNetState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = null;   
		        // Above API level 10 the public wireless-settings action is used; older systems
		        // fall back to naming the settings component directly.
		        if(Build.VERSION.SDK_INT>10){   
		        	intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);   
		        } else {   
		        	intent = new Intent();   
		            ComponentName component = new ComponentName("com.android.settings",   
		            "com.android.settings.WirelessSettings");   
		            intent.setComponent(component);   
		            intent.setAction("android.intent.action.VIEW");   
		        }   
				startActivity(intent);	
			}
		});
		return mHeadField;
	}
	public int getDimenPixel(int dimenId) {
		return getResources().getDimensionPixelSize(dimenId);
	}

	public float getDimen(int dimenId) {
		// Takes the pixel size of the resource and converts it back to dp.
		return AndBaseUtil.px2dip(ME, getDimenPixel(dimenId));
	}

	public int dp2px(float dpVal) {
		return DensityUtils.dp2px(ME, dpVal);
	}

    public int sp2px(Context context, float spVal) {
        return DensityUtils.sp2px(ME, spVal);
    }

    public float px2dp(Context context, float pxVal) {
        return DensityUtils.px2dp(ME, pxVal);
    }

    public float px2sp(Context context, float pxVal) {
        return DensityUtils.px2sp(ME, pxVal);
    }
	/**
	 * Holds the header views found by initActivityHead. A field is null when the layout lacks that
	 * id, except lloNetState, which must exist.
	 */
	public static class HeadField{
		public LinearLayout lloTitleBack;
		public ImageView ibtnTitleBack;
		public TextView txtTitleBack;
		public LinearLayout lloTitleCenter;
		public TextView txtTitleContent;
		public LinearLayout lloTitleFunction;
		public TextView txtTitleRight;
		public TextView txtTitleRight2;
		public ImageButton ibtnTitleRight;
		public ImageButton ibtnTitleRight2;
		public View lloNetState;
		public HeadField(LinearLayout lloTitleBack, ImageView ibtnTitleBack,TextView txtTitleBack,
				LinearLayout lloTitleCenter, TextView txtTitleContent,	LinearLayout lloTitleFunction,TextView txtTitleRight,
				TextView txtTitleRight2, ImageButton ibtnTitleRight,ImageButton ibtnTitleRight2, View lloNetState) {
			this.lloTitleBack = lloTitleBack;
			this.ibtnTitleBack = ibtnTitleBack;
			this.txtTitleBack = txtTitleBack;
			this.lloTitleCenter = lloTitleCenter;
			this.txtTitleContent = txtTitleContent;
			this.lloTitleFunction = lloTitleFunction;
			this.txtTitleRight = txtTitleRight;
			this.txtTitleRight2 = txtTitleRight2;
			this.ibtnTitleRight = ibtnTitleRight;
			this.ibtnTitleRight2 = ibtnTitleRight2;
			this.lloNetState = lloNetState;
		}
	}
	/** 关闭输入法 */
	public void hideKeybroad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's token, so it works whichever view has focus. HIDE_NOT_ALWAYS
		// leaves a keyboard that the user opened explicitly.
		imm.hideSoftInputFromWindow(ME.getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**更改控件可见性**/
	protected void changeSomeViewVisible(int visible, View... view) {
		// A null array and null entries are skipped.
		if (view != null) {
			for (int i = 0; i < view.length; i++) {
				if (view[i] != null) {
					view[i].setVisibility(visible);
				}
			}
		}
	}

	@Override
	public void onDispatch(Message msg) {
		// Moves the message onto the handler's thread; the same Message object is queued, so the
		// caller must not reuse it.
		mHandler.sendMessage(msg);
	}
}
