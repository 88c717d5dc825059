// Stands in for code of the framework that this project does not have.
package de.mxro.concurrency.schedule;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Processes the offered items on a thread space, one at a time and in order.
 */
public abstract class SingleInstanceQueueWorker<T> {

    private final ThreadSpace threadSpace;
    private final Queue<T> queue = new ConcurrentLinkedQueue<T>();
    private final AtomicBoolean running = new AtomicBoolean(false);

    protected SingleInstanceQueueWorker(final ThreadSpace threadSpace) {
        this.threadSpace = threadSpace;
    }

    protected abstract void processItem(T item);

    public void offer(final T item) {
        queue.offer(item);
    }

    /**
     * Starts processing unless a worker is running already.
     */
    public void startIfRequired() {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        threadSpace.run(() -> {
            T item;
            while ((item = queue.poll()) != null) {
                processItem(item);
            }
            running.set(false);
            if (!queue.isEmpty()) {
                startIfRequired();
            }
        });
    }

}
