package com.jalvono.android.impl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import network.NetworkInfo;
import network.NetworkListener;

/**
 * Connectivity receiver (declared in the manifest). A change is handed to the listener (the
 * activity), which reports it back here; the last state heard is kept for isConnected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static NetworkListener listener;
    private static volatile boolean connected = true;

    public static void setListener(NetworkListener networkListener) {
        listener = networkListener;
    }

    public static void onNetworkConnected(NetworkInfo info) {
        connected = true;
    }

    public static void onNetworkDisconnected(NetworkInfo info) {
        connected = false;
    }

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        boolean up = active != null && active.isConnected()
                && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkInfo info = new NetworkInfo(up, active != null ? active.getTypeName() : null);
        NetworkListener l = listener;
        if (l == null) {
            if (up) onNetworkConnected(info); else onNetworkDisconnected(info);
        } else if (up) {
            l.onNetworkConnected(info);
        } else {
            l.onNetworkDisconnected(info);
        }
    }
}
