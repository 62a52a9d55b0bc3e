/*
 * Runs ITask objects one at a time on a single background thread. The first addTask creates the
 * singleton and starts its thread; tasks wait in a concurrent queue, and the thread waits on the
 * manager's monitor while it is empty. exitAllTask clears the queue and wakes the thread so it
 * stops.
 */
package com.util.http;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskManager implements Runnable {
	private static TaskManager mManager = null;// 保证其单例性
	private Queue<ITask> mTaskQueue;
	// 并发处理队列，可以在多条线程中添加任务也可以在其他线程中处理任务.
	private volatile boolean mIdle = false; // 任务处理线程是否处于空闲状态
	private volatile boolean mExit = false; // 关闭任务管理器

	private TaskManager() {
		mTaskQueue = new ConcurrentLinkedQueue<ITask>();
	}

	public synchronized static void addTask(ITask task) {
		if (null == mManager) {
			mManager = new TaskManager();
			new Thread(mManager).start();
		}
		mManager._addTask(task);
	}

	public synchronized void _addTask(ITask task) {
		// A task already queued, compared with equals, is not added twice.
		if (!mTaskQueue.contains(task)) {
			mTaskQueue.offer(task);
		}
		notifyTask();
	}

	public ITask getTask() {
		return mTaskQueue.isEmpty() ? null : mTaskQueue.poll();
	}

	public void destroy() {
		mTaskQueue.clear();
	}

	public void run() {
		while (!mExit) {
			while (!mExit) {
				ITask task = getTask();
				if (null != task) {
					try {
						Object result = task.doTask();
						task.onCallback(result);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// 没有任务时等待新任务
				synchronized (this) {
					mIdle = true;
					notify();
					try {
						// The empty check runs inside the monitor that _addTask also holds, so a
						// task offered after getTask returned null is not missed.
						if (mTaskQueue.isEmpty() && !mExit) {
							wait();
						}
					}
					catch (Exception e) {
					}
					mIdle = false;
				}
			}
		}
	}

	/**
	 * 通知线程 <BR>
	 * [功能详细描述]
	 */
	public synchronized void notifyTask() {
		if (mIdle) {
			notify();
		}
	}

	public synchronized void exitAllTask() {
		mExit = true;
		destroy();
		if (mIdle) {
			notify();
		}
	}
}
