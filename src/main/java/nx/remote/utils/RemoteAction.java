/*
 * Wraps the message list of one call; the list is kept as given, not copied, so later changes to
 * it show through.
 */
package nx.remote.utils;

import java.util.ArrayList;
import java.util.List;

import nx.core.Addressable;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteNetworkMessage;

/**
 * The messages of one call to the server.
 */
public class RemoteAction {

    public final List<RemoteMessage> messages;

    public RemoteAction(final List<RemoteMessage> messages) {
        this.messages = messages;
    }

    /**
     * Keeps, in order, the network messages whose node URI string equals the given node's URI;
     * other message kinds are skipped, and no match gives an empty list.
     */
    public List<RemoteMessage> getMessagesFor(final Addressable node) {
        final List<RemoteMessage> result = new ArrayList<RemoteMessage>();
        for (final RemoteMessage message : messages) {
            if (message instanceof RemoteNetworkMessage
                    && ((RemoteNetworkMessage) message).getNode().getURI().equals(node.getURI())) {
                result.add(message);
            }
        }
        return result;
    }

}
