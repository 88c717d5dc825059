/*
 * Tells whether any response in a list is an authorization refusal, stopping at the first one
 * found; an empty list gives false.
 */
package nx.remote.utils;

import java.util.List;

import nx.remote.messages.RemoteResponse;
import nx.remote.messages.UnauthorizedRequestResponse;

public class NxRemoteUtils {

    public static boolean anyUnauthorized(final List<RemoteResponse> responses) {
        for (final RemoteResponse response : responses) {
            if (response instanceof UnauthorizedRequestResponse) {
                return true;
            }
        }
        return false;
    }

}
