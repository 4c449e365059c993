/*
 * Callback pair for network connectivity becoming available or being lost.
 */
package com.eldedex.game.listener;

public interface NetworkConnectListener {

    void onNetworkAvailable();

    void onNetworkLost();
}
