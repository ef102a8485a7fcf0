// Stand-in for the engine's native library, which this project does not rebuild: it only
// counts the frames asked of it.
package com.unity3d.player;

final class NativeEngine
{
    static volatile int framesRendered;

    static boolean render() {
        ++framesRendered;
        // Always true here; failures need an override.
        return true;
    }
}
