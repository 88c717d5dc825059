// Stands in for code of the framework that this project does not have.
package nx.sync.utils;

import nx.sync.InvalidAuthorizationCause;

/**
 * What every callback of an operation on a network connection hears.
 */
public interface LocalCallback {

    void onFailure(Throwable t);

    void onUnauthorized(InvalidAuthorizationCause cause, String message);

}
