/*
 * Adds a stop that reports completion through a shutdown callback.
 */
package nx.remote;

import de.mxro.service.callbacks.ShutdownCallback;

public interface StoppableRemoteConnection extends RemoteConnection {

    public void stop(ShutdownCallback callback);

}
