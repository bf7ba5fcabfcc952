/*
 * Runs Tasks on a ScheduledExecutorService and hands every run the one shared ReadWriteLock.
 * cancel stops them either at once or after the current round. Each scheduled task is wrapped in a
 * TaskRunner, which adds itself to live when created. It removes itself under the manager's
 * monitor when a one-shot run ends, or when a periodic run ends after stopping is set.
 * cancel(false) waits on that monitor until live reaches zero, then shuts the executor down.
 */
package net.velteza.infoextract.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

/**
 * 任务管理：在线程池中按时运行任务，所有任务共用一把读写锁，时间单位为毫秒
 */
public class TaskManager {

    private static final Logger logger = Logger.getLogger(TaskManager.class);
    private final ReadWriteLock lock;
    private final ScheduledExecutorService executor;
    // 已登记、尚未结束的任务数
    private int live;
    // cancel(false)之后为true：每个任务跑完到期的这一轮即结束
    private boolean stopping;

    public TaskManager(ReadWriteLock lock, ScheduledExecutorService executor) {
        this.lock = lock;
        this.executor = executor;
    }

    /**
     * threads becomes the core pool size; a negative value makes the executor factory throw
     * IllegalArgumentException.
     */
    public static TaskManager createTaskManagerWithThreadPool(int threads) {
        return new TaskManager(new ReentrantReadWriteLock(),
                Executors.newScheduledThreadPool(threads));
    }

    public void runTask(Task task) {
        runTask(task, 0);
    }

    public void runTask(Task task, long delay) {
        executor.schedule(new TaskRunner(task, false), delay,
                TimeUnit.MILLISECONDS);
    }

    /**
     * A periodic runner stays in live until it runs once after stopping is set. cancel(false)
     * therefore waits for its next scheduled round, up to a full period, or for its first run if
     * initialDelay has not passed.
     */
    public void runTaskAtFixedRate(Task task, long initialDelay, long period) {
        executor.scheduleAtFixedRate(new TaskRunner(task, true), initialDelay,
                period, TimeUnit.MILLISECONDS);
    }

    public void runTaskWithFixedDelay(Task task, long initialDelay, long delay) {
        executor.scheduleWithFixedDelay(new TaskRunner(task, true),
                initialDelay, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止任务
     * 
     * @param mayInterruptIfRunning
     *            true 立即停止并中断正在运行的任务；false 每个任务跑完到期的这一轮，不再开始新的一轮，
     *            全部结束后返回
     */
    public void cancel(boolean mayInterruptIfRunning) {
        if (!mayInterruptIfRunning) {
            synchronized (this) {
                stopping = true;
                try {
                    // The loop rechecks the count after each notifyAll from a finishing runner,
                    // and it also covers spurious wakeups.
                    while (live > 0) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    // On interrupt, waiting stops and the interrupt flag is restored, but the
                    // executor is still shut down below.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Reached in both modes: shutdownNow interrupts running tasks and drops scheduled ones
        // that have not started.
        executor.shutdownNow();
    }

    private class TaskRunner implements Runnable {
        private final Task task;
        private final boolean periodic;
        private boolean done;

        TaskRunner(Task task, boolean periodic) {
            this.task = task;
            this.periodic = periodic;
            // Counting happens in the constructor, before scheduling, so a runner is in live even
            // before its first run starts.
            synchronized (TaskManager.this) {
                live++;
            }
        }

        @Override
        public void run() {
            // After a periodic runner counts itself out, any later firing returns here without
            // running the task or decrementing live again.
            if (done) {
                return;
            }
            try {
                task.run(lock);
            } catch (Throwable e) {
                logger.error("", e);
            } finally {
                synchronized (TaskManager.this) {
                    if (!periodic || stopping) {
                        done = true;
                        live--;
                        TaskManager.this.notifyAll();
                    }
                }
            }
        }
    }
}
