/*
 * Defines a unit of work whose run method receives a ReadWriteLock from the caller.
 */
package net.velteza.infoextract.task;

import java.util.concurrent.locks.ReadWriteLock;

public interface Task {

    public abstract void run(ReadWriteLock lock);
}
