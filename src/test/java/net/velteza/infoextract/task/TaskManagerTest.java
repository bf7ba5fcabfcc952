/*
 * Tests TaskManager, which runs each Task on the given scheduled pool and passes the lock given to
 * the constructor. Counting tasks record how often they ran, the lock they received and whether
 * their sleep was interrupted. Their latch lets the test wait for a set number of runs. Covers
 * one-shot, delayed, fixed-rate and fixed-delay runs, and cancel(false) against cancel(true).
 */
package net.velteza.infoextract.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.junit.Test;

/**
 * 任务管理：各种运行方式、共用的锁、两种停止
 */
public class TaskManagerTest {

	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	private final TaskManager manager = new TaskManager(lock,
			Executors.newScheduledThreadPool(4));

	/** 记录运行次数和传入的锁 */
	private static class Counting implements Task {
		final AtomicInteger runs = new AtomicInteger();
		final CountDownLatch ran;
		final long sleep;
		volatile ReadWriteLock seen;
		volatile boolean interrupted;

		Counting(int expectedRuns, long sleep) {
			ran = new CountDownLatch(expectedRuns);
			this.sleep = sleep;
		}

		@Override
		public void run(ReadWriteLock lock) {
			seen = lock;
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				interrupted = true;
			}
			runs.incrementAndGet();
			ran.countDown();
		}
	}

	@Test
	public void runsEachKindOfTaskWithTheOneLock() throws Exception {
		Counting now = new Counting(1, 0);
		Counting later = new Counting(1, 0);
		Counting rate = new Counting(3, 0);
		Counting delay = new Counting(3, 0);
		long start = System.currentTimeMillis();

		manager.runTask(now);
		manager.runTask(later, 100);
		// A period of 10 ms with a latch of 3 needs at least three runs within the 5 s wait.
		manager.runTaskAtFixedRate(rate, 0, 10);
		manager.runTaskWithFixedDelay(delay, 0, 10);

		assertTrue(now.ran.await(5, TimeUnit.SECONDS));
		assertTrue(later.ran.await(5, TimeUnit.SECONDS));
		// The task given 100 ms must not start before that delay.
		assertTrue(System.currentTimeMillis() - start >= 100);
		assertTrue(rate.ran.await(5, TimeUnit.SECONDS));
		assertTrue(delay.ran.await(5, TimeUnit.SECONDS));
		for (Counting c : new Counting[] { now, later, rate, delay }) {
			assertSame(lock, c.seen);
		}
		manager.cancel(true);
	}

	@Test
	public void waitingCancelRunsTheDueTurnThenStops() throws Exception {
		Counting periodic = new Counting(1, 150);
		Counting running = new Counting(1, 200);
		Counting delayed = new Counting(1, 0);
		// A 1 ms first delay and a 60 s period give exactly one run during the test. running takes
		// 200 ms per run against a 10 ms rate.
		manager.runTaskWithFixedDelay(periodic, 1, 60000);
		manager.runTaskAtFixedRate(running, 0, 10);
		manager.runTask(delayed, 100);
		Thread.sleep(50);// periodic和running正在运行第一轮

		// The test expects cancel(false) to return only after the two runs in flight finish and
		// the delayed task, due at 100 ms, has run. No new turns start after that.
		manager.cancel(false);

		assertEquals(1, periodic.runs.get());
		assertEquals(1, running.runs.get());
		assertEquals(1, delayed.runs.get());
		Thread.sleep(100);
		// 100 ms later running has not started again.
		assertEquals(1, running.runs.get());
	}

	@Test
	public void immediateCancelInterruptsRunningTasks() throws Exception {
		Counting running = new Counting(1, 10000);
		Counting delayed = new Counting(1, 0);
		manager.runTask(running);
		manager.runTask(delayed, 300);
		Thread.sleep(50);
		long start = System.currentTimeMillis();

		// The test expects the 10 s sleep to be interrupted and cancel(true) to return within a
		// second. The delayed task, due at 300 ms, must never run.
		manager.cancel(true);

		assertTrue(running.ran.await(1, TimeUnit.SECONDS));
		assertTrue(running.interrupted);
		assertTrue(System.currentTimeMillis() - start < 1000);
		Thread.sleep(350);
		assertEquals(0, delayed.runs.get());
	}
}
