/*
 * Receives a seed's URI and secret, or a failure instead.
 */
package nx.remote.grammars;

public interface SeedCallback {

    public void onSuccess(String uri, String secret);

    public void onFailure(Throwable t);

}
