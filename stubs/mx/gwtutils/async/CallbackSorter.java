// Stands in for code of the framework that this project does not have.
package mx.gwtutils.async;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.concurrency.schedule.ThreadSpace;

import java.util.LinkedList;
import java.util.List;

/**
 * Delivers results in the order their callbacks were created: a result is held back until every
 * earlier callback has delivered.
 */
public class CallbackSorter<M, R> {

    private final ThreadSpace threadSpace;

    private final LinkedList<Result> results = new LinkedList<Result>();

    public CallbackSorter(final ThreadSpace threadSpace) {
        this.threadSpace = threadSpace;
    }

    public ListCallback<R> createCallback(final List<M> messages, final ListCallback<R> callback) {
        final Result result = new Result(callback);
        synchronized (results) {
            results.add(result);
        }
        return new ListCallback<R>() {

            @Override
            public void onSuccess(final List<R> value) {
                result.value = value;
                arrived(result);
            }

            @Override
            public void onFailure(final Throwable t) {
                result.failure = t;
                arrived(result);
            }
        };
    }

    private void arrived(final Result result) {
        synchronized (results) {
            result.arrived = true;
            while (!results.isEmpty() && results.getFirst().arrived) {
                final Result first = results.removeFirst();
                threadSpace.run(() -> {
                    if (first.failure != null) {
                        first.callback.onFailure(first.failure);
                    } else {
                        first.callback.onSuccess(first.value);
                    }
                });
            }
        }
    }

    private class Result {
        private final ListCallback<R> callback;
        private boolean arrived;
        private List<R> value;
        private Throwable failure;

        private Result(final ListCallback<R> callback) {
            this.callback = callback;
        }
    }

}
