/*
 * Runs the game's native services in the order a Unity session might use them: launch the
 * activity, then the Unity API, purchases, remote config, the advertising id and in-app messaging.
 * Each service gets a printing proxy as its listener, so stdout shows every callback in the order
 * it comes back. Requests whose answers are posted to the main looper are followed by frame(), and
 * getInventory, getPurchases and getConfigEntries are read only after that.
 */
package com.ygamey.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvolia.sdk.firebaseinappmessaging.NativeFirebaseInAppMessaging;
import com.ygamey.HomeBuilder3D.UnityPlayerActivity;
import com.zalvaza.UnityApi;
import com.zalvaza.firebase.remoteconfig.FirebaseRemoteConfigWrapper;
import com.zalvaza.firebase.remoteconfig.serialization.ConfigEntry;
import com.zalvaza.gaid.GoogleAdvertisingId;
import com.zalvaza.inapppurchases.google.InAppPurchases;
import com.zalvaza.inapppurchases.google.data.Product;
import com.zalvaza.inapppurchases.google.data.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Plays the game's Unity scripts, and no more, with Robolectric as the Android host: Android starts
 * the game's launcher activity, then the scripts hand in their listeners (each prints what it is
 * told), call every job with sample input and print what comes back. It asserts nothing; run it with
 * mvn -Pexample test (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScripts {

    /** A Unity script's listener: Unity hands these in as proxies; this one prints each call. */
    static <T> T printing(Class<T> listenerType, String script) {
        // The proxy implements only the given listener interface, and every call on it lands in
        // the lambda, which prints and returns null; that suits these listeners because each of
        // their methods returns void.
        return listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, (proxy, method, args) -> {
            // A single Purchase argument, as PurchaseUpdated carries, is swapped for its field
            // text, so the line shows productId, state and token rather than Purchase's own
            // toString.
            if (args != null && args.length == 1 && args[0] instanceof Purchase) {
                args = new Object[]{describe((Purchase) args[0])};
            }
            // A call with no arguments arrives with args null and prints as its name alone, such
            // as "IAPService <- InitializeSucceeded"; other calls add the bracketed list, such as
            // "IAPService <- ConsumeFailed[coins_small, ITEM_NOT_OWNED]".
            System.out.println(script + " <- " + method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    static String describe(Purchase purchase) {
        return "Purchase{productId=" + purchase.productId + ", billingResponse=" + purchase.billingResponse + ", state=" + purchase.state
                + ", purchaseToken=" + purchase.purchaseToken + ", restored=" + purchase.restored + "}";
    }

    /** Unity's frames: whatever the native side posted to the main looper runs now. */
    static void frame() {
        // Tasks that another thread posts after idle returns wait for the next frame().
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() throws Exception {
        // Android starts the game's launcher activity.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create and resume, so onCreate has built the Unity
        // player before it is printed; the cast fails if the manifest's launcher is not a
        // UnityPlayerActivity.
        UnityPlayerActivity game = (UnityPlayerActivity) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(UnityPlayerActivity.class), launch).setup().get();
        System.out.println("Started " + game.getLocalClassName() + ", showing " + game.getUnityPlayer());

        // The Unity API.
        UnityApi.sendMessage("GameManager", "OnNativeReady", "hello from Android");
        System.out.println("getCurrentActivity: " + UnityApi.getCurrentActivity());
        UnityApi.pause(true);
        UnityApi.pause(false);

        // In-app purchases.
        InAppPurchases purchases = InAppPurchases.getInstance();
        purchases.setUnityProxyListener(printing(com.zalvaza.inapppurchases.google.UnityProxyListener.class, "IAPService"));
        purchases.initialize();
        // Printed before frame(), while the connection has not yet answered.
        System.out.println("isOperationInProgress while connecting: " + purchases.isOperationInProgress());
        frame();
        // The first array lists one-time products, the second subscriptions.
        purchases.queryInventory(new String[]{"coins_small", "no_ads"}, new String[]{"vip_weekly"});
        frame();
        for (Product product : purchases.getInventory()) {
            System.out.println("getInventory: " + product.productId + " " + product.type + " " + product.price + " = " + product.priceAmount + " " + product.currencyCode + " " + product.originalJson);
        }
        purchases.queryPurchases();
        frame();
        System.out.println("getPurchases: " + purchases.getPurchases().size() + " purchases");
        purchases.purchase("coins_small");
        System.out.println("isOperationInProgress while buying: " + purchases.isOperationInProgress());
        frame();
        // The third argument reaches the billing flow as the old purchase token of the
        // subscription being replaced.
        purchases.purchase("vip_weekly", "vip_weekly", "old-vip-token");
        frame();
        purchases.consume("coins_small", "coins-token");
        // An empty token makes consume look the purchase up by product id in the history, as
        // fetchTokenAndConsume does.
        purchases.consume("coins_small", "");
        purchases.fetchTokenAndConsume("no_ads");
        purchases.acknowledge("vip_weekly", "vip-token");
        // An empty token is refused at once with "Token is empty", before the store is asked.
        purchases.acknowledge("vip_weekly", "");
        frame();
        purchases.destroy();
        System.out.println("destroyed; a fresh instance next: " + (InAppPurchases.getInstance() != purchases));

        // Remote config.
        FirebaseRemoteConfigWrapper remoteConfig = FirebaseRemoteConfigWrapper.getInstance();
        remoteConfig.setUnityProxyListener(printing(com.zalvaza.firebase.remoteconfig.unityproxy.UnityProxyListener.class, "RemoteConfigService"));
        // With an interval of 3600, a fetch made within it after a successful one keeps the
        // earlier values instead of reading the source again.
        remoteConfig.initialize(3600);
        remoteConfig.fetch();
        frame();
        for (ConfigEntry entry : remoteConfig.getConfigEntries()) {
            System.out.println("getConfigEntries: " + entry.key + " = " + entry.value);
        }

        // The advertising id, asked twice; its answers come back through the main looper.
        com.zalvaza.gaid.unityproxy.UnityProxyListener advertising = printing(com.zalvaza.gaid.unityproxy.UnityProxyListener.class, "AdvertisingIdService");
        GoogleAdvertisingId.fetchAdvertisingIdInfo(advertising);
        // The sleep gives the answer time to be posted before frame() runs it; an answer slower
        // than 300 ms prints only at a later frame.
        Thread.sleep(300);
        frame();
        GoogleAdvertisingId.fetchAdvertisingIdInfo(advertising);
        Thread.sleep(300);
        frame();

        // In-app messaging.
        NativeFirebaseInAppMessaging.initialize();
        NativeFirebaseInAppMessaging.setAutomaticDataCollectionEnabled(true);
        NativeFirebaseInAppMessaging.triggerEvent("house_finished");
        NativeFirebaseInAppMessaging.setMessagesSuppressed(true);
        NativeFirebaseInAppMessaging.triggerEvent("level_up");
    }
}
