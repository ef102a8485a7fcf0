/*
 * Runs UnityPlayer under Robolectric with the counting engine stub. The test thread polls shared
 * state to check that frames render, jobs run in order on UnityMain, and the startup action fires
 * once. It also checks that pausing stops frames but not jobs, and that a failed render finishes
 * the activity and drops later jobs. Every test ends by joining the loop thread.
 */
package com.unity3d.player;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerTest
{
    /**
     * Static and public so Robolectric can construct it by reflection; every frame reports
     * failure.
     */
    public static class FailingPlayer extends UnityPlayer
    {
        @Override
        boolean nativeRender() {
            return false;
        }
    }

    /**
     * A StringBuffer because jobs append from the loop thread while the test thread reads it.
     */
    private final StringBuffer ran = new StringBuffer();
    private ActivityController<? extends UnityPlayer> controller;

    private UnityPlayer launch(final Class<? extends UnityPlayer> type) {
        return (controller = Robolectric.buildActivity(type).setup()).get();
    }

    private void destroyAndAwaitLoopEnd() throws Exception {
        final Thread loop = controller.get().loop;
        controller.destroy();
        // The join is bounded, so a loop that never quits fails the assertion instead of hanging
        // the run.
        loop.join(10000);
        assertFalse(loop.isAlive());
    }

    private static void waitFor(final BooleanSupplier condition) throws Exception {
        // Checks once per 1 ms sleep for at most 10000 tries, then fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 10000);
            Thread.sleep(1);
        }
    }

    @Test
    public void launchRendersAndRunsJobsInOrder() throws Exception {
        // The frame counter is static and shared by all tests, so each test compares against its
        // own baseline.
        final int before = NativeEngine.framesRendered;
        final UnityPlayer player = launch(UnityPlayer.class);
        for (final String job : new String[] {"a", "b", "c"}) {
            player.queueGLThreadJob(() -> ran.append(job).append(Thread.currentThread().getName()));
        }
        // Each job appends one letter plus the nine-character thread name, so three jobs make 30
        // characters.
        waitFor(() -> ran.length() == 30 && NativeEngine.framesRendered > before);
        assertEquals("aUnityMainbUnityMaincUnityMain", ran.toString());
        destroyAndAwaitLoopEnd();
    }

    @Test
    public void startupActionRunsOnceAfterFiveFrames() throws Exception {
        final int before = NativeEngine.framesRendered;
        // Only create here, so the action is in place before resume.
        controller = Robolectric.buildActivity(UnityPlayer.class).create();
        controller.get().setStartupAction(() -> ran.append(NativeEngine.framesRendered - before));
        controller.start().resume();
        waitFor(() -> NativeEngine.framesRendered > before + 10);
        // Exactly "5": it ran once, when the counter stood five frames past the baseline, and not
        // again by frame ten.
        assertEquals("5", ran.toString());
        destroyAndAwaitLoopEnd();
    }

    @Test
    public void pauseStopsRenderingAndStillRunsJobs() throws Exception {
        final UnityPlayer player = launch(UnityPlayer.class);
        player.queueGLThreadJob(() -> ran.append('a'));
        controller.pause();
        Thread.sleep(200);  // queued frames may still render
        final int frames = NativeEngine.framesRendered;
        Thread.sleep(200);
        assertEquals(frames, NativeEngine.framesRendered);
        player.queueGLThreadJob(() -> ran.append('b'));
        controller.windowFocusChanged(false);
        waitFor(() -> ran.length() == 2);
        destroyAndAwaitLoopEnd();
    }

    @Test
    public void failedRenderFinishesAndSkipsLaterJobs() throws Exception {
        final UnityPlayer player = launch(FailingPlayer.class);
        waitFor(player::isFinishing);
        player.queueGLThreadJob(() -> ran.append('a'));
        controller.pause();  // PAUSE runs the queue before QUIT
        destroyAndAwaitLoopEnd();
        assertEquals("", ran.toString());
    }
}
