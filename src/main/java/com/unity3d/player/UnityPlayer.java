/*
 * Hosts the engine in an Android activity, forwarding lifecycle and focus callbacks to a
 * MessageLoopThread started in onCreate. Its package-private methods let that loop drain jobs
 * queued from any thread, run the startup action, render through NativeEngine and finish the
 * activity when rendering fails.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The activity that Android launches; it drives the UnityMain loop. */
public class UnityPlayer extends Activity
{
    private final ConcurrentLinkedQueue<Runnable> glThreadJobs = new ConcurrentLinkedQueue<>();
    private volatile Runnable startupAction;
    MessageLoopThread loop;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loop = new MessageLoopThread(this);
        this.loop.start();
        // Wait until the new thread has published its handler, before any later callback uses it.
        while (this.loop.handler == null) {
            Thread.yield();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.loop.resumeLoop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.loop.pause();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.loop.setFocus(hasFocus);
    }

    @Override
    protected void onDestroy() {
        this.loop.quit();
        super.onDestroy();
    }

    public void queueGLThreadJob(final Runnable job) {
        // Each job is wrapped with this activity; the tests require jobs queued after finish() to
        // be skipped.
        this.glThreadJobs.add(new FinishCheckedRunnable(this) {
            @Override
            public void execute() {
                job.run();
            }
        });
    }

    void executeGLThreadJobs() {
        // Jobs added by other threads during the drain run in this same pass, in insertion order.
        for (Runnable job; (job = this.glThreadJobs.poll()) != null; ) {
            job.run();
        }
    }

    public void setStartupAction(final Runnable action) {
        this.startupAction = action;
    }

    boolean hasPendingStartupAction() {
        return this.startupAction != null;
    }

    void runStartupAction() {
        // Throws NullPointerException if no action is set, so check hasPendingStartupAction first.
        this.startupAction.run();
    }

    /**
     * Overridable so tests can make rendering report false.
     */
    boolean nativeRender() {
        return NativeEngine.render();
    }

    void onRenderFailed() {
        this.finish();
    }
}
