/*
 * Wraps another stoppable connection and resends the whole batch when a call fails, up to a fixed
 * number of extra attempts. Each failure counts triesLeft down from maxRetries, while a success
 * passes straight to the caller and stop is handed on unchanged.
 */
package nx.remote.internal.connections;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.List;

import nx.remote.StoppableRemoteConnection;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;

public class PatientRemoteConnection implements StoppableRemoteConnection {

    private final StoppableRemoteConnection connection;

    private final int maxRetries;

    @Override
    public void call(final List<RemoteMessage> messages,
            final ListCallback<RemoteResponse> responses) {

        recursiveCall(messages, responses, maxRetries);
    }

    private void recursiveCall(final List<RemoteMessage> messages,
            final ListCallback<RemoteResponse> callback, final int triesLeft) {

        connection.call(messages, new ListCallback<RemoteResponse>() {

            @Override
            public void onSuccess(final List<RemoteResponse> responses) {
                callback.onSuccess(responses);

            }

            @Override
            public void onFailure(final Throwable t) {
                // triesLeft counts the retries still allowed, so there are maxRetries + 1
                // attempts. With maxRetries 2 the calls run with 2, 1 and 0 left, and the third
                // failure is reported.
                if (triesLeft == 0) {
                    // The final exception wraps only the last failure; earlier failures are
                    // dropped.
                    callback.onFailure(new Exception(
                            "Maximum number of retries exceeded. Caused by: ["
                                    + t.getMessage() + ", " + t + "]", t));
                } else {
                    recursiveCall(messages, callback, triesLeft - 1);
                }

            }
        });

    }

    @Override
    public void stop(final ShutdownCallback callback) {
        connection.stop(callback);

    }

    public PatientRemoteConnection(final StoppableRemoteConnection connection,
            final int maxRetries) {
        super();
        this.connection = connection;
        this.maxRetries = maxRetries;
    }

}
