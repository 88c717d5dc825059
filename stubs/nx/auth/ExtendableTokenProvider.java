// Stands in for code of the framework that this project does not have.
package nx.auth;

public interface ExtendableTokenProvider extends TokenProvider {

    void putAuthorization(String uri, String secret);

}
