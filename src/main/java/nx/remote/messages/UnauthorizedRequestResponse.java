package nx.remote.messages;

/**
 * The server refused a message because of its authorization.
 */
public interface UnauthorizedRequestResponse extends RemoteResponse {

}
