package nx.remote;

import de.mxro.async.callbacks.ListCallback;

import java.util.List;

import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;

/**
 * Sends messages to a remote server; the callback receives one response per message, in the order
 * of the messages.
 */
public interface RemoteConnection {

    /**
     * Callers pair responses with messages by position, so an implementation must not reorder,
     * drop or merge responses.
     */
    public void call(List<RemoteMessage> messages, ListCallback<RemoteResponse> callback);

}
