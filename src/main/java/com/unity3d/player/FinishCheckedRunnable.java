/*
 * Wraps a task so that run() calls the subclass's execute() only while the player is not
 * finishing.
 */
package com.unity3d.player;

abstract class FinishCheckedRunnable implements Runnable
{
    final UnityPlayer player;

    FinishCheckedRunnable(final UnityPlayer player) {
        this.player = player;
    }

    public abstract void execute();

    @Override
    public final void run() {
        if (!this.player.isFinishing()) {
            this.execute();
        }
    }
}
