/*
 * Singleton entry point that answers an advertising-ID request by calling the given Unity
 * listener's AdvertisingIdInfoReceived. The advertising-id client is asked off the caller's thread,
 * as it must not be asked on the main thread, and the answer is posted back to the caller's looper.
 */
package com.zalvaza.gaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;
import com.zalvaza.gaid.unityproxy.UnityProxyListener;

public class GoogleAdvertisingId {

    private static final String TAG = "GoogleAdvertisingId";

    public static final GoogleAdvertisingId INSTANCE = new GoogleAdvertisingId();

    private GoogleAdvertisingId() {
    }

    public static final void fetchAdvertisingIdInfo(final UnityProxyListener unityProxyListener) {
        Log.e("yynl", "GoogleAdvertisingId fetchAdvertisingIdInfo");
        final Handler handler = new Handler(Looper.myLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                onAdvertisingIdFetched(UnityPlayer.currentActivity, handler, unityProxyListener);
            }
        }).start();
    }

    public static final void onAdvertisingIdFetched(Context context, Handler handler, final UnityProxyListener unityProxyListener) {
        try {
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener must not be null, because it is dereferenced directly.
                    unityProxyListener.AdvertisingIdInfoReceived(info.isLimitAdTrackingEnabled(), info.getId(), "");
                }
            });
        } catch (final Exception e) {
            Log.e(TAG, "getAdvertisingIdInfo failed", e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    unityProxyListener.AdvertisingIdInfoReceived(false, "", e.getMessage());
                }
            });
        }
    }
}
