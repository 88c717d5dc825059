/*
 * Tests the connection decorators that sit between a caller and a remote connection:
 * token-retrying authorization, a client cache of repeated calls, stripping of cache ids, retrying
 * on failure, ordering of answers, and stop handling. Fake inner connections are lambdas wrapped
 * in DummyStoppableConnection, and they log what reaches them into the fields sent and calls. A
 * Recorder collects responses, failures and events. JUnit builds a new instance for each test, so
 * these lists start empty, but tests that loop over causes clear sent by hand between rounds.
 */
package nx.remote.internal.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.remote.Recorder;
import nx.remote.StoppableRemoteConnection;
import nx.remote.connections.AuthorizingRemoteConnection;
import nx.remote.internal.ExtTokenSelector;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;
import nx.remote.messages.ResolveResponse;
import nx.remote.messages.auth.v01.NoMatchingTokenFound;
import nx.remote.messages.auth.v01.TokenHasInsufficientAuthorization;
import nx.remote.messages.seed.v01.RequestSeedMessage;
import nx.remote.messages.v01.ClearVersionsMessageData;
import nx.remote.messages.v01.ClearVersionsResponseData;
import nx.remote.messages.v01.CommitMessageData;
import nx.remote.messages.v01.PullVersionsMessageData;
import nx.remote.messages.v01.ResolveMessageData;
import nx.remote.messages.v01.UnauthorizedRequestResponseData;
import nx.server.InProcessServer;
import nx.sync.InvalidAuthorizationCause;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class ConnectionsTest {

    private static final String X = "http://h/r/x";
    private final Reference<Addressable> x = new Reference<Addressable>(X);
    private final Recorder recorder = new Recorder();
    private final List<String> sent = new ArrayList<String>();
    /**
     * A single clear-versions message, reused wherever a test only needs some call to go through
     * and the message content does not matter.
     */
    private final List<RemoteMessage> clear = Arrays.<RemoteMessage>asList(new ClearVersionsMessageData(null, x, 1));

    /**
     * Accepts the token "right" and refuses any other, for the given cause.
     */
    private StoppableRemoteConnection refusingAllBut(final InvalidAuthorizationCause cause) {
        // Reads the token from the first message only, so every call made through this fake must
        // start with an AuthorizedRemoteNetworkMessage or the cast fails.
        return new DummyStoppableConnection((messages, callback) -> {
            final String token = ((AuthorizedRemoteNetworkMessage) messages.get(0)).getToken();
            sent.add(token);
            callback.onSuccess(Collections.<RemoteResponse>singletonList("right".equals(token)
                    ? new ClearVersionsResponseData() : new UnauthorizedRequestResponseData(cause, token, X)));
        });
    }

    @Test
    public void authorizingConnectionRetriesWithTheNextTokenAndRecordsTheOneThatWorked() {
        // Both causes are expected to trigger a retry with another token, so the same assertions
        // run for each.
        for (final InvalidAuthorizationCause cause : Arrays.asList(new NoMatchingTokenFound(),
                new TokenHasInsufficientAuthorization())) {
            sent.clear();
            final List<String> used = new ArrayList<String>();
            // The anonymous subclass captures which token the connection reports as successful,
            // and still calls super so the selector keeps its normal bookkeeping.
            final AuthorizingRemoteConnection connection = new InternalAuthorizingRemoteConnection(
                    new ExtTokenSelector(uri -> Collections.<String>emptyList()) {

                        @Override
                        public void successfullyUsed(final String uri, final String token) {
                            used.add(token);
                            super.successfullyUsed(uri, token);
                        }
                    }, refusingAllBut(cause));
            // The message itself carries "wrong", so that token is tried first; its refusal makes
            // the connection fall back to the registered "right", giving sent = [wrong, right] and
            // a single reported success.
            connection.registerToken(X, "right");
            connection.call(Arrays.<RemoteMessage>asList(new ClearVersionsMessageData("wrong", x, 1)), recorder);
            assertEquals(Arrays.asList("wrong", "right"), sent);
            assertEquals(Arrays.asList("right"), used);
            // Only the final accepted answer reaches the caller; the refusal of "wrong" is
            // absorbed by the retry.
            assertEquals(Arrays.asList("ClearVersionsResponseData"), Recorder.names(recorder.responses));
        }
    }

    @Test
    public void authorizingConnectionPassesRefusalsOnWhenNoTokenIsLeftOrTheCauseIsAnother() {
        // The first round has no registered token to fall back on, and the second uses an
        // anonymous cause the connection does not retry on; in both rounds the refusal must reach
        // the caller after one send.
        for (final InvalidAuthorizationCause cause : Arrays.asList(new NoMatchingTokenFound(),
                new InvalidAuthorizationCause() {
                })) {
            sent.clear();
            new InternalAuthorizingRemoteConnection(new ExtTokenSelector(uri -> Collections.<String>emptyList()),
                    refusingAllBut(cause)).call(clear, recorder);
            // With nothing registered, the only attempt carries the unspecified marker, and it is
            // refused because only "right" is accepted.
            assertEquals(Arrays.asList("Token.UNSPECIFIED_TOKEN"), sent);
            assertEquals(Arrays.asList("UnauthorizedRequestResponseData"), Recorder.names(recorder.responses));
        }
    }

    /**
     * Simple class names of the first message of each call that passes the cache, which shows
     * whether a call went out in full or only by id.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * A cache over the server behind server[0], which records the kind of the first message of each call.
     */
    private CachePullUpdatesClientConnection cacheOver(final InProcessServer[] server, final int capacity) {
        // The server is read from server[0] on every call, so a test can swap the server behind an
        // existing cache.
        return new CachePullUpdatesClientConnection(capacity, new DummyStoppableConnection((messages, callback) -> {
            calls.add(messages.get(0).getClass().getSimpleName());
            server[0].call(messages, callback);
        }));
    }

    @Test
    public void cacheSendsOnlyTheIdOfARepeatedCallAndFollowsTheServersAnswer() {
        final InProcessServer[] server = { new InProcessServer("http://h/r") };
        final CachePullUpdatesClientConnection cache = cacheOver(server, 10);
        final List<RemoteMessage> resolve = Arrays.<RemoteMessage>asList(new ResolveMessageData(x, null));

        cache.call(resolve, recorder);
        // The second identical resolve still goes out, as a ResentMessagesData, yet the caller
        // gets back the very list object stored from the first answer, as assertSame checks.
        final List<RemoteResponse> first = recorder.responses;
        cache.call(resolve, recorder);
        assertSame(first, recorder.responses);

        // Committing straight on the server, bypassing the cache, changes the node. The next
        // resolve, still sent by id, then reports success, so the cache passes on the server's new
        // answer rather than the stored one.
        server[0].call(Arrays.<RemoteMessage>asList(new CommitMessageData(new ChainedVersionData(x),
                new RelativeVersionData(0), null)), new Recorder());
        cache.call(resolve, recorder);
        assertTrue(((ResolveResponse) recorder.responses.get(0)).isSuccess());

        // A fresh server replaces the old one. The fourth resolve appears in calls twice, first as
        // ResentMessagesData and then as a full ResolveMessageData, and the new server reports the
        // node as not resolved.
        server[0] = new InProcessServer("http://h/r");
        cache.call(resolve, recorder);
        assertFalse(((ResolveResponse) recorder.responses.get(0)).isSuccess());

        // Four calls produce four responses events but five entries in calls, because only the
        // last call needed a second send.
        assertEquals(Arrays.asList("responses 1", "responses 1", "responses 1", "responses 1"), recorder.events);
        assertEquals(Arrays.asList("ResolveMessageData", "ResentMessagesData", "ResentMessagesData",
                "ResentMessagesData", "ResolveMessageData"), calls);
    }

    @Test
    public void cacheDropsTheOldestEntryPastCapacityAndPassesPullsOn() {
        // With capacity 1, storing the clear response evicts the stored resolve, so the second
        // resolve goes out in full. Each pull is sent as a full message, never by id.
        final CachePullUpdatesClientConnection cache = cacheOver(new InProcessServer[] { new InProcessServer("http://h/r") }, 1);
        final List<RemoteMessage> resolve = Arrays.<RemoteMessage>asList(new ResolveMessageData(x, null));
        final List<RemoteMessage> pull = Arrays.<RemoteMessage>asList(new PullVersionsMessageData(x, null, null));

        cache.call(resolve, recorder);
        cache.call(clear, recorder);
        cache.call(resolve, recorder);
        cache.call(pull, recorder);
        cache.call(pull, recorder);

        assertEquals(Arrays.asList("ResolveMessageData", "ClearVersionsMessageData", "ResolveMessageData",
                "PullVersionsMessageData", "PullVersionsMessageData"), calls);
        // recorder.responses keeps only the most recent answer, here that of the last pull.
        assertEquals(Arrays.asList("PullVersionsResponseData"), Recorder.names(recorder.responses));
    }

    @Test
    public void ignorePullCacheStripsCacheIdsAndKeepsTheOtherResponsesInOrder() {
        // Two messages in one call: the resolve answer comes back without its cache id and the
        // seed answer is untouched, both in request order.
        new IgnorePullCacheMessageConnection(new DummyStoppableConnection(new InProcessServer("http://h/r"))).call(
                Arrays.<RemoteMessage>asList(new ResolveMessageData(x, null), new RequestSeedMessage()), recorder);
        assertEquals(Arrays.asList("ResolveResponseData", "SeededResponse"), Recorder.names(recorder.responses));
    }

    @Test
    public void patientConnectionTriesMaxRetriesPlusOneTimes() {
        // The counter is kept in a one-element array so the lambda can increment it.
        final int[] attempts = { 0 };
        // With maxRetries 2 the first call tries three times: attempts 1 to 3 all fail, so the
        // caller gets a failure whose cause is the last inner exception. The second call fails at
        // attempt 4 and succeeds at 5, so a success stops retrying early.
        final PatientRemoteConnection patient = new PatientRemoteConnection(new DummyStoppableConnection(
                (messages, callback) -> {
                    if (++attempts[0] < 5) {
                        callback.onFailure(new Exception("attempt " + attempts[0]));
                    } else {
                        callback.onSuccess(Collections.<RemoteResponse>emptyList());
                    }
                }), 2);
        patient.call(clear, recorder);
        assertEquals(3, attempts[0]);
        assertEquals("attempt 3", recorder.failure.getCause().getMessage());

        patient.call(clear, recorder);
        assertEquals(5, attempts[0]);
        assertEquals("responses 0", recorder.last());
    }

    @Test
    public void linearizerDeliversAnswersInCallOrder() {
        final List<ListCallback<RemoteResponse>> pending = new ArrayList<ListCallback<RemoteResponse>>();
        // Runnable::run delivers answers on the calling thread, so the assertions can run right
        // after each callback fires.
        final IncomingCallbackLinearizer linearizer = new IncomingCallbackLinearizer(new DummyStoppableConnection(
                (messages, callback) -> pending.add(callback)), Runnable::run);
        linearizer.call(clear, recorder);
        linearizer.call(clear, recorder);

        // The second call is answered first, but nothing is delivered while the first is still
        // open. Once the first fails, both answers go out in call order: the failure, then the two
        // responses.
        pending.get(1).onSuccess(Arrays.<RemoteResponse>asList(new ClearVersionsResponseData(),
                new ClearVersionsResponseData()));
        assertEquals(Arrays.asList(), recorder.events);
        pending.get(0).onFailure(new Exception("first"));
        assertEquals(Arrays.asList("failure first", "responses 2"), recorder.events);
    }

    @Test
    public void stopReachesTheDecoratedConnectionOnlyWhereItShould() {
        // The decorated connection logs its own stop before confirming, which shows whether a
        // wrapper forwarded the stop.
        final StoppableRemoteConnection decorated = new StoppableRemoteConnection() {

            @Override
            public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
            }

            @Override
            public void stop(final ShutdownCallback callback) {
                recorder.events.add("decorated stopped");
                callback.onSuccess();
            }
        };
        // Expected events: the blocking wrapper and the dummy stoppable wrapper each report
        // "stopped" without reaching the decorated connection, while the dummy authorizing wrapper
        // stops the decorated one first and then reports.
        new BlockShutdownOperationConnection(decorated).stop(recorder);
        new DummyStoppableConnection(decorated).stop(recorder);
        new DummyAuthorizingConnection(decorated).stop(recorder);
        assertEquals(Arrays.asList("stopped", "stopped", "decorated stopped", "stopped"), recorder.events);
        try {
            // The dummy authorizing wrapper refuses token registration with an
            // IllegalStateException.
            new DummyAuthorizingConnection(decorated).registerToken(X, "secret");
            fail();
        } catch (final IllegalStateException expected) {
        }
    }

}
