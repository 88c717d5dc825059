package nx.remote;

/**
 * Reports the outcome of operations that run in the background.
 */
public interface AsyncMonitor {

    public void addAsyncEventHandler(AsyncEventHandler handler);

    public void notifySuccess(Object operation);

    /**
     * Overload for when no issuing point was recorded.
     */
    public void notifyFailure(Object operation, Throwable t);

    /**
     * @param origin
     *            records where the operation was issued
     */
    public void notifyFailure(Object operation, Throwable cause, Throwable origin);

    public int getPendingOperationCount();

}
