// Stands in for code of the framework that this project does not have.
package nx.auth.v01;

import java.io.Serializable;

/**
 * A token's secret, identified for one URI.
 */
public record TokenData(String secret, String uri) implements TokenWithSecret, Serializable {

    @Override
    public String getSecret() {
        return secret;
    }

}
