/*
 * Gathers SentCallback instances and fires all of them at once when triggerAllSuccessCallbacks is
 * called.
 */
package nx.remote.internal.wrapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mx.gwtutils.MxroGWTUtils;

import nx.sync.cached.SentCallback;

public class CallbackCollector {

    public void addCallback(final SentCallback callback) {
        callbacks.add(callback);
    }

    List<SentCallback> callbacks = new LinkedList<SentCallback>();

    public void triggerAllSuccessCallbacks() {

        // Copying and clearing before firing means a callback added while firing waits for the
        // next trigger instead of changing the list being walked.
        final List<SentCallback> cache = new ArrayList<SentCallback>(callbacks);

        callbacks.clear();

        for (final SentCallback callback : MxroGWTUtils.flip(cache)) {
            callback.onAllSuccessfullySentAndReceived();
        }

    }

}
