/*
 * Tests TaskManager's single worker thread. Four threads add 1000 tasks. Each task records its
 * thread and its id, and whether another task was running at the same time; its callback checks
 * that it got its own result and releases a shared semaphore. The second part reaches the private
 * static mManager by reflection and holds its lock to catch the worker between finishing a task
 * and waiting. The last test lets a task throw, then calls exitAllTask and expects the worker to
 * end.
 */
package com.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Tasks from several threads run one at a time, in order, each calling back with its result. */
public class TaskManagerTest {
	/**
	 * Task ids in the order the worker ran them; the adders, the worker and the test thread all
	 * touch it, hence the synchronized list.
	 */
	private final List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Failures are collected here rather than asserted on the worker, where an AssertionError
	 * would not fail the test.
	 */
	private final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Every thread that ran a task; exactly one is expected.
	 */
	private final Set<Thread> workers = ConcurrentHashMap.newKeySet();
	/**
	 * Counts the tasks inside doTask at the same moment; a value above 1 means two overlapped.
	 */
	private final AtomicInteger running = new AtomicInteger();

	/** A task that notes where and when it ran and checks that its callback gets its result. */
	private ITask task(final int id, final Semaphore done) {
		return new ITask(id, "task" + id) {
			public Object doTask() {
				workers.add(Thread.currentThread());
				if (running.incrementAndGet() != 1) {
					wrong.add("two at once: " + mId);
				}
				ran.add(mId);
				running.decrementAndGet();
				return "result" + mId;
			}

			public void onCallback(Object result) {
				if (!("result" + mId).equals(result)) {
					wrong.add(mId + " got " + result);
				}
				// One permit per callback, so the test can wait for a known number of finished
				// tasks.
				done.release();
			}
		};
	}

	@Test
	public void tasksRunOneAtATimeInOrderWithTheirResults() throws Exception {
		final List<Integer> added = new ArrayList<Integer>();
		final Semaphore done = new Semaphore(0);
		List<Thread> adders = new ArrayList<Thread>();
		for (int t = 0; t < 4; t++) {
			// Thread t adds ids t*250 through t*250+249; thread 2, for example, adds 500 to 749.
			final int base = t * 250;
			Thread adder = new Thread() {
				public void run() {
					for (int i = 0; i < 250; i++) {
						// The lock keeps the order in added the same as the order of the addTask
						// calls across the four threads. Without it a thread could be switched out
						// between the two calls.
						synchronized (added) {
							TaskManager.addTask(task(base + i, done));
							added.add(base + i);
						}
					}
				}
			};
			adders.add(adder);
			adder.start();
		}
		for (Thread adder : adders) {
			adder.join();
		}
		// Waits for all 1000 callbacks; the semaphore is left at zero, so later permits come only
		// from new tasks.
		assertTrue(done.tryAcquire(1000, 10, TimeUnit.SECONDS));
		// Equal lists show the tasks ran in the order they were added.
		assertEquals(added, ran);
		assertEquals(1, workers.size());
		assertTrue(wrong.toString(), wrong.isEmpty());

		// a task added just as the worker finds the queue empty, before it goes to wait, must still
		// run: hold the manager's lock while the worker, done with a task, stands before its wait
		Field field = TaskManager.class.getDeclaredField("mManager");
		field.setAccessible(true);
		// The field is static, so it is read with a null target.
		final Object manager = field.get(null);
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch go = new CountDownLatch(1);
		TaskManager.addTask(new ITask(2000, "held") {
			public Object doTask() {
				started.countDown();
				try {
					go.await();
				} catch (InterruptedException e) {
				}
				return null;
			}

			public void onCallback(Object result) {
			}
		});
		assertTrue(started.await(10, TimeUnit.SECONDS));
		Thread worker = workers.iterator().next();
		synchronized (manager) {
			go.countDown();
			long end = System.currentTimeMillis() + 10000;
			// Spins for up to 10 s until the released worker blocks on the lock this thread holds.
			while (worker.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < end) {
				Thread.yield();
			}
			assertEquals(Thread.State.BLOCKED, worker.getState());
			TaskManager.addTask(task(2001, done));
		}
		// The first test used up all its permits, so this one can only come from task 2001.
		assertTrue("a task added as the worker ran dry never ran", done.tryAcquire(10, TimeUnit.SECONDS));
		assertEquals(1, workers.size());
		assertTrue(wrong.toString(), wrong.isEmpty());
	}

	@Test
	public void aFailingTaskLeavesTheWorkerAndExitEndsIt() throws Exception {
		Semaphore done = new Semaphore(0);
		TaskManager.addTask(new ITask(3000, "fails") {
			public Object doTask() {
				workers.add(Thread.currentThread());
				// The exception escapes doTask, and the next task must still run on the same
				// worker.
				throw new IllegalStateException("task failed");
			}

			public void onCallback(Object result) {
			}
		});
		TaskManager.addTask(task(3001, done));
		assertTrue("the task after a failing one never ran", done.tryAcquire(10, TimeUnit.SECONDS));
		assertEquals(1, workers.size());

		// exit while the worker waits for work: its thread ends
		Thread worker = workers.iterator().next();
		long end = System.currentTimeMillis() + 10000;
		// Waits for up to 10 s until the worker is idle in its wait, so exitAllTask reaches it
		// while it waits.
		while (worker.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		Field field = TaskManager.class.getDeclaredField("mManager");
		field.setAccessible(true);
		((TaskManager) field.get(null)).exitAllTask();
		worker.join(10000);
		assertFalse("the worker still runs after exitAllTask", worker.isAlive());
		// a new process starts without a manager
		field.set(null, null);
	}
}
