/*
 * Turns connectivity broadcasts into connected or disconnected calls on one listener kept in a
 * static field. The last setListener call wins, and receiver instances keep no state of their own.
 */
package com.jalvono.android.impl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import network.NetworkInfo;
import network.NetworkListener;

/**
 * Connectivity receiver (declared in the manifest). A change is handed to the listener (the
 * activity), which reports it back here.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static NetworkListener listener;

    public static void setListener(NetworkListener networkListener) {
        listener = networkListener;
    }

    public static void onNetworkConnected(NetworkInfo info) {
    }

    public static void onNetworkDisconnected(NetworkInfo info) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        // The network counts as up only when an active network exists, it reports itself connected
        // and the broadcast does not flag no connectivity; a missing ConnectivityManager therefore
        // reads as disconnected.
        boolean up = active != null && active.isConnected()
                && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkInfo info = new NetworkInfo();
        // The static field is read once into a local, so the null check and the call below always
        // use the same listener.
        NetworkListener l = listener;
        if (l == null) {
            return;
        }
        if (up) {
            l.onNetworkConnected(info);
        } else {
            l.onNetworkDisconnected(info);
        }
    }
}
