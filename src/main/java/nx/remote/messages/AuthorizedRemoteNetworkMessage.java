/*
 * Base for network messages whose token can be set after construction; the no-argument constructor
 * leaves the token null until setToken or the field sets it.
 */
package nx.remote.messages;

/**
 * A network message that carries the token authorizing it. Messages are equal only if their
 * tokens are.
 */
public abstract class AuthorizedRemoteNetworkMessage implements RemoteNetworkMessage {

    private static final long serialVersionUID = 1L;

    public String token;

    public AuthorizedRemoteNetworkMessage() {

    }

    public AuthorizedRemoteNetworkMessage(final String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    /**
     * Only the class and the token count, so two messages of the same class with the same token
     * are equal whatever else they carry; a null token hashes to 0.
     */
    @Override
    public int hashCode() {
        return (token == null) ? 0 : token.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AuthorizedRemoteNetworkMessage other = (AuthorizedRemoteNetworkMessage) obj;
        return (token == null) ? other.token == null : token.equals(other.token);
    }

}
