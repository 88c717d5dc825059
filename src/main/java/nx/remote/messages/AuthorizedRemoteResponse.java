package nx.remote.messages;

import nx.sync.utils.LocalCallback;

/**
 * The response to an authorized message; it hands its result to the callback of the operation.
 */
public interface AuthorizedRemoteResponse extends RemoteResponse {

    public boolean isFailure();

    public Throwable exceptionMessage();

    /**
     * Implementations cast the callback to the type they expect, so it must match the operation of
     * the message.
     */
    public void pushOn(LocalCallback callback);

}
