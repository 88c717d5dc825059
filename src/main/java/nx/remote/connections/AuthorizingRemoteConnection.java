package nx.remote.connections;

import nx.remote.StoppableRemoteConnection;

/**
 * Adds the tokens registered with it to the messages it sends.
 */
public interface AuthorizingRemoteConnection extends StoppableRemoteConnection {

    /**
     * Register before sending messages for the URI; messages sent earlier do not get its token.
     */
    public void registerToken(String uri, String secret);

}
