// Stands in for code of the framework that this project does not have.
package nx.sync.cached;

/**
 * A connection that holds operations and sends them together.
 */
public interface CachedConnection {

    void startTransaction(WhenTransactionStarted callback);

    void endTransaction(WhenTransactionEnded callback);

    boolean isTransactionActive();

    void writeToServer(SentCallback sentCallback);

    void readFromServer(SentCallback sentCallback);

    CacheConfiguration getCacheConfiguration();

    interface WhenTransactionStarted {
        void thenDo();
    }

    interface WhenTransactionEnded {
        void thenDo();

        void onFailure(Throwable t);
    }

}
