package nx.remote.internal;

/**
 * The token selector is responsible for selecting the token to use when calling the
 * {@link RemoteConnection#call(List, ListCallback)} method.
 * 
 */
public interface AbstractTokenSelector {

	/**
	 * 
	 * @param uri
	 * @return true if a valid token is available for the URI.
	 */
	public boolean hasToken(String uri);

	/**
	 * Get the preferred token to use for the given node.
	 * 
	 * @param uri
	 * @return the preferred token
	 */
	public String getPreferredTokenFor(String uri);

	/**
	 * Report the successful use of a token
	 * 
	 * @param uri
	 * @param token
	 */
	public abstract void successfullyUsed(String uri, String token);

	/**
	 * Report an error while using the token.
	 * 
	 * @param uri
	 * @param token
	 */
	public abstract void errorWhileUsed(String uri, String token);

	/**
	 * Register an authorization to this connection
	 * 
	 * @param forUri
	 * @param secret
	 */
	public void putAuthorization(String forUri, String secret);

}
