/*
 * What GoogleAdvertisingId reports to the game. Unity's scripts implement it; error is empty when
 * the id was read, and id is empty when it was not.
 */
package com.zalvaza.gaid.unityproxy;

public interface UnityProxyListener {
    void AdvertisingIdInfoReceived(boolean isLimitAdTrackingEnabled, String id, String error);
}
