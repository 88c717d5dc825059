// Stands in for code of the framework that this project does not have.
package nx.auth;

import java.util.List;

/**
 * Supplies the tokens known for a URI.
 */
public interface TokenProvider {

    List<String> getToken(String uri);

}
