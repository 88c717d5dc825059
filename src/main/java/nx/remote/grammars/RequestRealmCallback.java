/*
 * Receives a realm request's result: the realm root with two tokens, a quota refusal message, or a
 * failure.
 */
package nx.remote.grammars;

import nx.auth.v01.TokenWithSecret;
import nx.core.Addressable;

public interface RequestRealmCallback {

    public void onSuccess(Addressable realmRoot, TokenWithSecret token, TokenWithSecret partnerToken);

    public void onQuotaExceeded(String message);

    public void onFailure(Throwable t);

}
