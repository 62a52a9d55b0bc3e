/*
 * Base for work queued on TaskManager, whose thread calls doTask and then passes its return value
 * to onCallback.
 */
package com.util.http;

public abstract class ITask {
	public int mId;
	public String mIdentification;
	
    public ITask(int id , String identification) {
      mId = id;
      mIdentification = identification;
    }
	/**
	 * 做该项任务
	 * 
	 * @return 该任务的执行结果
	 */
	public abstract Object doTask();
	
	/**
	 * 任务完成后的回调
	 * 
	 * @param result
	 * 		            任务执行结果
	 */
	public abstract void onCallback(Object result);
	
}
