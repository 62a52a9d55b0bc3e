/*
 * Base fragment that hands toasts, loading dialogs and the network flag to its host activity,
 * which must be an OSMBaseActivity. Its own handler shows toasts directly and passes every other
 * message to the overridable handleMessage. The default handleMessage hides the host's loading
 * dialog half a second later.
 */
package android.osm.shop.shopboss;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.osm.shop.shopboss.ui.OSMBaseActivity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.util.PromptTool;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
	public static final int HANDLER_MSG_TOAST = BaseActivity.HANDLER_MSG_TOAST;
	/** 其他 */
	protected final String TAG = getClass().getSimpleName();
	protected BaseFragment ME = this;
	protected OSMBaseActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an OSMBaseActivity, or this cast throws ClassCastException. Before
		// onCreate, mActivity is null and every delegating method fails.
		this.mActivity = (OSMBaseActivity) getActivity();
	}

	/** Handler回调 */
	protected final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_TOAST:
				if(msg.obj==null){
					PromptTool.showToast(msg.arg1);
				}else{
					PromptTool.showToast(msg.obj.toString());
				}
				break;
			default:
				// No finished check is made here, so every unknown message reaches handleMessage.
				ME.handleMessage(msg);
				break;
			}
		}
	};

	/** 加载视图转换器 **/
	protected View inflate(int resid) {
		// Uses the host's inflater with no parent view.
		return mActivity.inflate(resid);
	}

	/** 搜索控件 */
	@SuppressWarnings("unchecked")
	public final <T> T find(int viewResId, View view) {
		return (T) view.findViewById(viewResId);
	}

	@Override
	public void onClick(View view) {
		
	}
	public boolean isNetAvailable(){
		// Reads the host's field, which holds the last value from its init step or from a
		// network-change message.
		return mActivity.isNetAvailable;
	}
	/**
	 * 消息提示
	 * @param text 提示内容
	 *  */
	public void showToast(int text) {
		mActivity.showToast(text);
	}
	/**
	 * 消息提示
	 * @param text 提示内容
	 *  */
	public void showToast(String text) {
		mActivity.showToast(text);
	}

	/**
	 * 显示加载动画
	 */
	public void showLoadingDialog() {
		showLoadingDialog(null, null);
	}
	/**
	 * 显示加载动画
	 */
	public void showLoadingDialog(String text) {
		showLoadingDialog(text, null);
	}
	/**
	 * 显示加载动画
	 */
	public void showLoadingDialog(DialogInterface.OnCancelListener listener) {
		showLoadingDialog(null, listener);
	}
	/**
	 * 显示加载动画
	 */
	public void showLoadingDialog(String text,DialogInterface.OnCancelListener listener) {
		mActivity.showLoadingDialog(text, listener);
	}

	/** 隐藏加载动画 **/
	public void hideLoadingDialog(String text,DialogInterface.OnCancelListener listener) {
		// Both arguments are ignored; this only asks the host to post its hide message.
		mActivity.hideLoadingDialog();
	}

	protected final Message obtainMessage(int what,int arg1,int arg2,Object obj){
		return mHandler.obtainMessage(what, arg1, arg2,obj);
	}
	protected final Message obtainMessage(int what,int arg1,int arg2){
		return mHandler.obtainMessage(what, arg1, arg2);
	}
	protected final Message obtainMessage(int what,Object obj){
		return mHandler.obtainMessage(what, obj);
	}
	protected final Message obtainMessage(int what){
		return mHandler.obtainMessage(what);
	}
	/** Handler回调 */
	protected void handleMessage(Message msg) {
		// By default, the host's loading dialog is hidden 500 ms after an unhandled message
		// arrives.
		new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			mActivity.hideLoadingDialog();
			return false;
		}
			
		}).sendEmptyMessageDelayed(-1, 500);
	}
}
