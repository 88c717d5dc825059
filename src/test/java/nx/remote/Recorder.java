/*
 * Lets a test pass one object wherever the library expects a callback, then check the ordered
 * event strings it built. Methods that receive data record it in a short line, and a few also keep
 * the last value received: the response list, the single response or the failure. Several
 * interfaces share a method signature, so one method such as onFailure or thenDo answers for all
 * of them with the same line.
 */
package nx.remote;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.async.callbacks.ValueCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import nx.auth.v01.TokenWithSecret;
import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.grammars.RequestRealmCallback;
import nx.remote.grammars.SeedCallback;
import nx.remote.messages.AuthorizedRemoteResponse;
import nx.remote.messages.RemoteResponse;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.cached.CachedConnection;
import nx.sync.cached.SentCallback;
import nx.sync.connections.ClearVersionsCallback;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.nodes.v01.ChainedVersionData;

/**
 * Test helper: every callback of the library in one, recording what it hears as one line an event.
 * A single response it receives is pushed on itself.
 */
public class Recorder implements CommitCallback, PullVersionsCallback, ClearVersionsCallback,
        VersionedResolveCallback<Addressable>, SeedCallback, RequestRealmCallback, ListCallback<RemoteResponse>,
        ValueCallback<RemoteResponse>, SentCallback, ShutdownCallback, AsyncEventHandler,
        CachedConnection.WhenTransactionStarted, CachedConnection.WhenTransactionEnded {

    /**
     * One line per event, in the order the events arrived.
     */
    public final List<String> events = new ArrayList<String>();
    public List<RemoteResponse> responses;
    public RemoteResponse response;
    public Throwable failure;

    /**
     * Gives the most recent event; with no events yet it throws IndexOutOfBoundsException.
     */
    public String last() {
        return events.get(events.size() - 1);
    }

    /**
     * Maps each object to its simple class name, keeping order; for example, a list holding a
     * CacheIdResponse and a MessagesUnknownResponse gives those two names.
     */
    public static List<String> names(final List<?> objects) {
        return objects.stream().map(o -> o.getClass().getSimpleName()).collect(Collectors.toList());
    }

    private static List<String> uris(final List<TreeNode<VersionedNode>> nodes) {
        return nodes.stream().map(n -> n.value().uri()).collect(Collectors.toList());
    }

    /**
     * A commit numbered 2 with no previous version records "committed 2 ", then the version URI,
     * then "null".
     */
    public void onSuccess(Reference<ChainedVersionData> version, int number, Reference<ChainedVersionData> previous) {
        events.add("committed " + number + " " + version.getURI() + " " + (previous == null ? null : previous.getURI()));
    }

    public void onImpossible(ChainedVersionData impossibleVersion, ValidationMessage reason) {
        events.add("impossible");
    }

    public void onFirstPullVersionsFromServer() {
        events.add("pull first");
    }

    public void onPredecessorInvalid() {
        events.add("predecessor invalid");
    }

    /**
     * Records the count of new versions and the URIs of the appended children, in the bracketed
     * string form of a List.
     */
    public void onNewVersions(List<ChainedVersionData> newVersions, List<TreeNode<VersionedNode>> children) {
        events.add("new versions " + newVersions.size() + " " + uris(children));
    }

    public void onUnchanged() {
        events.add("unchanged");
    }

    public void onSuccess(int noOfClearedVersions) {
        events.add("cleared " + noOfClearedVersions);
    }

    public void onResolve(TreeNode<VersionedNode> result) {
        // The root is printed through its toString and the children as a list of their URIs.
        events.add("resolved " + result.value() + " " + uris(result.children()));
    }

    public void onUndefined(Reference<?> node) {
        events.add("undefined " + node.getURI());
    }

    public void onSuccess(String uri, String secret) {
        events.add("seeded " + uri);
    }

    public void onSuccess(Addressable realmRoot, TokenWithSecret token, TokenWithSecret partnerToken) {
        events.add("realm " + realmRoot.getURI());
    }

    public void onQuotaExceeded(String message) {
        events.add("quota " + message);
    }

    /**
     * Shared by every interface that has onFailure; it keeps the throwable and records its
     * message, which shows as null for a throwable without one.
     */
    public void onFailure(Throwable t) {
        failure = t;
        events.add("failure " + t.getMessage());
    }

    public void onUnauthorized(InvalidAuthorizationCause cause, String message) {
        // Only the cause's simple class name is recorded; the message is dropped.
        events.add("unauthorized " + cause.getClass().getSimpleName());
    }

    public void onSuccess(List<RemoteResponse> value) {
        // Keeps the whole response list but records only its size.
        responses = value;
        events.add("responses " + value.size());
    }

    /**
     * Records no line itself. The response is cast to an authorized response and pushed on this
     * recorder, so the line comes from whichever callback the response picks; other response types
     * fail the cast.
     */
    public void onSuccess(RemoteResponse value) {
        response = value;
        ((AuthorizedRemoteResponse) value).pushOn(this);
    }

    public void onAllSuccessfullySentAndReceived() {
        events.add("sent");
    }

    /**
     * The no-argument success belongs to the shutdown callback and is recorded as a stop.
     */
    public void onSuccess() {
        events.add("stopped");
    }

    public void onSuccessfulOperation(Object operation) {
        events.add("succeeded " + operation.getClass().getSimpleName());
    }

    public void onFailedOperation(Object operation, Throwable t, DebugInformation debugInformation) {
        // Appends a marker when the debug information carries an origin; the debug information
        // itself must not be null.
        events.add("failed " + t.getMessage() + (debugInformation.origin == null ? "" : " with origin"));
    }

    /**
     * Both transaction callbacks share this method, so a start and an end each record the same
     * line.
     */
    public void thenDo() {
        events.add("then");
    }

}
