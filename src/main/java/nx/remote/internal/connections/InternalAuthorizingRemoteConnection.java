/*
 * Wraps another stoppable connection and attaches authorization tokens to outgoing messages before
 * passing them on. call gives a token to each AuthorizedRemoteNetworkMessage that has none, or
 * that holds the literal "Token.UNSPECIFIED_TOKEN". The token comes from the shared
 * AbstractTokenSelector, looked up by the node URI, and then the batch is forwarded. If no
 * response comes back unauthorized, the tokens used are reported to the selector as successful. If
 * some were rejected because of the token passed, the selector is told of each error, and the
 * whole batch is resent with tokens cleared, as long as the selector still holds tokens for those
 * URIs.
 */
package nx.remote.internal.connections;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.ArrayList;
import java.util.List;

import nx.remote.StoppableRemoteConnection;
import nx.remote.connections.AuthorizingRemoteConnection;
import nx.remote.internal.AbstractTokenSelector;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.AuthorizedRemoteResponse;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteNetworkMessage;
import nx.remote.messages.RemoteResponse;
import nx.remote.messages.UnauthorizedRequestResponse;
import nx.remote.messages.auth.v01.NoMatchingTokenFound;
import nx.remote.messages.auth.v01.TokenHasInsufficientAuthorization;
import nx.remote.messages.v01.UnauthorizedRequestResponseData;
import nx.remote.utils.NxRemoteUtils;

public class InternalAuthorizingRemoteConnection implements
        AuthorizingRemoteConnection {

    private final static boolean ENABLE_LOG = false;

    /**
     * Shared with registerToken: tokens put in there are the ones call can choose, and call
     * reports each success and each rejection back to it.
     */
    private final AbstractTokenSelector tokenSelector;
    private final StoppableRemoteConnection connection;

    public InternalAuthorizingRemoteConnection(
            AbstractTokenSelector tokenSelector,
            StoppableRemoteConnection connection) {
        super();
        this.connection = connection;
        this.tokenSelector = tokenSelector;
    }

    int counter = 0;

    @Override
    public void call(final List<RemoteMessage> messages,
            final ListCallback<RemoteResponse> callback) {

        // add token to all requests

        for (final RemoteMessage message : messages) {
            // Only authorized network messages carry a token; other message types pass through
            // unchanged.
            if (message instanceof AuthorizedRemoteNetworkMessage) {
                final AuthorizedRemoteNetworkMessage authorizedMessage = (AuthorizedRemoteNetworkMessage) message;

                // only add token if no token has been explicitly set
                if (authorizedMessage.getToken() != null
                        && !(authorizedMessage.getToken()
                                .equals("Token.UNSPECIFIED_TOKEN"))) {
                    // A token set by the caller is kept as is; only a null token or the literal
                    // placeholder string is replaced.
                    continue;
                }

                if (!tokenSelector.hasToken(authorizedMessage.getNode()
                        .getURI())) {

                    // With no token known for the node's URI, the message goes out with a null
                    // token rather than keeping the placeholder.
                    authorizedMessage.setToken(null);

                } else {

                    final String token = tokenSelector
                            .getPreferredTokenFor(authorizedMessage.getNode()
                                    .getURI());

                    authorizedMessage.setToken(token);

                }

            }
        }

        // The messages are changed in place, so the same objects are sent here and read again in
        // the callback to learn which token each one carried.
        connection.call(messages, new ListCallback<RemoteResponse>() {

            @Override
            public void onSuccess(final List<RemoteResponse> responses) {

                if (!NxRemoteUtils.anyUnauthorized(responses)) {
                    registerSuccessfulTokens(messages, responses);
                    callback.onSuccess(responses);
                    return;
                }

                // Only rejections whose cause is NoMatchingTokenFound or
                // TokenHasInsufficientAuthorization are collected; other unauthorized responses
                // are treated as final.
                final List<UnauthorizedRequestResponseData> responsesUnauthorizedBecauseOfPassedTokens = getUnauthorizedResponses(responses);

                // hasTokensAvailable runs first because it also reports every rejected token
                // through errorWhileUsed. The size check then blocks a retry when no response
                // blamed the token, since an empty list makes hasTokensAvailable return true.
                // Example: two URIs rejected, and the selector still has a token for one but not
                // the other, so the result is false and no retry happens.
                if (hasTokensAvailable(responsesUnauthorizedBecauseOfPassedTokens)
                        && responsesUnauthorizedBecauseOfPassedTokens.size() > 0) {

                    for (final RemoteMessage message : messages) {
                        if (message instanceof AuthorizedRemoteNetworkMessage) {
                            final AuthorizedRemoteNetworkMessage authorizedMessage = (AuthorizedRemoteNetworkMessage) message;
                            // Clearing every token, including explicitly set ones, makes the
                            // recursive call pick tokens afresh from the selector.
                            authorizedMessage.setToken(null);
                        }
                    }

                    // Retries continue as long as each round ends with token-caused rejections and
                    // the selector still reports a token for every rejected URI.
                    call(messages, callback);

                } else {

                    // Unauthorized responses not caused by the token, or left with no spare
                    // tokens, reach the caller as an ordinary successful list.
                    callback.onSuccess(responses);
                }

            }

            @Override
            public void onFailure(final Throwable t) {
                callback.onFailure(t);

            }
        });

    }

    /**
     * Pairs responses with messages by position: response i belongs to message i, so the index
     * advances for every response, matched or not. Only AuthorizedRemoteResponse entries whose
     * message is an AuthorizedRemoteNetworkMessage with a real token are reported. Responses past
     * the end of the message list are skipped.
     */
    private void registerSuccessfulTokens(final List<RemoteMessage> messages,
            final List<RemoteResponse> responses) {

        int i = 0;

        for (final RemoteResponse response : responses) {
            if (response instanceof AuthorizedRemoteResponse) {

                if (i >= messages.size()) {
                    continue;
                }
                if (messages.get(i) instanceof AuthorizedRemoteNetworkMessage) {
                    assert i < messages.size(); // messages and responses array need
                    // to have same length
                    final String forUri = ((RemoteNetworkMessage) messages.get(i))
                            .getNode().getURI();

                    final String token = ((AuthorizedRemoteNetworkMessage) messages
                            .get(i)).getToken();

                    if (token != null && !token.equals("Token.UNSPECIFIED_TOKEN")) {
                        tokenSelector.successfullyUsed(forUri, token);
                    }
                }
            }

            i++;
        }

    }

    private boolean isInvalidBecauseOfPassedToken(
            final UnauthorizedRequestResponseData response) {

        if (response.cause instanceof NoMatchingTokenFound) {
            return true;
        }

        if (response.cause instanceof TokenHasInsufficientAuthorization) {
            return true;
        }

        return false;
    }

    private List<UnauthorizedRequestResponseData> getUnauthorizedResponses(
            final List<RemoteResponse> responses) {

        final List<UnauthorizedRequestResponseData> unauthorized = new ArrayList<UnauthorizedRequestResponseData>();

        for (final RemoteResponse response : responses) {

            if (response instanceof UnauthorizedRequestResponse) {
                // The cast assumes each UnauthorizedRequestResponse here is also an
                // UnauthorizedRequestResponseData; any other implementation would throw
                // ClassCastException.
                final UnauthorizedRequestResponseData responseData = (UnauthorizedRequestResponseData) response;

                if (isInvalidBecauseOfPassedToken(responseData)) {
                    unauthorized.add(responseData);
                }

            }

        }

        return unauthorized;
    }

    /**
     * Returns false if, after the error is reported, the selector has no token for any one of the
     * rejected URIs. The loop does not stop at the first false, so every rejection is still
     * reported.
     */
    private boolean hasTokensAvailable(
            final List<UnauthorizedRequestResponseData> responses) {
        boolean result = true;

        for (final UnauthorizedRequestResponseData response : responses) {
            final String token = response.token;
            final String forUri = response.forUri;

            tokenSelector.errorWhileUsed(forUri, token);
            if (!tokenSelector.hasToken(forUri)) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void registerToken(final String uri, final String secret) {

        tokenSelector.putAuthorization(uri, secret);

    }

    @Override
    public void stop(final ShutdownCallback callback) {
        connection.stop(callback);

    }

}
