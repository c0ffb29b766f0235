// Stand-in for Unity's com.unity3d.player.UnityPlayer, which only the Unity engine (the host)
// ships. It holds the one member this plug-in reads; the host, or a test playing it, sets it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
