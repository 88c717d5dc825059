/*
 * Picks which authorization token to try for a URI by merging tokens that worked before with
 * tokens the wrapped provider gives for the URI and, recursively, its realm parents, then dropping
 * any token reported as failed. Success and error reports are kept per normalized URI in two list
 * maps, and reporting one outcome removes the token from the other map, so the latest report for a
 * token wins. Each lookup recomputes the list from scratch, and the fixed unspecified-token string
 * is kept at the end as the fallback.
 */
package nx.remote.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mx.gwtutils.MxroGWTUtils;

import nx.auth.ExtendableTokenProvider;
import nx.auth.NxAuth;
import nx.auth.TokenProvider;
import nx.core.utils.ListMap;

/**
 * Selects the tokens to use for a URI. Tokens which have been used successfully and tokens supplied by the
 * token provider (for the URI and its parents in the realm) are valid, unless an error has been reported for
 * them. The unspecified token is always the last one to use.
 * 
 */
public class ExtTokenSelector implements AbstractTokenSelector {

    public ExtTokenSelector(final TokenProvider provider) {
        // Wrapping yields an ExtendableTokenProvider, whose putAuthorization is used when secrets
        // are registered.
        this.provider = NxAuth.wrapTokenProvider(provider);
        this.successfullyUsed = new ListMap<String, String>();
        this.errorWhileUsed = new ListMap<String, String>();
    }

    private final ExtendableTokenProvider provider;

    private final ListMap<String, String> successfullyUsed;

    private final ListMap<String, String> errorWhileUsed;

    /*
     * (non-Javadoc)
     * 
     * @see nx.remote.internal.AbstractTokenSelector#hasToken(java.lang.String)
     */
    @Override
    public boolean hasToken(final String uri) {

        // True whenever the unspecified-token string has no error report for this URI, because
        // that string is always added before errors are removed.
        if (getValidTokensFor(uri).size() > 0) {
            return true;
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see nx.remote.internal.AbstractTokenSelector#getPreferredTokenFor(java.lang.String)
     */
    @Override
    public final String getPreferredTokenFor(final String uri) {

        // Throws IndexOutOfBoundsException when the list is empty, which happens only if every
        // candidate, the unspecified-token string included, has an error report for this URI;
        // check hasToken first.
        return getValidTokensFor(uri).get(0);

    }

    /**
     * Adds the provider's tokens for this URI to the shared list, then recurses on the last entry
     * of getParentsInRealm until that list is empty, so tokens from each level pile up in one
     * list.
     */
    private final List<String> getAllTokensFor(final String originalUri, final List<String> list) {

        final String uri = InternalRemoteUtils.normalizeUri(originalUri);

        final List<String> tokens = provider.getToken(uri);

        list.addAll(tokens);

        final List<String> parentsInRealm = MxroGWTUtils.getParentsInRealm(uri);

        if (parentsInRealm.size() == 0) {
            return list;
        }

        return getAllTokensFor(parentsInRealm.get(parentsInRealm.size() - 1), list);
    }

    private final List<String> getValidTokensFor(final String originalUri) {
        final String uri = InternalRemoteUtils.normalizeUri(originalUri);

        // Error reports are looked up only under this exact URI, so a token that failed here stays
        // valid for any other URI.
        final Set<String> successful = new HashSet<String>(this.successfullyUsed.getValuesFor(uri));
        final Set<String> fromTokenProvider = new HashSet<String>(getAllTokensFor(uri, new ArrayList<String>(4)));
        final Set<String> error = new HashSet<String>(this.errorWhileUsed.getValuesFor(uri));

        final Set<String> valid = new HashSet<String>(fromTokenProvider.size() + successful.size() + 1);

        valid.addAll(successful);
        valid.addAll(fromTokenProvider);
        valid.add("Token.UNSPECIFIED_TOKEN");

        // Errors are removed last, so a failed token is dropped even while the provider still
        // supplies it.
        valid.removeAll(error);

        List<String> list = new ArrayList<String>(valid.size());

        // HashSet iteration order is unspecified, so the order of the real tokens, and hence which
        // one getPreferredTokenFor returns, need not match insertion order; only the unspecified
        // token's last place is fixed.
        for (String validToken : valid) {
            if (!validToken.equals("Token.UNSPECIFIED_TOKEN")) {
                list.add(validToken);
            }
        }

        if (valid.contains("Token.UNSPECIFIED_TOKEN")) {
            list.add("Token.UNSPECIFIED_TOKEN");
        }

        return list;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * nx.remote.internal.AbstractTokenSelector#successfullyUsed(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void successfullyUsed(final String uri, final String token) {
        this.successfullyUsed.append(InternalRemoteUtils.normalizeUri(uri), token);

        if (this.errorWhileUsed.getValuesFor(InternalRemoteUtils.normalizeUri(uri)).contains(token)) {
            this.errorWhileUsed.remove(InternalRemoteUtils.normalizeUri(uri), token);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * nx.remote.internal.AbstractTokenSelector#errorWhileUsed(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void errorWhileUsed(final String uri, final String token) {
        // A failure removes the token from the success list, so a token that once worked is no
        // longer kept valid by that earlier success.
        this.errorWhileUsed.append(InternalRemoteUtils.normalizeUri(uri), token);

        if (this.successfullyUsed.getValuesFor(InternalRemoteUtils.normalizeUri(uri)).contains(token)) {
            this.successfullyUsed.remove(InternalRemoteUtils.normalizeUri(uri), token);

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see nx.remote.internal.AbstractTokenSelector#putAuthorization(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void putAuthorization(final String forUri, final String secret) {

        // The URI is normalized the same way as in lookups before the secret is handed to the
        // provider.
        provider.putAuthorization(InternalRemoteUtils.normalizeUri(forUri), secret);

    }

}
