// Stands in for code of the framework that this project does not have.
package nx.auth;

import java.util.ArrayList;
import java.util.List;

import nx.auth.v01.TokenData;
import nx.auth.v01.TokenWithSecret;
import nx.core.utils.ListMap;

public class NxAuth {

    /**
     * Answers the tokens of the given provider for a URI, then the secrets put for that URI.
     */
    public static ExtendableTokenProvider wrapTokenProvider(final TokenProvider provider) {
        final ListMap<String, String> secrets = new ListMap<String, String>();
        return new ExtendableTokenProvider() {

            @Override
            public List<String> getToken(final String uri) {
                final List<String> tokens = new ArrayList<String>(provider.getToken(uri));
                tokens.addAll(secrets.getValuesFor(uri));
                return tokens;
            }

            @Override
            public void putAuthorization(final String uri, final String secret) {
                secrets.append(uri, secret);
            }
        };
    }

    public static TokenData identifyToken(final TokenWithSecret token, final String uri) {
        return new TokenData(token.getSecret(), uri);
    }

}
