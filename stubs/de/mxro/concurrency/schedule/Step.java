// Stands in for code of the framework that this project does not have.
package de.mxro.concurrency.schedule;

/**
 * One piece of work.
 */
public interface Step {

    void process();

}
