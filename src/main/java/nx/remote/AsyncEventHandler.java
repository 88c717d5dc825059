package nx.remote;

/**
 * Receives the outcomes of background operations once added to a monitor.
 */
public interface AsyncEventHandler {

    public void onSuccessfulOperation(Object operation);

    public void onFailedOperation(Object operation, Throwable t, DebugInformation debugInformation);

    public static class DebugInformation {

        /**
         * Where the failed operation was issued; null when unknown.
         */
        public Throwable origin;

    }

}
