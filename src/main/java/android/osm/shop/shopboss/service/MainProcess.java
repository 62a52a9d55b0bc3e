package android.osm.shop.shopboss.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @title Main proccess
 *
 */
public class MainProcess implements Runnable{
	private static final String TAG = MainProcess.class.getSimpleName();
	/** Incremented on every task call to give each task its own tag. */
	private int taskTag;//User can pass the tag to the task function as a argument.
	/**
	 * Ids of tracked tasks that are queued or running. Guarded by its own monitor because async
	 * task threads also remove from it.
	 */
	private List<Integer> mTaskIDs = new ArrayList<Integer>();
	private Handler mHandler;
	private Looper mInvokerLooper;
	private Thread mThread;
	private CreatedCallback mCallback;
	
	public MainProcess(CreatedCallback cb){
		mCallback = cb;
		Log.i(TAG, "Main proccess start...");
	}
	
	/**
	 * Only the first call creates the thread. Later calls do nothing, even after terminate.
	 */
	public synchronized void start(){
		if(mThread == null){
			mThread = new Thread(this);
			mThread.start();
		}
	}

	/** Run task rountine */
	@Override
	public void run() {
		// The looper must exist before the Handler is built, since the Handler binds to this
		// thread's looper.
		Looper.prepare();
		mHandler = new MyHandler();
		mInvokerLooper = Looper.myLooper();		
		try{
			// Runs on the process thread after mHandler is set, so the callback may already post
			// tasks. A failure is printed and the loop still starts.
			mCallback.onCreated();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Blocks until terminate quits the looper.
		Looper.loop();
	}

	/** 
	 * Call a synchronized task.
	 * @param call
	 * @return task tag.
	 */
	public int invoke(Invoker call) {
		return invoke(call, 0l);
	}
	/** 
	 * Call a asynchronized task.
	 * @param call
	 * @return task tag.
	 */
	public int invokeAsync(Invoker call) {
		return invoke(call, false);
	}

	/** 
	 * Call a task.
	 * @param isSync if true, the task runs on the process thread, otherwise it runs on a new thread.
	 * @return task tag.
	 */
	public int invoke(Invoker call, boolean isSync) {
		return invoke(call, 0l, isSync);
	}
	/** 
	 * Call a synchronized task.
	 * @param call
	 * @param delayMillis 延迟时间，毫秒
	 * @return task tag.
	 */
	public int invoke(Invoker call, long delayMillis) {
		// taskID -1 means the task is not recorded in mTaskIDs.
		return invoke(call, delayMillis, -1,true);
	}
	/** 
	 * Call a task.
	 * @param call
	 * @param delayMillis
	 * @return task tag.
	 */
	public int invoke(Invoker call, long delayMillis, boolean isSync) {
		return invoke(call, delayMillis, -1, isSync);
	}
	/**
	 * Call a task.
	 * @param call
	 * @param delayMillis
	 * @param taskID when taskID != -1 task will be protected by mTaskIDs.
	 * @param isSync
	 * @return the tag given to the task.
	 */
	public synchronized int invoke(Invoker call, long delayMillis, int taskID, boolean isSync) {
		// what and arg1 both carry taskID and arg2 carries the tag. handleMessage reads arg1 and
		// arg2.
		Message msg = mHandler.obtainMessage(taskID, taskID, taskTag, call);
		Bundle data  = new Bundle();
		data.putBoolean("isSynch", isSync);
		msg.setData(data);
		
		mHandler.sendMessageDelayed(msg, delayMillis);
		if(taskID != -1){
			synchronized (mTaskIDs) {
				mTaskIDs.add(taskID);
			}
		}
		
		// Returns the tag before incrementing, so the first task gets 0 and the next gets 1.
		return this.taskTag++;
	}

	public void terminate() {
		// Quitting drops queued and delayed messages. Threads already started for async tasks keep
		// running.
		mInvokerLooper.quit();
	}

	public interface Invoker {
		/**
		 * Performs a task.
		 * @param taskID
		 * @param tag
		 */
		public void onInvoke(int taskID, int tag);
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Object o = msg.obj;
			final Integer taskID = msg.arg1;
			final Integer taskTag = msg.arg2;
			if (o != null && o instanceof Invoker) {
				final Invoker invoker = (Invoker) o;
				boolean isSynch = msg.getData().getBoolean("isSynch");
				// A synchronous task runs on this looper thread and holds back later messages
				// until it returns.
				if(isSynch){					
					runTask(taskID, taskTag, invoker);
				}
				else{
					runAsyncTask(taskID, taskTag, invoker);					
				}
				LogUtil.d(TAG, "run task... taskID:" + taskID + "  taskTag:" + taskTag+" isSync:"+isSynch);
			}			
		}
		
		/**
		 * Runs the task on the process thread.
		 * @param taskID
		 * @param tag
		 * @param invoker
		 */
		private void runTask(final Integer taskID, int tag, Invoker invoker){
			try {				
				invoker.onInvoke(taskID, tag);
			} 
			catch (Throwable e) {
				// Throwable is caught so a failing task cannot end the loop.
				e.printStackTrace();						
			}
			finally{
				if(taskID != -1){
					synchronized (mTaskIDs) {
						// Removes one occurrence by value, so a taskID added twice stays until
						// both tasks end.
						mTaskIDs.remove((Integer)taskID);//注意这里必须加一个显示的转化，否则不会删除
					}
				}
			}
		}
		
		/**
		 * 异步处理函数
		 * @param taskID
		 * @param tag
		 * @param invoker
		 */
		private void runAsyncTask(final Integer taskID, final int tag, final Invoker invoker){
			//launch asynchronous
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {				
						invoker.onInvoke(taskID, tag);
					} catch (Throwable e) {
						e.printStackTrace();						
					}
					finally{
						if(taskID != -1){
							synchronized (mTaskIDs) {
								mTaskIDs.remove((Integer)taskID);//注意这里必须加一个显示的转化，否则不会删除
							}
						}
					}
				}
			}).start();
		}
	}

	public interface CreatedCallback{
		/**
		 * 当开启线程后调用，用于初始化
		 */
		public void onCreated();
		
	}
}
