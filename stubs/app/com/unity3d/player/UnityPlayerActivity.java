/*
 * Stand-in for the Unity engine's UnityPlayerActivity, the host activity of a Unity game, which no
 * registry serves. A plain Activity: the engine itself is not rebuilt here.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
