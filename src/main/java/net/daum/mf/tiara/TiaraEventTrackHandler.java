/*
 * Runs queued sends one at a time on a single daemon thread named TiaraEventTrack. init must be
 * called before anything is added: until then, and after destroyEventHandler, worker is null and
 * both add methods drop their runnable. takeFirst blocks the worker while the queue is empty, and
 * interrupt wakes it out of that wait.
 */
package net.daum.mf.tiara;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * One background worker that sends queued logs in order. Lifecycle logs are put at the head of the
 * queue, so they go ahead of the event logs still waiting.
 */
public class TiaraEventTrackHandler {

    private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();
    private volatile Thread worker;

    public void init() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        queue.takeFirst().run();
                    }
                } catch (InterruptedException e) {
                    // destroyEventHandler() ends the worker
                }
            }
        }, "TiaraEventTrack");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Stops the worker and drops what is still queued. Logs added afterwards are dropped too.
     */
    public void destroyEventHandler() {
        Thread thread = worker;
        worker = null;
        if (thread != null) {
            thread.interrupt();
        }
        // The queue is cleared after the interrupt, so entries the worker has not taken are
        // dropped; one already running finishes.
        queue.clear();
    }

    public void addFirstTrackEvent(TiaraEventTrackRunnable runnable) {
        // worker is volatile, so a null set by destroyEventHandler on another thread is seen here.
        if (worker != null) {
            queue.offerFirst(runnable);
        }
    }

    public void addTrackEvent(TiaraEventTrackRunnable runnable) {
        if (worker != null) {
            queue.offerLast(runnable);
        }
    }
}
