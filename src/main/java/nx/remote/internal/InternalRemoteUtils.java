package nx.remote.internal;

import mx.gwtutils.MxroGWTUtils;

import nx.auth.NxAuth;
import nx.auth.v01.TokenData;
import nx.auth.v01.TokenWithSecret;
import nx.core.Network;
import nx.core.Nx;

public class InternalRemoteUtils {

    /**
     * Identifies the token for the URI of the node and appends it to the node in the given network.
     * 
     * @param node
     * @param withToken
     * @param inNetwork
     * @return the identified token
     */
    public static TokenWithSecret protectNodeInNetwork(final Object node, final TokenWithSecret withToken,
            final Network inNetwork) {

        // The node's URI in this network must be a String, or the cast throws.
        final String nodeUri = (String) Nx.get().uriOf(node).in(inNetwork);

        final TokenData t = NxAuth.identifyToken(withToken, nodeUri);

        Nx.append(t).to(node)
                .in(inNetwork);

        return t;

    }

    /**
     * Normalizes the given uri.
     * 
     * @param uri
     * @return the normalized uri
     */
    static String normalizeUri(final String uri) {
        return MxroGWTUtils.assertNoSlash(uri);
    }

}
