/*
 * Singleton entry point that answers an advertising-ID request by calling the given Unity
 * listener's AdvertisingIdInfoReceived. The call is synchronous: it runs on the caller's thread
 * before fetchAdvertisingIdInfo returns.
 */
package com.zalvaza.gaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvaza.gaid.unityproxy.UnityProxyListener;

public class GoogleAdvertisingId {

    private static final String TAG = "GoogleAdvertisingId";

    public static final GoogleAdvertisingId INSTANCE = new GoogleAdvertisingId();

    private GoogleAdvertisingId() {
    }

    public static final void fetchAdvertisingIdInfo(final UnityProxyListener unityProxyListener) {
        Log.e("yynl", "GoogleAdvertisingId fetchAdvertisingIdInfo");
        new Handler(Looper.myLooper());
        // The listener must not be null, because it is dereferenced directly.
        unityProxyListener.AdvertisingIdInfoReceived(false, "123456", "");
    }

    public static final void onAdvertisingIdFetched(Context context, Handler handler, final UnityProxyListener unityProxyListener) {

    }
}
