/*
 * A network message type for resolve requests; it declares no methods of its own.
 */
package nx.remote.messages;

public interface ResolveMessage extends RemoteNetworkMessage {

}
