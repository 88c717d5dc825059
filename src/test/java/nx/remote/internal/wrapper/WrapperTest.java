/*
 * Tests the wrapper that turns typed operations such as commit, resolve, transactions and reads
 * into batches of remote messages, along with its facade, its async monitor, its collector of sent
 * callbacks and the monitor of incoming remote actions. Most tests run against an InProcessServer,
 * either directly or through lambdas that record or hold back calls, and check the ordered events
 * of a Recorder that also serves as the monitor's handler. The last test uses Gate, a pair of
 * latches, to hold one thread inside an action-monitor loop while a second thread tries to add or
 * schedule. It then checks that the second thread's change waits until that loop ends.
 */
package nx.remote.internal.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.mxro.concurrency.schedule.SingleInstanceQueueWorker;
import de.mxro.concurrency.schedule.Step;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.remote.Recorder;
import nx.remote.RemoteConnection;
import nx.remote.RemoteConnectionFacade;
import nx.remote.connections.AuthorizingRemoteConnection;
import nx.remote.internal.ExtTokenSelector;
import nx.remote.internal.InternalAsyncMonitor;
import nx.remote.internal.InternalRemoteConnectionFacade;
import nx.remote.internal.connections.CachePullUpdatesClientConnection;
import nx.remote.internal.connections.DummyStoppableConnection;
import nx.remote.internal.connections.IncomingCallbackLinearizer;
import nx.remote.internal.connections.InternalAuthorizingRemoteConnection;
import nx.remote.internal.connections.PatientRemoteConnection;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.v01.ResolveMessageData;
import nx.remote.utils.RemoteAction;
import nx.server.InProcessServer;
import nx.sync.cached.CacheConfiguration;
import nx.sync.cached.SentCallback;
import nx.sync.connections.ConnectionState;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class WrapperTest {

    private static final String X = "http://h/r/x";
    private final Reference<Addressable> x = new Reference<Addressable>(X);
    private final InProcessServer server = new InProcessServer("http://h/r");
    private final Recorder recorder = new Recorder();
    private final InternalAsyncMonitor monitor = new InternalAsyncMonitor();

    /**
     * Registers the recorder with the shared monitor on every use, so the monitor's "succeeded"
     * and "failed" events interleave with the operation events in one list.
     */
    private RemoteConnectionWrapper wrapperOver(final RemoteConnection connection) {
        monitor.addAsyncEventHandler(recorder);
        return new RemoteConnectionWrapper(connection, monitor, new CacheConfiguration());
    }

    /**
     * The selector finds no realm tokens, so only tokens registered with this connection, or the
     * unspecified marker, are ever tried.
     */
    private AuthorizingRemoteConnection authorizing(final RemoteConnection connection) {
        return new InternalAuthorizingRemoteConnection(new ExtTokenSelector(uri -> Collections.<String>emptyList()),
                new DummyStoppableConnection(connection));
    }

    @Test
    public void facadeCommitsAndResolvesThroughTheStackWithARegisteredToken() {
        server.protect(X, "secret");
        // The full stack, from outside in: authorization, answer ordering on the calling thread,
        // up to two retries, a cache of capacity 10, and the protected server.
        final AuthorizingRemoteConnection authorizing = authorizing(new IncomingCallbackLinearizer(
                new PatientRemoteConnection(new CachePullUpdatesClientConnection(10, new DummyStoppableConnection(server)),
                        2), Runnable::run));
        // The queue worker runs each step immediately on the calling thread, so every facade call
        // has finished, and logged its events, before the next one starts.
        final RemoteConnectionFacade facade = new InternalRemoteConnectionFacade(wrapperOver(authorizing), authorizing,
                new SingleInstanceQueueWorker<Step>(Runnable::run) {

                    @Override
                    protected void processItem(final Step step) {
                        step.process();
                    }
                });

        // Without this registration the protected node would be refused, as
        // refusedTokenReachesOnUnauthorized shows.
        facade.registerToken(X, "secret");
        facade.commit(new ChainedVersionData(x), new RelativeVersionData(0), recorder);
        facade.resolve(x, recorder);
        facade.doLocalChange(() -> recorder.events.add("local change"));
        facade.stop(recorder);

        // Each operation logs its own result first and then the monitor's success for its message
        // type. The local change and the stop follow in the order they were called.
        assertEquals(Arrays.asList("committed 1 " + X + "#1 null", "succeeded CommitMessageData",
                "resolved VersionedNode[uri=" + X + ", latestVersion=1] []", "succeeded ResolveMessageData",
                "local change", "stopped"), recorder.events);
    }

    @Test
    public void refusedTokenReachesOnUnauthorized() {
        server.protect(X, "secret");
        // No token is registered, so the refusal reaches onUnauthorized with NoMatchingTokenFound.
        // The monitor still logs the resolve as succeeded, because the refusal arrived as a
        // response.
        wrapperOver(authorizing(server)).resolve(x, recorder);
        assertEquals(Arrays.asList("unauthorized NoMatchingTokenFound", "succeeded ResolveMessageData"), recorder.events);
    }

    @Test
    public void transactionHoldsOperationsUntilItEnds() {
        final List<List<RemoteMessage>> calls = new ArrayList<List<RemoteMessage>>();
        // The lambda records each batch it receives before passing it to the server, so the test
        // can count how many batches were sent and what they held.
        final RemoteConnectionWrapper wrapper = wrapperOver((messages, callback) -> {
            calls.add(messages);
            server.call(messages, callback);
        });
        wrapper.startTransaction(recorder);
        wrapper.commit(new ChainedVersionData(x), new RelativeVersionData(0), recorder);
        wrapper.resolve(x, recorder);
        // Only the transaction start has reported ("then"), and nothing has been sent while the
        // transaction is open.
        assertEquals(Arrays.asList("then"), recorder.events);
        assertEquals(0, calls.size());

        wrapper.endTransaction(recorder);
        // Ending the transaction sends both held operations as one batch, in the order they were
        // made, and then reports "then" a second time.
        assertEquals(Arrays.asList("CommitMessageData", "ResolveMessageData"), Recorder.names(calls.get(0)));
        assertEquals(Arrays.asList("then", "committed 1 " + X + "#1 null",
                "resolved VersionedNode[uri=" + X + ", latestVersion=1] []", "then"), recorder.events);
        assertEquals(1, calls.size());
    }

    @Test
    public void failedCallReachesTheCallbacksAndTheMonitor() {
        // Every call fails immediately with the same exception.
        final RemoteConnectionWrapper wrapper = wrapperOver((messages, callback) -> callback
                .onFailure(new Exception("down")));
        wrapper.resolve(x, recorder);
        // The failure reaches the operation's callback first and then the monitor, which logs it
        // with its origin; the wrapper's state becomes DISCONNECTED.
        assertEquals(Arrays.asList("failure down", "failed down with origin"), recorder.events);
        assertEquals(ConnectionState.DISCONNECTED, wrapper.getState());
    }

    @Test
    public void readFromServerWaitsForThePendingResponses() {
        final List<Runnable> pending = new ArrayList<Runnable>();
        // Each call is parked as a Runnable and reaches the server only when the test runs it,
        // which keeps the resolve response pending.
        final RemoteConnectionWrapper wrapper = wrapperOver((messages, callback) -> pending
                .add(() -> server.call(messages, callback)));
        final Recorder reader = new Recorder();
        // Nothing is pending yet, so the first read reports "sent" at once. The second read comes
        // after the resolve and waits for its response.
        wrapper.readFromServer(reader);
        wrapper.resolve(x, recorder);
        wrapper.readFromServer(reader);
        assertEquals(Arrays.asList("sent"), reader.events);

        // Running the parked call answers the resolve, which releases the waiting read.
        pending.get(0).run();
        assertEquals(Arrays.asList("sent", "sent"), reader.events);
    }

    @Test
    public void monitorTellsItsHandlersAndThrowsWithoutOne() {
        monitor.addAsyncEventHandler(recorder);
        // Success is logged with the simple class name of the operation object, here a String, so
        // the event reads "succeeded String".
        new DefaultSentCallback("operation", monitor, null).onAllSuccessfullySentAndReceived();
        new DefaultSentCallback("operation", monitor, null).onFailure(new Exception("down"));
        assertEquals(Arrays.asList("succeeded String", "failed down"), recorder.events);
        try {
            // A monitor with no handlers throws a RuntimeException that wraps the reported failure
            // as its cause.
            new DefaultSentCallback("operation", new InternalAsyncMonitor(), null).onFailure(new Exception("down"));
            fail();
        } catch (final RuntimeException e) {
            assertEquals("down", e.getCause().getMessage());
        }
    }

    @Test
    public void collectorFiresEachCallbackOnceAndLateOnesInTheNextRound() {
        // A callback added while the collector is firing is not fired in that round. The next
        // round fires it, and callbacks fired in the first round do not fire again.
        final CallbackCollector collector = new CallbackCollector();
        final Recorder late = new Recorder();
        collector.addCallback(recorder);
        collector.addCallback(new SentCallback() {

            @Override
            public void onAllSuccessfullySentAndReceived() {
                collector.addCallback(late);
            }

            @Override
            public void onFailure(final Throwable t) {
            }
        });
        collector.triggerAllSuccessCallbacks();
        assertEquals(Arrays.asList(), late.events);
        collector.triggerAllSuccessCallbacks();
        assertEquals(Arrays.asList("sent"), recorder.events);
        assertEquals(Arrays.asList("sent"), late.events);
    }

    @Test
    public void actionMonitorRunsScheduledTasksOnceAnActionIsRemoved() {
        final IncomingRemoteActionMonitor actions = new IncomingRemoteActionMonitor();
        final RemoteAction first = new RemoteAction(Arrays.<RemoteMessage>asList(new ResolveMessageData(x, null),
                new ResolveMessageData(new Reference<Addressable>("http://h/r/y"), null)));
        final RemoteAction second = new RemoteAction(Arrays.<RemoteMessage>asList(new ResolveMessageData(x, "t")));
        actions.addPendingAction(first);
        actions.addPendingAction(second);
        // The first action holds one message for x and one for y, and the second holds one for x,
        // so two pending messages concern x.
        assertEquals(2, actions.getPendingMessagesFor(x).size());

        // Once both actions have been removed, the scheduled task has run exactly once and no
        // responses remain pending.
        actions.scheduleWhenMessagesReceived(() -> recorder.events.add("received"));
        actions.removeEntry(second);
        actions.removeEntry(first);
        assertEquals(Arrays.asList("received"), recorder.events);
        assertEquals(0, actions.pendingResponsesCount());
    }

    /** Holds one thread inside a monitor's loop while another thread reaches for the same list. */
    private static class Gate {
        /**
         * Counted down by the iterating thread once it is inside the loop being held.
         */
        final CountDownLatch inside = new CountDownLatch(1);
        /**
         * Counted down by holdWhile to let the held iterating thread finish.
         */
        final CountDownLatch release = new CountDownLatch(1);

        /**
         * Called from inside the monitor's loop: it signals that the loop is entered, then blocks
         * until holdWhile releases it.
         */
        void pass() {
            inside.countDown();
            try {
                release.await();
            } catch (final InterruptedException e) {
                // Rethrown unchecked so pass can be called from code that cannot throw checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }

        <T> T holdWhile(final Callable<T> iterating, final Runnable other) throws Exception {
            // Starts the iteration on its own thread, waits until it is inside the loop, then
            // gives the competing thread up to 200 ms before releasing the iteration. Any change
            // the competing thread could make without waiting would happen inside that window,
            // while the iteration is still paused. The result is returned only after both threads
            // have finished.
            final FutureTask<T> iteration = new FutureTask<T>(iterating);
            new Thread(iteration).start();
            inside.await();
            final Thread otherThread = new Thread(other);
            otherThread.start();
            otherThread.join(200);
            release.countDown();
            final T result = iteration.get();
            otherThread.join();
            return result;
        }
    }

    @Test
    public void actionMonitorKeepsOtherThreadsOutWhileItWalksItsLists() throws Exception {
        final IncomingRemoteActionMonitor actions = new IncomingRemoteActionMonitor();
        final Gate reading = new Gate();
        // The overridden lookup calls pass, so getPendingMessagesFor pauses in the middle of
        // walking the pending actions.
        actions.addPendingAction(new RemoteAction(Arrays.<RemoteMessage>asList(new ResolveMessageData(x, null))) {
            @Override
            public List<RemoteMessage> getMessagesFor(final Addressable node) {
                reading.pass();
                return super.getMessagesFor(node);
            }
        });
        final RemoteAction second = new RemoteAction(Arrays.<RemoteMessage>asList(new ResolveMessageData(x, "t")));
        // The lookup counts one message, so the add from the other thread was not applied while
        // the walk was paused. The count of 2 afterwards shows the add was applied once the walk
        // ended.
        assertEquals(1, (int) reading.holdWhile(() -> actions.getPendingMessagesFor(x).size(),
                () -> actions.addPendingAction(second)));
        assertEquals(2, actions.pendingResponsesCount());

        final Gate running = new Gate();
        // This first task pauses inside pass, which holds the thread that runs scheduled tasks.
        actions.scheduleWhenMessagesReceived(() -> {
            running.pass();
            recorder.events.add("first");
        });
        // Removing the only pending action runs the scheduled tasks. While the first task is held,
        // the other thread schedules "second", and only "first" has run afterwards.
        running.holdWhile(() -> {
            actions.removeEntry(second);
            return null;
        }, () -> actions.scheduleWhenMessagesReceived(() -> recorder.events.add("second")));
        assertEquals(Arrays.asList("first"), recorder.events);
        // Adding and removing an action once more is what runs the task scheduled during the held
        // run.
        actions.addPendingAction(second);
        actions.removeEntry(second);
        assertEquals(Arrays.asList("first", "second"), recorder.events);
    }

}
