/*
 * Tries out a TaskManager built around one shared read-write lock and a scheduled thread pool,
 * handing it three anonymous Task objects. One task holds the read lock, one takes the write lock
 * once, and one takes the write lock repeatedly; each prints a marker so the order of lock
 * acquisition shows on the console. The read task is started through runTask, the single write
 * task through runTask with 3000, and the repeating task through runTaskAtFixedRate with 1000 and
 * 2000. cancel(true) is called right after all three are submitted.
 */
package net.velteza.infoextract.task;

import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Test {

    /**
     * The lock is built in fair mode, so waiting threads get it roughly in arrival order, and the
     * pool has ten threads.
     */
    private static TaskManager manager = new TaskManager(new ReentrantReadWriteLock(true), Executors.newScheduledThreadPool(10));

    public static void main(String[] args) {
        //read-read
        manager.runTask(new Task() {
            @Override
            public void run(ReadWriteLock lock) {
                try {
                    lock.readLock().lock();
                    //sleep or wait for test
                    System.out.println("1");
                    // The read lock is held through this ten-second sleep, so a writer on the same
                    // lock waits until it ends.
                    Thread.sleep(10000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    //unlock ...
                    lock.readLock().unlock();
                }
            }
        });
        //read-write
        manager.runTask(new Task() {
            @Override
            public void run(ReadWriteLock lock) {
                // The lock is taken before the try, so the finally block only unlocks a lock this
                // thread holds.
                lock.writeLock().lock();
                try {
                    System.out.println("2");
                } finally {
                    lock.writeLock().unlock();
                }
            }
        }, 3000);
        //write-write
        manager.runTaskAtFixedRate(new Task() {
            @Override
            public void run(ReadWriteLock lock) {
                lock.writeLock().lock();
                try {
                    // The write lock is held through the one-second sleep, which keeps every other
                    // reader and writer of this lock out.
                    System.out.println("3");
                    //execute task
                    Thread.sleep(1000);
                } catch (Exception ex) {

                } finally {
                    //unlock ...
                    lock.writeLock().unlock();
                }

            }
        }, 1000, 2000);
        manager.cancel(true);

    }
}
