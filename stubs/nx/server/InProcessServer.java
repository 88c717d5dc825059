// Stands in for the remote server, which this project does not have: it executes the messages in process.
package nx.server;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.async.callbacks.ValueCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mx.gwtutils.MxroGWTUtils;

import nx.core.utils.ListMap;
import nx.remote.RemoteConnection;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;
import nx.remote.messages.auth.v01.NoMatchingTokenFound;
import nx.remote.messages.cache.CacheIdResponse;
import nx.remote.messages.cache.MessagesUnknownResponse;
import nx.remote.messages.cache.ResponsesChangedResponse;
import nx.remote.messages.cache.ResponsesUnchangedResponse;
import nx.remote.messages.cache.v01.ResentMessagesData;
import nx.remote.messages.seed.SeedMessage;
import nx.remote.messages.seed.SeedResponse;
import nx.remote.messages.seed.v01.SeedFailureResponse;
import nx.remote.messages.seed.v01.SeededResponse;
import nx.remote.messages.seed.v02.RequestSeedMessage;
import nx.remote.messages.v01.PullVersionsMessageData;
import nx.remote.messages.v01.UnauthorizedRequestResponseData;

/**
 * Answers one response a message, in order, from an in-memory store. Calls without pull messages
 * are cached under an id, which a client can send again instead of the messages.
 */
public class InProcessServer implements RemoteConnection {

    private final String address;

    private final InMemoryNetworkConnection store = new InMemoryNetworkConnection();

    private final ListMap<String, String> secrets = new ListMap<String, String>();

    private final Map<String, List<RemoteMessage>> cachedMessages = new HashMap<String, List<RemoteMessage>>();

    private final Map<String, List<RemoteResponse>> cachedResponses = new HashMap<String, List<RemoteResponse>>();

    private int counter = 0;

    /**
     * @param address
     *            where seed nodes are made
     */
    public InProcessServer(final String address) {
        this.address = address;
    }

    /**
     * Only messages with this secret as token reach the URI and the nodes below it.
     */
    public void protect(final String uri, final String secret) {
        secrets.append(MxroGWTUtils.assertNoSlash(uri), secret);
    }

    @Override
    public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
        final List<RemoteResponse> responses;
        try {
            responses = answer(messages);
        } catch (final RuntimeException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(responses);
    }

    private List<RemoteResponse> answer(final List<RemoteMessage> messages) {
        if (messages.size() == 1 && messages.get(0) instanceof ResentMessagesData) {
            final String id = ((ResentMessagesData) messages.get(0)).cacheId;
            if (!cachedMessages.containsKey(id)) {
                return Collections.<RemoteResponse>singletonList(new MessagesUnknownResponse());
            }
            final List<RemoteResponse> responses = execute(cachedMessages.get(id));
            if (responses.equals(cachedResponses.put(id, responses))) {
                return Collections.<RemoteResponse>singletonList(new ResponsesUnchangedResponse());
            }
            return Collections.<RemoteResponse>singletonList(new ResponsesChangedResponse(responses));
        }
        final List<RemoteResponse> responses = execute(messages);
        for (final RemoteMessage message : messages) {
            if (message instanceof PullVersionsMessageData) {
                return responses;
            }
        }
        final String id = "cache" + (++counter);
        cachedMessages.put(id, messages);
        cachedResponses.put(id, responses);
        final List<RemoteResponse> withId = new ArrayList<RemoteResponse>(responses);
        withId.add(new CacheIdResponse(id));
        return withId;
    }

    private List<RemoteResponse> execute(final List<RemoteMessage> messages) {
        final List<RemoteResponse> responses = new ArrayList<RemoteResponse>();
        for (RemoteMessage message : messages) {
            if (message instanceof nx.remote.messages.seed.v01.RequestSeedMessage) {
                message = RequestSeedMessage.fromV1(message);
            }
            if (message instanceof SeedMessage) {
                responses.add(seed(((SeedMessage) message).getSeedType()));
                continue;
            }
            final AuthorizedRemoteNetworkMessage authorized = (AuthorizedRemoteNetworkMessage) message;
            final String uri = MxroGWTUtils.assertNoSlash(authorized.getNode().getURI());
            if (!isAuthorized(uri, authorized.getToken())) {
                responses.add(new UnauthorizedRequestResponseData(new NoMatchingTokenFound(), authorized.getToken(), uri));
                continue;
            }
            authorized.doOn(store, new ValueCallback<RemoteResponse>() {

                @Override
                public void onSuccess(final RemoteResponse response) {
                    responses.add(response);
                }

                @Override
                public void onFailure(final Throwable t) {
                    throw new RuntimeException(t);
                }
            });
        }
        return responses;
    }

    /**
     * A URI that no secret protects, on itself or an ancestor, is open to any token.
     */
    private boolean isAuthorized(final String uri, final String token) {
        final List<String> uris = MxroGWTUtils.getParentsInRealm(uri);
        uris.add(uri);
        boolean isProtected = false;
        for (final String protectedUri : uris) {
            final List<String> secretsForUri = secrets.getValuesFor(protectedUri);
            if (secretsForUri.contains(token)) {
                return true;
            }
            isProtected = isProtected || !secretsForUri.isEmpty();
        }
        return !isProtected;
    }

    private SeedResponse seed(final String seedType) {
        if (!"default".equals(seedType)) {
            return new SeedFailureResponse(new Exception("Unknown seed type [" + seedType + "]."));
        }
        final String uri = address + "/seed" + (++counter);
        final String secret = UUID.randomUUID().toString();
        protect(uri, secret);
        return new SeededResponse(uri, secret);
    }

}
