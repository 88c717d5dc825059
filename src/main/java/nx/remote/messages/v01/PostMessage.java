/*
 * Posts a serializable message as a new child node under a target node and reports the outcome as
 * a PostResponseData. doOn first synchronizes the target through a SynchronizedNetwork built over
 * the local connection. Only once that succeeds does writeMessage pick an address for the message
 * and append it to the target. A missing target and write outcomes come back as responses through
 * callback.onSuccess, while synchronization failures and unauthorized access go to
 * callback.onFailure.
 */
package nx.remote.messages.v01;

import de.mxro.async.callbacks.ValueCallback;

import java.io.Serializable;

import nx.core.ForNetwork;
import nx.core.decorators.v01.AddressableValue;
import nx.core.nodes.v01.Reference;
import nx.core.utils.NxUtils;
import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.RemoteResponse;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.NxSync;
import nx.sync.SynchronizedNetwork;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.grammars.CommittedCallback;
import nx.sync.grammars.SynchronizationResult;
import nx.sync.grammars.WhenSynchronized;
import nx.versions.nodes.v01.ChainedVersionData;

public class PostMessage extends AuthorizedRemoteNetworkMessage {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void doOn(final LocalNetworkConnection connection,
	            final ValueCallback<RemoteResponse> callback) {


	    // A new synchronized network wraps the connection for each doOn call and is shared by
	    // every write attempt that follows.
	    final SynchronizedNetwork sNet = NxSync.newSynchronizedNetwork(connection);

	    sNet.synchronize(toNode, new WhenSynchronized() {

	        public void thenDo(Object node, SynchronizationResult result) {
	            
	            // Starts writing with a budget of 6. Each impossible append lowers it by one, so
	            // at most six appends are tried before the FAIL response at zero.
	            writeMessage(callback, sNet, 6);
	            
	        }

	        @Override
	        public void onFailure(Throwable t) {
	            callback.onFailure(t);
	        }

	        @Override
	        public void onUndefined(Reference<?> node) {
	            // A target that does not exist yields a DOESNOTEXIST response rather than a
	            // failure.
	            PostResponseData response = new PostResponseData();
	            response.type = PostResponseData.ResponseType.DOESNOTEXIST;
	            callback.onSuccess(response);
	        }

            @Override
            public void onUnauthorized(InvalidAuthorizationCause cause,
                    String message) {
                callback.onFailure(new Exception(message));
            }
	  
	    });
    }
    
    private void writeMessage(final ValueCallback<RemoteResponse> callback, final SynchronizedNetwork sNet, final int retries) {
        // Each attempt builds its own response, so a retry never sees fields set by an earlier
        // one.
        final PostResponseData response = new PostResponseData();
        
        // With the budget used up, no append is attempted and the caller gets a FAIL response
        // whose failMessage says the node could not be inserted.
        if (retries == 0) {
            response.type = PostResponseData.ResponseType.FAIL;
            response.failMessage = new Exception("Impossible to insert message node at destination.");
            callback.onSuccess(response);
            return;
        }

        // The address is derived from the target's URI with /msg appended, so a target at A yields
        // a candidate under A/msg. sNet is passed along to that lookup.
        AddressableValue<Serializable> messageNode = NxUtils.determineFreeAddress(
                message, this.toNode.getURI() + "/msg", sNet);
        
        

        // Appends the new node to the target. The CommittedCallback below turns each commit
        // outcome into a response or a retry.
        sNet.processStatement(ForNetwork.append().node(messageNode).to(this.toNode),
                new CommittedCallback() {

                    public void onUnauthorized(InvalidAuthorizationCause cause,
                            String message) {
                        // Unauthorized and failed commits both end as FAIL responses, wrapping the
                        // message in an Exception or keeping the original Throwable.
                        response.type = PostResponseData.ResponseType.FAIL;
                        response.failMessage = new Exception(message);
                        callback.onSuccess(response);
                    }

                    public void onSuccessfullyCommitted(
                            ChainedVersionData localVersion,
                            Reference<ChainedVersionData> serverVersion) {
                        response.type = PostResponseData.ResponseType.SUCCESS;
                        callback.onSuccess(response);

                    }

                    public void onFailure(Throwable t) {
                        response.type = PostResponseData.ResponseType.FAIL;
                        response.failMessage = t;
                        callback.onSuccess(response);
                    }

                    // The chosen address was taken meanwhile; retry with a fresh one.
                    public void onImpossible(ChainedVersionData impossibleVersion,
                            ValidationMessage reason) {
                        writeMessage(callback, sNet, retries - 1);
                    }

                });
    }

        /**
         * The payload handed to the address lookup and appended under toNode.
         */
        public Serializable message;

        public Reference<?> toNode;

        /**
         * Checked non-null by the constructor's assertion and compared in equals and hashCode.
         */
        public String apiKey;    

    @Override
    public Reference<?> getNode() {
        return toNode;
    }

    @Override
    public boolean isWriting() {
        return true;
    }

    public PostMessage(Serializable message, Reference<?> toNode, String token, String apiKey) {
        super(token);
        // These assertions only run when the JVM enables them. The deprecated no-arg constructor
        // performs no checks.
        assert message != null;
        assert toNode != null;
        assert token != null;
        assert apiKey != null;
        this.message = message;
        this.toNode = toNode;
        this.apiKey = apiKey;
    }

    @Deprecated
    public PostMessage() {
        super();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((apiKey == null) ? 0 : apiKey.hashCode());
        result = prime * result
                + ((message == null) ? 0 : message.hashCode());
        result = prime * result + ((toNode == null) ? 0 : toNode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        PostMessage other = (PostMessage) obj;
        if (apiKey == null) {
            if (other.apiKey != null)
                return false;
        } else if (!apiKey.equals(other.apiKey))
            return false;
        if (message == null) {
            if (other.message != null)
                return false;
        } else if (!message.equals(other.message))
            return false;
        if (toNode == null) {
            if (other.toNode != null)
                return false;
        } else if (!toNode.equals(other.toNode))
            return false;
        return true;
    }
}
