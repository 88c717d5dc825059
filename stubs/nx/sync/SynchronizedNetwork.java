// Stands in for code of the framework that this project does not have.
package nx.sync;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nx.core.Addressable;
import nx.core.ForNetwork;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.persistence.validationmessages.ValidationMessage;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.grammars.CommittedCallback;
import nx.sync.grammars.SynchronizationResult;
import nx.sync.grammars.WhenSynchronized;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

/**
 * Knows the nodes it synchronized over a connection: their latest versions and their children.
 */
public class SynchronizedNetwork {

    private final LocalNetworkConnection connection;

    private final Map<String, Integer> latestVersions = new HashMap<String, Integer>();

    private final Set<String> addresses = new HashSet<String>();

    public SynchronizedNetwork(final LocalNetworkConnection connection) {
        this.connection = connection;
    }

    public void synchronize(final Reference<?> node, final WhenSynchronized callback) {
        connection.resolve(new Reference<Addressable>(node.getURI()), new VersionedResolveCallback<Addressable>() {

            @Override
            public void onResolve(final TreeNode<VersionedNode> result) {
                latestVersions.put(result.value().uri(), result.value().latestVersion());
                for (final TreeNode<VersionedNode> child : result.children()) {
                    addresses.add(child.value().uri());
                }
                callback.thenDo(node, new SynchronizationResult());
            }

            @Override
            public void onUndefined(final Reference<?> undefined) {
                callback.onUndefined(undefined);
            }

            @Override
            public void onFailure(final Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onUnauthorized(final InvalidAuthorizationCause cause, final String message) {
                callback.onUnauthorized(cause, message);
            }
        });
    }

    /**
     * Commits a version of the target that appends the node, on top of the latest version known.
     */
    public void processStatement(final ForNetwork.Append statement, final CommittedCallback callback) {
        final String target = statement.to.getURI();
        final ChainedVersionData version = new ChainedVersionData(statement.to, statement.node);
        connection.commit(version, new RelativeVersionData(latestVersions.getOrDefault(target, 0)),
                new CommitCallback() {

                    @Override
                    public void onSuccess(final Reference<ChainedVersionData> localVersion,
                            final int newVersionNumber, final Reference<ChainedVersionData> previousVersion) {
                        latestVersions.put(target, newVersionNumber);
                        callback.onSuccessfullyCommitted(version, localVersion);
                    }

                    @Override
                    public void onImpossible(final ChainedVersionData impossibleVersion,
                            final ValidationMessage reason) {
                        callback.onImpossible(impossibleVersion, reason);
                    }

                    @Override
                    public void onFirstPullVersionsFromServer() {
                        callback.onFailure(new Exception("Versions of [" + target + "] must be pulled first."));
                    }

                    @Override
                    public void onPredecessorInvalid() {
                        callback.onFailure(new Exception("Unknown predecessor for [" + target + "]."));
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        callback.onFailure(t);
                    }

                    @Override
                    public void onUnauthorized(final InvalidAuthorizationCause cause, final String message) {
                        callback.onUnauthorized(cause, message);
                    }
                });
    }

    /**
     * Marks an address as handed out; false when it was known or handed out already.
     */
    public boolean reserveAddress(final String uri) {
        return addresses.add(uri);
    }

}
