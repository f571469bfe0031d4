/*
 * The game's launcher activity: it makes the Unity player, shows it as its whole content and hands
 * it out through getUnityPlayer, which UnityApi uses to pause and resume the game.
 */
package com.ygamey.HomeBuilder3D;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }
}
