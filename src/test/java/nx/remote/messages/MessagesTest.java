/*
 * Tests each remote message as it acts on an in-memory store when run directly with doOn, and
 * tests how responses push their outcome onto a callback. The Recorder is the callback and logs
 * each outcome as a short event string. run returns the latest of these, so each assertion
 * compares a single outcome. The commit helper builds a new version of a node on top of a given
 * seen version, with named children appended under it.
 */
package nx.remote.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import nx.core.Addressable;
import nx.core.decorators.v01.AddressableValue;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.remote.Recorder;
import nx.remote.messages.realm.v01.RequestNodeResponse;
import nx.remote.messages.seed.SeedResponse;
import nx.remote.messages.seed.v02.RequestSeedMessage;
import nx.remote.messages.v01.ClearVersionsMessageData;
import nx.remote.messages.v01.CommitMessageData;
import nx.remote.messages.v01.CommitResponseData;
import nx.remote.messages.v01.PostMessage;
import nx.remote.messages.v01.PostResponseData;
import nx.remote.messages.v01.PullVersionsMessageData;
import nx.remote.messages.v01.ResolveMessageData;
import nx.remote.messages.v01.ResolveResponseData;
import nx.server.InMemoryNetworkConnection;
import nx.server.InProcessServer;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

/**
 * The messages as the server runs them on its store, their responses pushed on a callback.
 */
@SuppressWarnings("deprecation")
public class MessagesTest {

    private static final String X = "http://h/r/x";
    private final Reference<Addressable> x = new Reference<Addressable>(X);
    private final InMemoryNetworkConnection store = new InMemoryNetworkConnection();
    private final Recorder recorder = new Recorder();

    private String run(final AuthorizedRemoteNetworkMessage message) {
        message.doOn(store, recorder);
        return recorder.last();
    }

    /**
     * Each child becomes a value at hook/child whose value is the child name itself. seen is the
     * version number the commit claims to build on.
     */
    private String commit(final String hook, final int seen, final String... children) {
        final AddressableValue<?>[] appended = new AddressableValue<?>[children.length];
        for (int i = 0; i < children.length; i++) {
            appended[i] = new AddressableValue<String>(hook + "/" + children[i], children[i]);
        }
        return run(new CommitMessageData(new ChainedVersionData(new Reference<Addressable>(hook), appended),
                new RelativeVersionData(seen), null));
    }

    /**
     * A reference to version number n of node X, written as X#n.
     */
    private Reference<ChainedVersionData> version(final int number) {
        return new Reference<ChainedVersionData>(X + "#" + number);
    }

    @Test
    public void commitMessageGivesEachOutcomeOfTheStore() {
        // From an empty store: seen 0 gives version 1 with no predecessor. seen 1 gives version 2
        // after X#1. seen 1 again is stale and asks for a pull first. seen 3 is past the latest
        // version and is an invalid predecessor. seen 2 appending "a" again yields impossible.
        assertEquals("committed 1 " + X + "#1 null", commit(X, 0, "a"));
        assertEquals("committed 2 " + X + "#2 " + X + "#1", commit(X, 1));
        assertEquals("pull first", commit(X, 1));
        assertEquals("predecessor invalid", commit(X, 3));
        assertEquals("impossible", commit(X, 2, "a"));
    }

    @Test
    public void resolveMessageGivesTheNodeWithItsChildrenOrUndefined() {
        // Before any commit the node is reported as undefined; after one it resolves with latest
        // version 1 and its child X/a.
        assertEquals("undefined " + X, run(new ResolveMessageData(x, null)));
        commit(X, 0, "a");
        assertEquals("resolved VersionedNode[uri=" + X + ", latestVersion=1] [" + X + "/a]",
                run(new ResolveMessageData(x, null)));
    }

    @Test
    public void pullVersionsMessageHandsOnTheNewVersionsAndTheirChildren() {
        commit(X, 0, "a");
        commit(X, 1, "b");
        // Two commits add children a and b. With no since-version both versions and both children
        // are returned; since X#1 only version 2 and b come back; since X#2, the latest, nothing
        // has changed.
        assertEquals("new versions 2 [" + X + "/a, " + X + "/b]", run(new PullVersionsMessageData(x, null, null)));
        assertEquals("new versions 1 [" + X + "/b]", run(new PullVersionsMessageData(x, version(1), null)));
        assertEquals("unchanged", run(new PullVersionsMessageData(x, version(2), null)));
    }

    @Test
    public void clearVersionsMessageKeepsTheNewestVersions() {
        commit(X, 0);
        commit(X, 1);
        commit(X, 2);
        // Keeping 1 of 3 versions clears 2, and a later full pull sees a single version with no
        // children.
        assertEquals("cleared 2", run(new ClearVersionsMessageData(null, x, 1)));
        assertEquals("new versions 1 []", run(new PullVersionsMessageData(x, null, null)));
    }

    @Test
    public void postMessageAppendsAtAFreeAddressAndTriesATakenOneAgain() {
        // Posting under a node that does not exist yet fails with DOESNOTEXIST.
        new PostMessage("hello", x, "t", "k").doOn(store, recorder);
        assertEquals(PostResponseData.ResponseType.DOESNOTEXIST, ((PostResponseData) recorder.response).type);
        commit(X, 0);
        commit(X + "/msg0", 0);
        // With X and X/msg0 already present, the post skips msg0 and lands at X/msg1, which makes
        // version 2 of X.
        new PostMessage("hello", x, "t", "k").doOn(store, recorder);
        assertEquals(PostResponseData.ResponseType.SUCCESS, ((PostResponseData) recorder.response).type);
        assertEquals("resolved VersionedNode[uri=" + X + ", latestVersion=2] [" + X + "/msg1]",
                run(new ResolveMessageData(x, null)));
    }

    @Test
    public void seedRequestsOfTheDefaultTypeAreSeededOthersFail() {
        // A v01 seed request, the default type, and a v02 request of type "other" go out in one
        // call. Both seed responses are then pushed by hand; the default is seeded and "other"
        // fails with its message.
        new InProcessServer("http://h/r").call(Arrays.<RemoteMessage>asList(
                new nx.remote.messages.seed.v01.RequestSeedMessage(), new RequestSeedMessage("other")), recorder);
        ((SeedResponse) recorder.responses.get(0)).pushOn(recorder);
        ((SeedResponse) recorder.responses.get(1)).pushOn(recorder);
        assertEquals(Arrays.asList("responses 3", "seeded http://h/r/seed1", "failure Unknown seed type [other]."),
                recorder.events);
    }

    @Test
    public void responsesPushTheFirstFlagSetAndRefuseNone() {
        final CommitResponseData commit = new CommitResponseData();
        // Every response has two flags set, and which one is pushed depends on its check order:
        // commit checks failure before success, resolve checks success before undefined, and pull
        // checks failure before success.
        commit.isFail = commit.isSuccess = true;
        commit.caught = new Exception("commit");
        commit.pushOn(recorder);
        final ResolveResponseData<Addressable> resolve = new ResolveResponseData<Addressable>();
        resolve.isSuccess = resolve.isUndefined = true;
        resolve.versions = new TreeNode<VersionedNode>(new VersionedNode(X, 0),
                Collections.<TreeNode<VersionedNode>>emptyList());
        resolve.pushOn(recorder);
        final nx.remote.messages.v01.PullVersionsResponseData pull = new nx.remote.messages.v01.PullVersionsResponseData();
        pull.isFail = pull.isSuccess = true;
        pull.reportedError = new Exception("pull");
        pull.pushOn(recorder);
        assertEquals(Arrays.asList("failure commit", "resolved VersionedNode[uri=" + X + ", latestVersion=0] []",
                "failure pull"), recorder.events);

        // A response with no outcome flag set refuses to push and throws IllegalStateException.
        for (final AuthorizedRemoteResponse empty : Arrays.asList(new CommitResponseData(),
                new ResolveResponseData<Addressable>(), new nx.remote.messages.v01.PullVersionsResponseData())) {
            try {
                empty.pushOn(recorder);
                fail();
            } catch (final IllegalStateException expected) {
            }
        }
    }

    @Test
    public void requestNodeResponseReachesTheCallbackOfItsOutcome() {
        final RequestNodeResponse response = new RequestNodeResponse();
        response.realmRoot = x;
        response.message = "quota";
        response.exception = new Exception("failed");
        // Each outcome in declaration order reaches its own callback: the realm root, the quota
        // message, then the failure.
        for (final RequestNodeResponse.Outcome outcome : RequestNodeResponse.Outcome.values()) {
            response.outcome = outcome;
            response.pushOn(recorder);
        }
        assertEquals(Arrays.asList("realm " + X, "quota quota", "failure failed"), recorder.events);
    }

}
