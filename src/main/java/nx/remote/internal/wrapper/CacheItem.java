/*
 * Holds an authorized network message together with the LocalCallback that belongs to it, both
 * fixed at construction, with toString showing both.
 */
package nx.remote.internal.wrapper;

import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.sync.utils.LocalCallback;

public class CacheItem {

    public AuthorizedRemoteNetworkMessage getMessage() {
        return message;
    }

    public LocalCallback getCallback() {
        return callback;
    }

    public CacheItem(final AuthorizedRemoteNetworkMessage message,
            final LocalCallback callback) {
        super();
        this.message = message;
        this.callback = callback;
    }

    private final AuthorizedRemoteNetworkMessage message;
    private final LocalCallback callback;

    @Override
    public String toString() {
        return "CacheItem [message=" + message + ", callback=" + callback + "]";
    }

}
