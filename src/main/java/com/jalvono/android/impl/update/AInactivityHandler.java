package com.jalvono.android.impl.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import receivers.InactivityListener;

/**
 * Receiver of the inactivity alarm (declared in the manifest); hands it to the registered listener.
 */
public class AInactivityHandler extends BroadcastReceiver {

    /**
     * Static because the system creates the receiver; an alarm before register is dropped.
     */
    private static InactivityListener listener;

    public static void register(InactivityListener inactivityListener) {
        listener = inactivityListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onInactivityAlarm(context, intent);
        }
    }
}
