/*
 * Enumerates six player commands covering lifecycle, window focus and single-frame stepping.
 */
package com.unity3d.player;

enum PlayerCommand
{
    QUIT, RESUME, PAUSE, FOCUS_GAINED, FOCUS_LOST, NEXT_FRAME
}
