/*
 * Carries a version commit from a client to a network connection and turns each commit outcome
 * into a response built by RemoteResponses.forCommit(). doOn forwards the version and the last
 * version the sender received to connection.commit. Every outcome except an unauthorized one ends
 * in callback.onSuccess with a response describing it. getNode derives the target from the
 * version's hook, so a message without a version cannot name its node.
 */
package nx.remote.messages.v01;

import de.mxro.async.callbacks.ValueCallback;

import mx.gwtutils.Preconditions;

import nx.core.Nx;
import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.CommitMessage;
import nx.remote.messages.RemoteResponse;
import nx.remote.messages.RemoteResponses;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.LocalNetworkConnection;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class CommitMessageData extends AuthorizedRemoteNetworkMessage implements
		CommitMessage {
	@Override
	public ChainedVersionData getVersion() {
		return version;
	}

	@Override
	public RelativeVersionData getLastReceivedVersion() {
		return lastReceivedVersion;
	}

	private static final long serialVersionUID = 1L;

	@Override
	public void doOn(LocalNetworkConnection connection,
			final ValueCallback<RemoteResponse> callback) {

		// Rejects a null version before any call to the connection is made.
		Preconditions.checkArgument(this.version != null,
				"Committed version must not be <null>.");

		connection.commit(this.version, lastReceivedVersion,
				new CommitCallback() {

					@Override
					public void onSuccess(
							Reference<ChainedVersionData> localVersion,
							int newVersionNumber,
							Reference<ChainedVersionData> previousVersion) {
						callback.onSuccess(RemoteResponses
								.forCommit()
								.success(localVersion, newVersionNumber,
										previousVersion));
					}

					@Override
					public void onFailure(Throwable caught) {
						// The failure response carries this message's own version together with
						// the cause.
						callback.onSuccess(RemoteResponses.forCommit()
								.failure(version, caught));
					}

					@Override
					public void onImpossible(
							ChainedVersionData impossibleVersion,
							ValidationMessage reason) {
						// Impossible commits report the version the connection rejected and the
						// validation reason.
						callback.onSuccess(RemoteResponses.forCommit()
								.impossibleResponse(impossibleVersion,
										reason));
					}

					@Override
					public void onFirstPullVersionsFromServer() {
						callback.onSuccess(RemoteResponses.forCommit()
								.pullVersionsResponse());
					}

					@Override
					public void onUnauthorized(InvalidAuthorizationCause cause,
							String message) {
						// Unauthorized commits are not mapped to a response. A RuntimeException
						// with the message is thrown instead.
						throw new RuntimeException(
								"Cannot push unauthorized messages: ["
										+ message + "]");
					}

					@Override
					public void onPredecessorInvalid() {
						callback.onSuccess(RemoteResponses.forCommit()
								.predecessorInvalid());
					}

				});
	}

	public ChainedVersionData version;

	/**
	 * The latest version the sender had received, passed to commit alongside version.
	 */
	public RelativeVersionData lastReceivedVersion;

	@Override
	public String toString() {
		return "CommitMessage [version=" + version + ", lastReceivedVersion="
				+ lastReceivedVersion + "]";
	}

	public CommitMessageData(ChainedVersionData version,
			RelativeVersionData lastReceivedVersion,
			String token) {
		super(token);

		// These checks run only when the JVM enables assertions. The deprecated no-arg constructor
		// skips them entirely.
		assert version != null;
		assert lastReceivedVersion != null;

		this.version = version;
		this.lastReceivedVersion = lastReceivedVersion;
	}

	@Deprecated
	public CommitMessageData() {
		super();
	}

	@Override
	public Reference<?> getNode() {
		// Reads version.getHook(), so calling this on a message with a null version fails.
		return Nx.reference(version.getHook());
	}

	@Override
	public boolean isWriting() {
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Superclass hash first, then lastReceivedVersion and version, with null contributing 0.
		result = prime
				* result
				+ ((lastReceivedVersion == null) ? 0 : lastReceivedVersion
						.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Superclass state is compared first. The version fields are checked only when it matches.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CommitMessageData other = (CommitMessageData) obj;

		if (this.lastReceivedVersion == null) {
			if (other.lastReceivedVersion != null)
				return false;
		} else if (!this.lastReceivedVersion.equals(other.lastReceivedVersion))
			return false;

		if (this.version == null) {
			if (other.version != null)
				return false;
		} else if (!this.version.equals(other.version))
			return false;

		return true;
	}

}
