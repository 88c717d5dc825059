// Stands in for code of the framework that this project does not have.
package de.mxro.concurrency.schedule;

/**
 * Where tasks run: on the calling thread, an executor, an event loop.
 */
public interface ThreadSpace {

    void run(Runnable task);

}
