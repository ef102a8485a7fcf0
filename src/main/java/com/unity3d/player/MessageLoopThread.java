/*
 * Turns this thread into a looper thread named UnityMain that takes player commands as messages
 * with what code 2269 and drives the frame loop. The public methods post QUIT, RESUME, PAUSE or
 * focus commands, and the handler updates the resumed flag or runs queued GL thread jobs. While
 * resumed, each handled message posts a NEXT_FRAME message, so frames chain until PAUSE or QUIT.
 * handler is assigned only inside run(), so the command methods need the thread to have started
 * first.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageLoopThread extends Thread
{
    final UnityPlayer player;
    Handler handler;
    boolean resumed;
    /**
     * Counts down from 5 over NEXT_FRAME messages: the sixth frame sees 0 and may run the startup
     * action, then the value stops at -1.
     */
    int framesLeft;

    MessageLoopThread(final UnityPlayer player)
    {
        this.resumed = false;
        this.framesLeft = 5;
        this.player = player;
    }

    private void sendCommand(final PlayerCommand command) {   //send command to message loop
        Message.obtain(this.handler, 2269, command).sendToTarget();
    }

    public final void quit() {
        this.sendCommand(PlayerCommand.QUIT);
    }

    public final void setFocus(final boolean hasFocus) {
        this.sendCommand(hasFocus ? PlayerCommand.FOCUS_GAINED : PlayerCommand.FOCUS_LOST);
    }

    public final void resumeLoop() {
        this.sendCommand(PlayerCommand.RESUME);
    }

    public final void pause() {
        this.sendCommand(PlayerCommand.PAUSE);
    }

    @Override
    public final void run() {
        this.setName("UnityMain");
        Looper.prepare();

        this.handler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(final Message message) {
                // Returning false for other codes lets Handler fall back to its own handleMessage.
                if (message.what != 2269) {
                    return false;
                }

                final PlayerCommand obj = (PlayerCommand)message.obj;

                if (obj == PlayerCommand.QUIT) {
                    // Ending the looper makes Looper.loop() return, which ends run() and the
                    // thread.
                    Looper.myLooper().quit();
                } else if (obj == PlayerCommand.RESUME) {
                    resumed = true;
                } else if (obj == PlayerCommand.PAUSE) {
                    resumed = false;
                    // Pending GL jobs run once here, since no further frames will be scheduled to
                    // run them.
                    player.executeGLThreadJobs();
                } else if (obj == PlayerCommand.FOCUS_LOST) {
                    //while resumed, the frame loop already runs the GL thread jobs
                    if (!resumed) {
                        player.executeGLThreadJobs();
                    }
                } else if (obj == PlayerCommand.NEXT_FRAME) {
                    //count down the first frames, then run the pending startup action once
                    if (framesLeft >= 0) {
                        if (framesLeft == 0 && player.hasPendingStartupAction()) {
                            player.runStartupAction();
                        }
                        --framesLeft;
                    }

                    //ensure GL Thread jobs are executed
                    player.executeGLThreadJobs();

                    //do the actual rendering
                    if (!player.isFinishing() && !player.nativeRender()) {
                        player.onRenderFailed();
                    }
                }

                // RESUME starts this chain, and each NEXT_FRAME posts the next one until PAUSE
                // clears resumed.
                if (resumed) {  //schedule the next frame
                    Message.obtain(handler, 2269, PlayerCommand.NEXT_FRAME).sendToTarget();
                }
                return true;
            }
        });

        Looper.loop();
    }
}
