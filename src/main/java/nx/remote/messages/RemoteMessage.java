package nx.remote.messages;

import java.io.Serializable;

/**
 * A message that a client sends to a remote server.
 */
public interface RemoteMessage extends Serializable {

}
