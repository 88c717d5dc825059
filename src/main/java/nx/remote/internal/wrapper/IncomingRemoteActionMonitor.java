/*
 * Tracks remote actions that await responses, and runs queued tasks when one of them is removed.
 * addPendingAction appends an action. removeEntry finds an action by identity, drops it, then runs
 * and clears every scheduled task. removeFirstEntry drops the oldest action without running tasks.
 * Most methods lock on the monitor itself, so both lists change together.
 */
package nx.remote.internal.wrapper;

import java.util.LinkedList;
import java.util.List;

import nx.core.Addressable;
import nx.remote.messages.RemoteMessage;
import nx.remote.utils.RemoteAction;

public class IncomingRemoteActionMonitor {

    public final int pendingResponsesCount() {
        return responsesPending.size();
    }

    /**
     * A task added with nothing pending might never run, because only removeEntry runs tasks.
     */
    public synchronized void scheduleWhenMessagesReceived(final Runnable task) {
        assert responsesPending.size() > 0 : "Only schedule when messages pending.";
        scheduleOnReceivedMessages.add(task);
    }

    public void addPendingAction(final RemoteAction action) {
        synchronized (this) {
            assert action != null;
            responsesPending.add(action);
        }
    }

    /**
     * Collects the messages each pending action has for the node, in pending order, into a new
     * list the caller may keep.
     */
    public synchronized List<RemoteMessage> getPendingMessagesFor(final Addressable node) {
        final List<RemoteMessage> pendingMessages = new LinkedList<RemoteMessage>();
        for (final RemoteAction action : responsesPending) {
            pendingMessages.addAll(action.getMessagesFor(node));
        }
        return pendingMessages;
    }

    private int getActionPosition(final RemoteAction action) {
        synchronized (this) {
            int i = 0;
            for (final RemoteAction actionInList : responsesPending) {
                // Matched by reference, not equals, so an equal but distinct action gives -1.
                if (actionInList == action) {
                    return i;
                }
                i++;
            }

            return -1;
        }
    }

    public void removeEntry(final RemoteAction action) {
        synchronized (this) {
            final int position = getActionPosition(action);
            assert position >= 0 : "The pending action [" + action
                    + "] could not be found in the pending message list.\n"
                    + "  Messages: " + action.messages;
            responsesPending.remove(position);

            // Tasks run on any removal, not only once the list is empty, and they run while the
            // lock is still held.
            for (final Runnable task : scheduleOnReceivedMessages) {
                task.run();
            }

            scheduleOnReceivedMessages.clear();
        }
    }

    public void removeFirstEntry() {
        synchronized (this) {
            assert responsesPending.size() > 0;
            responsesPending.remove(0);
        }
    }

    private final List<RemoteAction> responsesPending = new LinkedList<RemoteAction>();

    private final List<Runnable> scheduleOnReceivedMessages = new LinkedList<Runnable>();
}
