/*
 * Wires a client connection stack to an in-process server that protects one node. It then drives
 * one commit, one resolve, one raw two-message call, a local change and a stop through the facade,
 * printing every callback outcome. The connections nest innermost first, an authorizing layer sits
 * on that stack, and the facade combines it with a wrapper that turns versioning operations into
 * messages and reports outcomes to the monitor. The token is registered before the operations on
 * the protected node, and stop comes last.
 */
package nx.example;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.concurrency.schedule.SingleInstanceQueueWorker;
import de.mxro.concurrency.schedule.Step;
import de.mxro.concurrency.schedule.ThreadSpace;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nx.core.Addressable;
import nx.core.decorators.v01.AddressableValue;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.AsyncEventHandler;
import nx.remote.RemoteConnectionFacade;
import nx.remote.StoppableRemoteConnection;
import nx.remote.connections.AuthorizingRemoteConnection;
import nx.remote.grammars.SeedCallback;
import nx.remote.internal.ExtTokenSelector;
import nx.remote.internal.InternalAsyncMonitor;
import nx.remote.internal.InternalRemoteConnectionFacade;
import nx.remote.internal.connections.CachePullUpdatesClientConnection;
import nx.remote.internal.connections.DummyStoppableConnection;
import nx.remote.internal.connections.IncomingCallbackLinearizer;
import nx.remote.internal.connections.InternalAuthorizingRemoteConnection;
import nx.remote.internal.connections.PatientRemoteConnection;
import nx.remote.internal.wrapper.RemoteConnectionWrapper;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;
import nx.remote.messages.seed.SeedResponse;
import nx.remote.messages.seed.v01.RequestSeedMessage;
import nx.remote.messages.v01.PostMessage;
import nx.remote.messages.v01.PostResponseData;
import nx.server.InProcessServer;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.cached.CacheConfiguration;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

/**
 * Builds the connection stack over the in-process server stand-in and runs each operation once.
 */
public class RemoteExample {

    public static void main(final String[] args) {
        // The method reference makes the thread space run each task it is handed at once on the
        // calling thread, with no pool or queue; the linearizer and the queue worker below share
        // it.
        final ThreadSpace threadSpace = Runnable::run;
        final String notes = "http://localhost/realm/notes";
        // One reference to the notes node serves as the commit's node, the resolve target and the
        // post target.
        final Reference<Addressable> notesNode = new Reference<Addressable>(notes);

        final InProcessServer server = new InProcessServer("http://localhost/realm");
        // Protects the notes URI on the server with a secret; registerToken below passes the same
        // secret for the same URI.
        server.protect(notes, "notes-secret");

        // Each constructor takes the connection it wraps, so the server sits innermost inside the
        // dummy connection and the linearizer is the outer layer that callers reach.
        final StoppableRemoteConnection stack = new IncomingCallbackLinearizer(new PatientRemoteConnection(
                new CachePullUpdatesClientConnection(10, new DummyStoppableConnection(server)), 2), threadSpace);
        // The authorizing connection wraps the whole stack; its token selector is given a function
        // that returns an empty list for any URI.
        final AuthorizingRemoteConnection authorizing = new InternalAuthorizingRemoteConnection(
                new ExtTokenSelector(uri -> Collections.<String>emptyList()), stack);

        // The monitor is handed to the wrapper below; the handler added here prints the simple
        // class name of each operation reported to it.
        final InternalAsyncMonitor monitor = new InternalAsyncMonitor();
        monitor.addAsyncEventHandler(new AsyncEventHandler() {

            @Override
            public void onSuccessfulOperation(final Object operation) {
                System.out.println("Sent and received: " + operation.getClass().getSimpleName());
            }

            @Override
            public void onFailedOperation(final Object operation, final Throwable t,
                    final DebugInformation debugInformation) {
                System.out.println("Failed: " + operation.getClass().getSimpleName() + ": " + t);
            }
        });

        // The facade gets the authorizing connection twice, once inside the message-producing
        // wrapper and once on its own; the worker handles each step by calling its process method,
        // on the shared thread space.
        final RemoteConnectionFacade facade = new InternalRemoteConnectionFacade(
                new RemoteConnectionWrapper(authorizing, monitor, new CacheConfiguration()), authorizing,
                new SingleInstanceQueueWorker<Step>(threadSpace) {

                    @Override
                    protected void processItem(final Step step) {
                        step.process();
                    }
                });

        // Registered before the commit and resolve on the notes node, with the secret the server
        // was given for that node.
        facade.registerToken(notes, "notes-secret");

        // Commits a version of the notes node that carries one child value, with
        // RelativeVersionData(0) as the last received version; each outcome the commit callback
        // can report is printed.
        facade.commit(new ChainedVersionData(notesNode, new AddressableValue<String>(notes + "/first", "First note")),
                new RelativeVersionData(0), new CommitCallback() {

                    @Override
                    public void onSuccess(final Reference<ChainedVersionData> localVersion, final int newVersionNumber,
                            final Reference<ChainedVersionData> previousVersion) {
                        System.out.println("Committed version " + newVersionNumber + ": " + localVersion.getURI());
                    }

                    @Override
                    public void onImpossible(final ChainedVersionData impossibleVersion, final ValidationMessage reason) {
                        System.out.println("Commit impossible: " + reason.message());
                    }

                    @Override
                    public void onFirstPullVersionsFromServer() {
                        System.out.println("Commit needs the server's versions first.");
                    }

                    @Override
                    public void onPredecessorInvalid() {
                        System.out.println("Commit builds on an unknown version.");
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        System.out.println("Commit failed: " + t);
                    }

                    @Override
                    public void onUnauthorized(final InvalidAuthorizationCause cause, final String message) {
                        System.out.println("Commit refused: " + message);
                    }
                });

        // Resolves the notes node; on success the printout reads the root's URI and latest version
        // and counts its direct children.
        facade.resolve(notesNode, new VersionedResolveCallback<Addressable>() {

            @Override
            public void onResolve(final TreeNode<VersionedNode> result) {
                System.out.println("Resolved " + result.value().uri() + " at version " + result.value().latestVersion()
                        + " with " + result.children().size() + " child(ren).");
            }

            @Override
            public void onUndefined(final Reference<?> node) {
                System.out.println("Undefined: " + node.getURI());
            }

            @Override
            public void onFailure(final Throwable t) {
                System.out.println("Resolve failed: " + t);
            }

            @Override
            public void onUnauthorized(final InvalidAuthorizationCause cause, final String message) {
                System.out.println("Resolve refused: " + message);
            }
        });

        // Two messages go out in one call straight through the facade's remote connection, past
        // its versioning operations; the response list follows message order, so index 0 answers
        // the post and index 1 the seed request.
        final List<RemoteMessage> messages = Arrays.<RemoteMessage>asList(
                new PostMessage("Hello", notesNode, "Token.UNSPECIFIED_TOKEN", "example"), new RequestSeedMessage());
        facade.getRemoteConnection().call(messages, new ListCallback<RemoteResponse>() {

            @Override
            public void onSuccess(final List<RemoteResponse> responses) {
                // The casts rely on that order: a response of another type at either index throws
                // ClassCastException inside onSuccess.
                System.out.println("Posted: " + ((PostResponseData) responses.get(0)).type);
                ((SeedResponse) responses.get(1)).pushOn(new SeedCallback() {

                    @Override
                    public void onSuccess(final String uri, final String secret) {
                        System.out.println("Seeded: " + uri);
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        System.out.println("Seed failed: " + t);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable t) {
                System.out.println("Call failed: " + t);
            }
        });

        // Passes a step that only prints; the facade decides when it runs.
        facade.doLocalChange(() -> System.out.println("Local change done."));

        // Stopping is the last call, after every operation above has been issued.
        facade.stop(() -> System.out.println("Stopped."));
    }

}
